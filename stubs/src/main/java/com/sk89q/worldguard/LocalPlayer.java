/* Stand-in for WorldGuard (com.sk89q.worldguard.LocalPlayer): a player as a query subject. */
package com.sk89q.worldguard;

import java.util.UUID;

import com.sk89q.worldguard.protection.association.RegionAssociable;

public record LocalPlayer(String name, UUID uniqueId) implements RegionAssociable {
}
