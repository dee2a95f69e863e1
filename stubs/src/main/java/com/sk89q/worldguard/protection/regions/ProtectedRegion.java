/* Stand-in for WorldGuard (com.sk89q.worldguard.protection.regions.ProtectedRegion): a cuboid of blocks in one world. */
package com.sk89q.worldguard.protection.regions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.protection.flags.Flag;

public class ProtectedRegion {

    private final String id;
    private final String world;
    private final int[] corners;
    private final Map<Flag<?>, Object> flags = new ConcurrentHashMap<>();

    /** The cuboid between two corner blocks, both included. */
    public ProtectedRegion(String id, String world, int x1, int y1, int z1, int x2, int y2, int z2) {
        this.id = id;
        this.world = world;
        this.corners = new int[] {Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2),
                Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2)};
    }

    public String getId() {
        return id;
    }

    public boolean contains(Location at) {
        double[] p = {Math.floor(at.x()), Math.floor(at.y()), Math.floor(at.z())};
        for (int i = 0; i < 3; i++) if (p[i] < corners[i] || p[i] > corners[i + 3]) return false;
        // The region keeps its world and checks it here, while WorldGuard stores regions per world
        // and tests only the position.
        return world.equals(at.worldName());
    }

    @SuppressWarnings("unchecked")
    public <V> V getFlag(Flag<V> flag) {
        return (V) flags.get(flag);
    }

    /** Sets a flag; null removes it. */
    public <V> void setFlag(Flag<V> flag, V value) {
        if (value == null) flags.remove(flag);
        else flags.put(flag, value);
    }
}
