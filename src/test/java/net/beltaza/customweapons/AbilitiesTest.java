/*
 * Checks that the storm axe's right-click and sneak-right-click abilities fire, refuse and cool
 * down, and that the engine's target search picks the expected entities for each aim. Entities are
 * spawned through console commands and then found again by the id the command's output reports.
 * Clicks are issued as harness commands, and their output is read back as text. Cooldowns are read
 * from the plugin's store as milliseconds left for Steve at the current wall-clock time.
 */
package net.beltaza.customweapons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Right-click and shift-right-click abilities (job 11) and the target search of each aim. */
class AbilitiesTest extends ServerHarness {

    LivingEntity spawn(String args) throws InterruptedException {
        // The (?s) flag lets .* cross line breaks, so the whole spawn output collapses to the
        // digits between '#' and ' at'. If the pattern does not match, replaceAll returns the text
        // unchanged and parseInt throws.
        int id = Integer.parseInt(out("spawn " + args).replaceAll("(?s).*#(\\d+) at.*", "$1"));
        // Searches the entities of every world for that id. orElseThrow fails the test if none
        // matches, and the cast fails if the entity is not living.
        return (LivingEntity) server.server().getWorlds().stream().flatMap(w -> w.getEntities().stream())
                .filter(e -> e.getEntityId() == id).findFirst().orElseThrow();
    }

    String click(String what) throws InterruptedException {
        // A fixed 300 ms pause precedes every click made through this helper, so two such clicks
        // are never sent back to back.
        Thread.sleep(300);
        return out("Steve: right-click " + what);
    }

    long left(String key) {
        // A result of 0 means no cooldown runs under that key, for example "stormaxe:thunder".
        return plugin.cooldowns().left(player("Steve").getUniqueId(), key, System.currentTimeMillis());
    }

    @Test
    void rightClickAbilities() throws Exception {
        run("join Steve", "weapons give Steve stormaxe");
        // A click with nothing in reach only reports it on the action bar, and the next assertion
        // shows that no cooldown was started.
        assertTrue(click("air").contains("[Steve action bar] Thunderstrike: no target in reach."));
        assertEquals(0, left("stormaxe:thunder"));
        LivingEntity zombie = spawn("zombie 0 64 4");
        String used = click("#" + zombie.getEntityId());
        assertTrue(used.contains("[Steve action bar] Thunderstrike used") && used.contains("Lightning strikes"), used);
        // Thunderstrike leaves the zombie at 14 health. The remaining wait is then above 24 s, and
        // a click on stone is refused with the "ready in 2" message.
        assertEquals(14, zombie.getHealth());
        assertTrue(left("stormaxe:thunder") > 24_000);
        assertTrue(click("stone").contains("Thunderstrike is ready in 2"));
        // A plain right-click on a chest produces no output at all, while a sneaking click on the
        // same block fires Shockwave.
        assertEquals("", click("chest"));
        assertTrue(click("chest sneak").contains("Shockwave used"));
        assertEquals(60, zombie.getFireTicks());
        // Shockwave leaves 60 fire ticks, which is 3 seconds, and a velocity printed as x,y,z with
        // two decimals.
        assertEquals("0.00,0.45,1.40", zombie.getVelocity().toString());
        run("perm Steve skcustomweapons.bypass.cooldown");
        // The second click skips the helper's pause. Splitting with limit -1 keeps trailing empty
        // parts, so the number of pieces minus one is the number of "Lightning strikes", and
        // exactly one is expected.
        String twice = click("air") + out("Steve: right-click air");
        assertEquals(1, twice.split("Lightning strikes", -1).length - 1, twice);
        set("weapons.yml", "weapons.stormaxe.permission", "vip.axe");
        // Once stormaxe requires vip.axe, Steve, who holds only the cooldown bypass permission, is
        // refused the ability.
        assertTrue(click("air").contains("You may not use Thunderstrike of Storm Axe."));
    }

    /**
     * Builds an ability from inline YAML flow text. extra is appended inside the braces, so it
     * must begin with a comma, as in ", range: 3". Each ability built here has a single damage
     * effect.
     */
    Ability ability(String trigger, String aim, String extra) throws Exception {
        YamlConfiguration section = new YamlConfiguration();
        section.loadFromString("{trigger: " + trigger + ", target: " + aim + ", effects: [{type: damage}]"
                + extra + "}");
        return Ability.load(section, "t", aim, plugin.getLogger());
    }

    List<LivingEntity> targets(String trigger, String aim, String extra, LivingEntity against) throws Exception {
        Player steve = player("Steve");
        // The engine searches from Steve's current location, and against is the entity handed in,
        // or null for none.
        return plugin.engine().targets(steve, ability(trigger, aim, extra), against, steve.getLocation());
    }

    @Test
    void targetSearchOfEachAim() throws Exception {
        run("join Steve");
        // The armor stand stands nearer than the zombie ahead, yet the look search returns only
        // the zombie.
        spawn("armor_stand 0 64 2");
        LivingEntity ahead = spawn("zombie 0 64 4");
        LivingEntity corner = spawn("zombie 4 64 4");
        LivingEntity behind = spawn("zombie 0 64 -3");
        String click = "right-click";
        assertEquals(List.of(), targets(click, "self", "", ahead));
        assertEquals(List.of(ahead), targets(click, "look", "", null));
        // A range of 3 loses the zombie that the default range finds, and "against: players" drops
        // it because it is a mob.
        assertEquals(List.of(), targets(click, "look", ", range: 3", null));
        assertEquals(List.of(), targets(click, "look", ", against: players", null));
        // With a hit trigger, the target aim yields only the entity passed in, or nothing. With a
        // click trigger, it falls back to what Steve looks at.
        assertEquals(List.of(corner), targets("hit", "target", "", corner));
        assertEquals(List.of(), targets("hit", "target", "", null));
        assertEquals(List.of(ahead), targets(click, "target", "", null));
        // Nearby results come nearest first: the zombie at z -3 before the one at z 4. With
        // max-targets 1, only that first one is kept.
        assertEquals(List.of(behind, ahead), targets(click, "nearby", ", radius: 5", null));
        assertEquals(List.of(behind), targets(click, "nearby", ", radius: 5, max-targets: 1", null));
        // last-hit is empty until rememberHit records the corner zombie. Afterwards, range 5 or a
        // players-only filter drops it again.
        assertEquals(List.of(), targets(click, "last-hit", "", null));
        plugin.engine().rememberHit(player("Steve"), corner);
        assertEquals(List.of(corner), targets(click, "last-hit", "", null));
        assertEquals(List.of(), targets(click, "last-hit", ", range: 5", null));
        assertEquals(List.of(), targets(click, "last-hit", ", against: players", null));
        Weapon sword = plugin.weapon("sword");
        Player steve = player("Steve");
        // fire returns false when the filter excludes the victim. When it hits, the damage effect
        // takes the corner zombie down to 16.
        assertFalse(plugin.engine().fire(steve, sword, ability("hit", "target", ", against: players"), corner, 8));
        assertTrue(plugin.engine().fire(steve, sword, ability("hit", "target", ", against: mobs"), corner, 8));
        assertEquals(16, corner.getHealth());
    }
}
