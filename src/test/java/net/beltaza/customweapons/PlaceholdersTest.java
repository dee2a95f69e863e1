/*
 * Checks the plugin's PlaceholderAPI values by running "papi parse" for a player and comparing the
 * last printed line. The values cover the weapon count, the held weapon, whether its abilities are
 * ready, cooldowns in seconds and as text, and freeze state. Unknown or empty values come back as
 * empty text.
 */
package net.beltaza.customweapons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The %skcustomweapons_...% PlaceholderAPI placeholders (job 18). */
class PlaceholdersTest extends ServerHarness {

    private String papi(String player, String text) throws InterruptedException {
        List<String> printed = run("papi parse " + player + " " + text);
        // Only the last printed line holds the parsed result, and the console prefix is stripped
        // from it.
        return printed.get(printed.size() - 1).replaceFirst("^\\[Console\\] ", "");
    }

    @Test
    void placeholders() throws Exception {
        run("join Steve", "join Alex", "op Steve", "Alex: move 5 0 0", "Steve: /weapons give staff",
                "Steve: /weapons give sword", "Steve: right-click air");
        // The staff's dash was just used and its 6 s cooldown makes "ready" false, while uplift is
        // not on cooldown and shows "ready".
        assertEquals("5 staff Wind Staff false 6 6s ready", papi("Steve", "%skcustomweapons_weapons%"
                + " %skcustomweapons_held% %skcustomweapons_held_name% %skcustomweapons_ready%"
                + " %skcustomweapons_cooldown_staff_dash% %skcustomweapons_cooldown_text_staff_dash%"
                + " %skcustomweapons_cooldown_text_staff_uplift%"));
        // The sword is in slot 1, and its right click freezes Alex for 3 s. Steve stays unfrozen
        // and reports 0.
        run("Steve: hold 1", "Steve: face Alex", "wait 4", "Steve: right-click air");
        assertEquals("true 3 false 0", papi("Alex", "%skcustomweapons_frozen% %skcustomweapons_frozen_seconds%")
                + " " + papi("Steve", "%skcustomweapons_frozen% %skcustomweapons_frozen_seconds%"));
        // Alex holds no weapon, so held, an unknown ability cooldown and an unknown placeholder
        // all come back empty, and ready is false.
        assertEquals("|false||", papi("Alex", "%skcustomweapons_held%|%skcustomweapons_ready%"
                + "|%skcustomweapons_cooldown_staff_nothing%|%skcustomweapons_bogus%"));
    }

    @Test
    void cooldownsRoundUpAndFindTheWeaponBehindALongerId() throws Exception {
        set("weapons.yml", "weapons.staff_wind", Map.of("material", "STICK", "abilities", Map.of("gust",
                Map.of("trigger", "right-click", "target", "self", "effects", List.of(Map.of("type", "cleanse"))))));
        run("join Steve");
        long now = System.currentTimeMillis();
        // A weapon id that contains an underscore, next to the plain "staff" weapon, still
        // resolves to staff_wind:gust. The remaining 1500 ms rounds up to 2 s.
        plugin.cooldowns().start(player("Steve").getUniqueId(), "staff_wind:gust", 1500, now);
        assertEquals("2 2s", papi("Steve", "%skcustomweapons_cooldown_staff_wind_gust%"
                + " %skcustomweapons_cooldown_text_staff_wind_gust%"));
    }
}
