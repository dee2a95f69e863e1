/*
 * Sets up regions and protection settings, casts Deep Freeze from Steve at Alex, and reads the
 * messages to see whether the ability ran. The caster's own spot is checked first, then the
 * target's spot, and a bypass permission lets the caster skip the caster check. The second test
 * calls Protection.blocked directly with a settings tree it builds itself, to show which rule
 * blocks each place.
 */
package net.beltaza.customweapons;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Protection of abilities (job 16) and the order of Protection.blocked's checks. */
class ProtectionTest extends ServerHarness {

    String cast() throws InterruptedException {
        Thread.sleep(300);
        // Steve turns to face Alex again before every cast so that Alex stays the target.
        return out("Steve: face Alex", "Steve: right-click air");
    }

    @Test
    void protectionStopsAbilities() throws Exception {
        // Steve stands at the origin inside "home" and Alex at z=5 inside "arena". Steve's
        // cooldown bypass lets the same ability be cast over and over.
        run("join Steve", "join Alex", "perm Steve skcustomweapons.bypass.cooldown", "weapons give Steve sword",
                "Alex: teleport world 0 64 5", "rg define home world -2 0 -2 2 255 2",
                "rg define arena world -2 0 4 2 255 8", "rg flag home sk-weapon-abilities deny");
        assertTrue(cast().contains("Deep Freeze cannot be used here."));
        run("perm Steve skcustomweapons.bypass.protection");
        assertTrue(cast().contains("You were frozen by Steve"));
        // With the deny flag moved to Alex's region, the cast is refused as a protected target and
        // no "used" message appears.
        run("perm Steve skcustomweapons.bypass.protection false", "rg flag home sk-weapon-abilities allow",
                "rg flag arena sk-weapon-abilities deny");
        String protectedTarget = cast();
        assertTrue(protectedTarget.contains("Deep Freeze: that target is protected."), protectedTarget);
        assertFalse(protectedTarget.contains("Deep Freeze used"));
        set("settings.yml", "protection.protect-targets", false);
        assertTrue(cast().contains("You were frozen by Steve"));
        // A PvP deny in the arena still protects Alex even after protect-targets was switched off.
        run("rg flag arena pvp deny");
        String probed = cast();
        assertTrue(probed.contains("that target is protected.") && !probed.contains("You were frozen"), probed);
        set("settings.yml", "protection.blocked-worlds", List.of("world"));
        assertTrue(cast().contains("Deep Freeze cannot be used here."));
    }

    @Test
    void blockedChecksBypassWorldsSpawnRadiusThenWorldGuard() throws Exception {
        run("join Steve", "rg define zone world 10 0 10 20 255 20");
        YamlConfiguration settings = new YamlConfiguration();
        settings.loadFromString("{blocked-worlds: [World_Nether], spawn-protection: {radius: 5, worlds: [world]},"
                + " worldguard: {flag: false, regions: [ZONE]}}");
        plugin.protection().load(settings);
        Player steve = player("Steve");
        var world = server.server().getWorld("world");
        var nether = server.server().getWorld("world_nether");
        // "World_Nether" in the settings matches the world "world_nether", so world names are
        // compared without regard to case.
        assertTrue(plugin.protection().blocked(steve, new Location(nether, 500, 64, 500)));
        // The spawn radius decides by horizontal position: (3, 4) is blocked even at height 200,
        // while (4, 4) is not.
        assertTrue(plugin.protection().blocked(steve, new Location(world, 3, 200, 4)));
        assertFalse(plugin.protection().blocked(steve, new Location(world, 4, 64, 4)));
        // The region listed as "ZONE" matches the region "zone" that was defined, and any point
        // inside it is blocked.
        assertTrue(plugin.protection().blocked(steve, new Location(world, 15, 64, 15)));
        // A location with no world is never blocked.
        assertFalse(plugin.protection().blocked(steve, new Location(null, 0, 64, 0)));
        run("rg define flagged world 30 0 30 40 255 40", "rg flag flagged sk-weapon-abilities deny");
        // The deny flag is ignored while worldguard.flag is false, and it only counts after the
        // settings are loaded again with the flag turned on.
        assertFalse(plugin.protection().blocked(steve, new Location(world, 35, 64, 35)));
        settings.set("worldguard.flag", true);
        plugin.protection().load(settings);
        assertTrue(plugin.protection().blocked(steve, new Location(world, 35, 64, 35)));
        // The bypass permission overrides the world, spawn and flag rules alike.
        run("perm Steve skcustomweapons.bypass.protection");
        assertFalse(plugin.protection().blocked(steve, new Location(nether, 500, 64, 500)));
        assertFalse(plugin.protection().blocked(steve, new Location(world, 0, 64, 0)));
        assertFalse(plugin.protection().blocked(steve, new Location(world, 35, 64, 35)));
    }
}
