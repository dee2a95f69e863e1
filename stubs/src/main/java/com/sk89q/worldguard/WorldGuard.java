/* Stand-in for WorldGuard (com.sk89q.worldguard.WorldGuard): only what SKCustomWeapons calls. */
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

public final class WorldGuard {

    private static volatile WorldGuard instance = new WorldGuard();

    private final FlagRegistry flagRegistry = new FlagRegistry();
    private final WorldGuardPlatform platform = new WorldGuardPlatform();

    private WorldGuard() {
    }

    public static WorldGuard getInstance() {
        return instance;
    }

    /** Called by the WorldGuard plugin when it loads: each server starts with its own flags and no regions. */
    public static void load() {
        instance = new WorldGuard();
    }

    public FlagRegistry getFlagRegistry() {
        return flagRegistry;
    }

    public WorldGuardPlatform getPlatform() {
        return platform;
    }
}
