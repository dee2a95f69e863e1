/*
 * Unit tests of the cooldown store and the time formatter that run without a server. Every call
 * passes the time in milliseconds explicitly, so each deadline is checked at an exact instant.
 * JUnit creates a new instance for each test, so every test starts with an empty store and a fresh
 * random player id.
 */
package net.beltaza.customweapons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** The cooldown rules (claim, left, start, of, reset) and the time texts cooldowns are shown with. */
class CooldownsTest {

    final Cooldowns cooldowns = new Cooldowns();
    final UUID steve = UUID.randomUUID();

    @Test
    void claimWaitsOutTheDeadline() {
        // A claim at 0 with a 1000 ms wait sets the deadline to 1000. A claim at 999 fails, 250 ms
        // remain at 750, and at exactly 1000 a new claim succeeds and restarts the full wait.
        assertTrue(cooldowns.claim(steve, "sword:freeze", 1000, 0));
        assertFalse(cooldowns.claim(steve, "sword:freeze", 1000, 999));
        assertEquals(250, cooldowns.left(steve, "sword:freeze", 750));
        assertTrue(cooldowns.claim(steve, "sword:freeze", 1000, 1000));
        assertEquals(1000, cooldowns.left(steve, "sword:freeze", 1000));
        assertEquals(0, cooldowns.left(steve, "sword:freeze", 2000));
        // reset returns how many waits it removed. It finds none here, because the left call at
        // 2000 already dropped the expired one.
        assertEquals(0, cooldowns.reset(steve, null), "left drops an expired wait");
        assertTrue(cooldowns.claim(steve, "bow:swift", 0, 0));
        cooldowns.start(steve, "bow:swift", 0, 0);
        assertEquals(Map.of(), cooldowns.of(steve, 0), "a zero wait leaves no trace");
    }

    @Test
    void ofAndReset() {
        cooldowns.start(steve, "sword:slash", 5000, 0);
        // A second start on the same key replaces the first, so sword:slash ends at 3000 and has
        // 1000 left at 2000. bow:marked ended at 1000 and is left out.
        cooldowns.start(steve, "sword:slash", 3000, 0);
        cooldowns.start(steve, "swordfish:slash", 5000, 0);
        cooldowns.start(steve, "bow:marked", 1000, 0);
        assertEquals(Map.of("sword:slash", 1000L, "swordfish:slash", 3000L), cooldowns.of(steve, 2000));
        assertEquals("[bow:marked, sword:slash, swordfish:slash]", cooldowns.of(steve, 0).keySet().toString());
        // Resetting "sword" removes sword:slash but keeps swordfish:slash, so the weapon id is
        // matched as a whole and not as a prefix.
        assertEquals(1, cooldowns.reset(steve, "sword"));
        assertEquals(2, cooldowns.reset(steve, null));
        assertEquals(0, cooldowns.reset(UUID.randomUUID(), null));
    }

    @Test
    void timeTexts() throws Exception {
        // A null section means the built-in formats: 3725 s becomes hours and zero-padded minutes
        // with no seconds, and negative values show as 0s.
        TimeText time = new TimeText(null);
        assertEquals("1h 02m", time.format(3725));
        assertEquals("2m 05s", time.format(125));
        assertEquals("59s", time.format(59));
        assertEquals("0s", time.format(-5));
        // Milliseconds are rounded up to whole seconds, so 1 ms gives 1s and 1001 ms gives 2s.
        assertEquals("1s", time.formatMillis(1));
        assertEquals("2s", time.formatMillis(1001));
        assertEquals("0s", time.formatMillis(-10));
        YamlConfiguration yaml = new YamlConfiguration();
        // Only the seconds template is overridden. The next assertions show that the minutes
        // format keeps its default and that ready returns the custom text.
        yaml.loadFromString("time: {seconds: '%s% sec', ready: 'go!'}");
        time = new TimeText(yaml.getConfigurationSection("time"));
        assertEquals("7 sec", time.format(7));
        assertEquals("1m 00s", time.format(60));
        assertEquals("go!", time.ready());
    }
}
