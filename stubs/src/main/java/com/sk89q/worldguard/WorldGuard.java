/* Stand-in for WorldGuard (com.sk89q.worldguard.WorldGuard): only what SKCustomWeapons calls. */
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

public final class WorldGuard {

    private static final WorldGuard INSTANCE = new WorldGuard();

    private final FlagRegistry flagRegistry = new FlagRegistry();
    private volatile WorldGuardPlatform platform;

    private WorldGuard() {
    }

    public static WorldGuard getInstance() {
        return INSTANCE;
    }

    public FlagRegistry getFlagRegistry() {
        return flagRegistry;
    }

    /** Set by the WorldGuard plug-in when it loads; null before. */
    public WorldGuardPlatform getPlatform() {
        return platform;
    }

    public void setPlatform(WorldGuardPlatform platform) {
        this.platform = platform;
    }
}
