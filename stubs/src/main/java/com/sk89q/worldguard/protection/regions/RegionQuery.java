/* Stand-in for WorldGuard (com.sk89q.worldguard.protection.regions.RegionQuery): only what SKCustomWeapons calls. */
package com.sk89q.worldguard.protection.regions;

import java.util.HashSet;
import java.util.Set;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.association.RegionAssociable;
import com.sk89q.worldguard.protection.flags.StateFlag;

public class RegionQuery {

    private final RegionContainer container;

    public RegionQuery(RegionContainer container) {
        this.container = container;
    }

    /** The regions containing the location. */
    public ApplicableRegionSet getApplicableRegions(Location location) {
        Set<ProtectedRegion> found = new HashSet<>();
        for (ProtectedRegion region : container.getRegions()) {
            if (region.contains(location)) found.add(region);
        }
        return new ApplicableRegionSet(found);
    }

    /**
     * False when a region here sets any of the flags to DENY; else true when a region, or where none sets it the
     * flag's default, allows. The subject, priorities and the global region are not modelled.
     */
    public boolean testState(Location location, RegionAssociable subject, StateFlag... flags) {
        Set<ProtectedRegion> here = getApplicableRegions(location).getRegions();
        boolean allow = false;
        for (StateFlag flag : flags) {
            StateFlag.State value = flag.getDefault();
            for (ProtectedRegion region : here) {
                StateFlag.State state = region.getFlag(flag);
                if (state == StateFlag.State.DENY) return false;
                if (state != null) value = state;
            }
            allow |= value == StateFlag.State.ALLOW;
        }
        return allow;
    }
}
