/* Stand-in for WorldGuard (com.sk89q.worldguard.protection.ApplicableRegionSet): only what SKCustomWeapons calls. */
package com.sk89q.worldguard.protection;

import java.util.Set;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/**
 * WorldGuard declares this as an interface instead.
 */
public class ApplicableRegionSet {

    private final Set<ProtectedRegion> regions;

    public ApplicableRegionSet(Set<ProtectedRegion> regions) {
        this.regions = Set.copyOf(regions);
    }

    public Set<ProtectedRegion> getRegions() {
        return regions;
    }
}
