/* Stand-in for WorldGuard (com.sk89q.worldguard.protection.association.RegionAssociable): who a query is made for. */
package com.sk89q.worldguard.protection.association;

public interface RegionAssociable {
}
