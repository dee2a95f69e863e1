/* Stand-in for WorldGuard (com.sk89q.worldguard.protection.regions.RegionContainer): all regions of all worlds, by id. */
package com.sk89q.worldguard.protection.regions;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegionContainer {

    private final Map<String, ProtectedRegion> regions = new ConcurrentHashMap<>();

    public RegionQuery createQuery() {
        return new RegionQuery(this);
    }

    /** Adds a region, replacing one with the same id. */
    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId().toLowerCase(Locale.ROOT), region);
    }

    public ProtectedRegion getRegion(String id) {
        return regions.get(id.toLowerCase(Locale.ROOT));
    }

    public Collection<ProtectedRegion> getRegions() {
        return regions.values();
    }
}
