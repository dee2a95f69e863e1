/* Stand-in for WorldGuard (com.sk89q.worldguard.protection.flags.registry.FlagRegistry): flags by name, pvp built in. */
package com.sk89q.worldguard.protection.flags.registry;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;

public class FlagRegistry {

    private final Map<String, Flag<?>> flags = new ConcurrentHashMap<>();

    public FlagRegistry() {
        register(new StateFlag("pvp", true));
    }

    /** Adds a flag; throws FlagConflictException when its name is taken. */
    public void register(Flag<?> flag) {
        if (flags.putIfAbsent(flag.getName().toLowerCase(Locale.ROOT), flag) != null) {
            throw new FlagConflictException("A flag already exists by the name " + flag.getName());
        }
    }

    public Flag<?> get(String name) {
        return flags.get(name.toLowerCase(Locale.ROOT));
    }
}
