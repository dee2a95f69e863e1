/* Stand-in for WorldEdit (com.sk89q.worldedit.bukkit.BukkitAdapter): only what SKCustomWeapons calls. */
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.util.Location;

public final class BukkitAdapter {

    private BukkitAdapter() {
    }

    public static Location adapt(org.bukkit.Location at) {
        return new Location(at.getWorld() == null ? null : at.getWorld().getName(), at.getX(), at.getY(), at.getZ());
    }
}
