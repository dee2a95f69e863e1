/*
 * Loads single abilities and effects straight from YAML and maps, without a server, and checks how
 * names and aliases are read, which defaults fill in missing keys, and how values out of range are
 * clamped. Every warning goes to a logger that only records the message, so each test can count
 * the warnings and check their text. An ability that has no usable trigger or effect comes back as
 * null, and so does an effect that cannot be used.
 */
package net.beltaza.customweapons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Particle;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** Ability.load and Effect.parse: aliases, defaults, clamps and the entries skipped with a warning. */
class ParsingTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    final List<String> warnings = new ArrayList<>();
    final Logger log = new Logger("parsing", null) {
        @Override
        public void warning(String message) {
            warnings.add(message);
        }
    };

    /** An ability "w:a" from flow YAML; a speed potion is its effect unless the text brings its own. */
    Ability ability(String yaml) throws Exception {
        YamlConfiguration config = new YamlConfiguration();
        // Text without an effects list gets a speed potion inserted before its closing brace, so
        // that only the field under test can make the ability fail.
        config.loadFromString(yaml.contains("effects") ? yaml : yaml.replace("}", ", effects: [{type: potion, potion: speed}]}"));
        return Ability.load(config, "w", "a", log);
    }

    /**
     * Arguments alternate between key and value, so an odd count runs past the end of the array.
     */
    Effect effect(Object... pairs) {
        Map<Object, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        // The path "here" is the prefix that shows up in this effect's warnings.
        return Effect.parse(map, "here", log);
    }

    @Test
    void triggersAimsAndVictims() throws Exception {
        // Each row is trigger text, target text and the expected "trigger aim" pair. An empty
        // target takes the trigger's default aim, and an unknown one such as "sideways" falls back
        // to that default too.
        String[][] cases = {{"use", "", "RIGHT_CLICK LOOK"}, {"Shift", "", "SHIFT_RIGHT_CLICK LOOK"},
            {"on hit", "", "HIT TARGET"}, {"on-kill", "", "KILL SELF"}, {"while held", "", "HELD SELF"},
            {"hit", "last target", "HIT LAST_HIT"}, {"hit", "sideways", "HIT TARGET"}};
        for (String[] c : cases) {
            Ability a = ability("{trigger: '" + c[0] + "', target: '" + c[1] + "'}");
            assertEquals(c[2], a.trigger + " " + a.aim, c[0] + "/" + c[1]);
        }
        assertEquals(Ability.Against.PLAYERS, ability("{trigger: hit, against: PvP}").against);
        assertEquals(Ability.Against.MOBS, ability("{trigger: hit, victims: pve}").against);
        // An unknown victims value such as "cows" widens the ability to ANY instead of rejecting
        // it.
        assertEquals(Ability.Against.ANY, ability("{trigger: hit, against: cows}").against);
        assertNull(ability("{trigger: wiggle}"));
        assertNull(ability("{name: x}"));
        // Only the unknown trigger and the missing trigger warn, so the unknown target and victim
        // values above are accepted without a warning.
        assertEquals(2, warnings.size());
        assertTrue(warnings.get(0).startsWith("weapons.w.abilities.a: trigger 'wiggle' is not one I know"), warnings.get(0));
    }

    @Test
    void abilityDefaultsAndClamps() throws Exception {
        // A blank name falls back to the ability key "a" and the sound key is trimmed. The
        // remaining fields show the defaults: chance 100, 10 s cooldown, range 20, radius 5, 5
        // targets, 15 s memory and no particles.
        Ability a = ability("{trigger: hit, name: ' ', sound: ' entity.x '}");
        assertEquals("a / w:a / 100.0 10000 20.0 5.0 5 15000 entity.x 1.0 null",
                a.name + " / " + a.key + " / " + a.chance + " " + a.cooldownMillis + " " + a.range + " " + a.radius + " "
                        + a.maxTargets + " " + a.memoryMillis + " " + a.sound.key() + " " + a.sound.volume() + " " + a.particles);
        // Each value is pushed to its bound: chance 150 becomes 100, a 0.1 s cooldown rises to 250
        // ms, range is capped at 64, radius rises to 1, max-targets is capped at 20, memory rises
        // to 1 s and the particle count is capped at 200.
        a = ability("{trigger: hit, chance: 150, cooldown: 0.1, range: 100, radius: 0, max-targets: 50, memory: 0,"
                + " particle: flame, particle-count: 500}");
        assertEquals("100.0 250 64.0 1.0 20 1000 " + new Ability.Particles(Particle.FLAME, 200),
                a.chance + " " + a.cooldownMillis + " " + a.range + " " + a.radius + " " + a.maxTargets + " "
                        + a.memoryMillis + " " + a.particles);
        // 100000 seconds is capped at one day, 86 400 000 ms, while a held ability may keep a
        // cooldown of 0.
        assertEquals(86_400_000, ability("{trigger: hit, cooldown: 100000}").cooldownMillis);
        assertEquals(0, ability("{trigger: held, cooldown: 0}").cooldownMillis);
        // An unknown particle and the dust particle both leave the ability without particles, and
        // the ability still loads.
        assertNull(ability("{trigger: hit, particle: dust}").particles);
        assertNull(ability("{trigger: hit, particle: sparkles}").particles);
        assertEquals(2, warnings.size(), warnings.toString());
    }

    @Test
    void unusableEffectsAreSkipped() throws Exception {
        // A held ability keeps only potion effects: fire is dropped with a warning, explode is
        // unknown, and speed is the one effect left.
        Ability a = ability("{trigger: held, effects: [{type: fire}, {type: potion, potion: speed}, {type: explode}]}");
        assertEquals(List.of(Effect.Type.POTION), a.effects.stream().map(e -> e.type).toList());
        assertNull(ability("{trigger: held, effects: [{type: damage}]}"));
        assertNull(ability("{trigger: hit, effects: []}"));
        // The five warnings are fire, explode, the damage effect on the held ability, and the "no
        // usable effects" lines that come with the two null abilities.
        assertEquals(5, warnings.size(), warnings.toString());
        assertTrue(warnings.get(0).contains("a held ability can only give potion effects - 'fire' skipped"));
        assertTrue(warnings.get(1).startsWith("weapons.w.abilities.a: effect type 'explode' is not one I know"));
        assertTrue(warnings.get(4).endsWith("no usable effects - ability skipped."));
    }

    @Test
    void effectAliasesAndDefaults() {
        // Type names ignore case and treat spaces and hyphens alike, and "Extra-Hearts" is an
        // alias of ABSORPTION.
        assertEquals(Effect.Type.LIFE_STEAL, Effect.Type.of("life steal"));
        assertEquals(Effect.Type.ABSORPTION, Effect.Type.of("Extra-Hearts"));
        // Default durations differ by type: freeze 3 s, absorption 30 s, fire 4 s, dash 3 s and
        // pull 5 s.
        assertEquals("3.0 30.0 4.0 3.0 5.0", effect("type", "freeze").seconds + " " + effect("type", "absorption").seconds
                + " " + effect("type", "fire").seconds + " " + effect("type", "dash").seconds + " " + effect("type", "pull").seconds);
        Effect knockback = effect("type", "knockback");
        assertEquals("4.0 4.0 4.0 1.0 0.35 25.0 1 false", knockback.damage + " " + knockback.hearts + " " + knockback.maxHearts
                + " " + knockback.strength + " " + knockback.lift + " " + knockback.percent + " " + knockback.level + " " + knockback.onSelf);
        Effect drain = effect("type", "drain");
        assertEquals("0.2 100.0", drain.lift + " " + drain.percent);
        assertEquals(6.0, effect("type", "lightning").damage);
        assertEquals(1.5, effect("type", "dash").strength);
        // Dash acts on the user even when the target is given as "target", and life steal and a
        // heal "on User" do as well.
        assertTrue(effect("type", "dash", "target", "target").onSelf);
        assertTrue(effect("type", "lifesteal").onSelf);
        assertTrue(effect("type", "heal", "on", "User").onSelf);
        assertTrue(warnings.isEmpty(), warnings.toString());
    }

    @Test
    void effectClamps() {
        // Freeze time is capped at 30 s, a NaN string falls to the 0.05 s floor, a padded number
        // is trimmed, and unreadable text keeps fire's default of 4 s.
        assertEquals(30.0, effect("type", "freeze", "seconds", 90).seconds);
        assertEquals(0.05, effect("type", "fire", "seconds", "NaN").seconds);
        assertEquals(2.5, effect("type", "fire", "seconds", " 2.5 ").seconds);
        assertEquals(4.0, effect("type", "fire", "seconds", "long").seconds);
        // An amount of 7 sets damage and hearts, and max-hearts 3 is raised to match the amount.
        Effect amount = effect("type", "damage", "amount", 7, "max-hearts", 3);
        assertEquals("7.0 7.0 7.0", amount.damage + " " + amount.hearts + " " + amount.maxHearts);
        // "power" is read as strength, strength 9 is capped at 5, lift -5 is raised to -2, and
        // potion level 2.9 is cut down to 2.
        assertEquals(2.0, effect("type", "pull", "power", 2).strength);
        assertEquals(5.0, effect("type", "pull", "strength", 9).strength);
        assertEquals(-2.0, effect("type", "launch", "lift", -5).lift);
        assertEquals(2, effect("type", "potion", "potion", "speed", "level", 2.9).level);
    }

    @Test
    void potionsAndCommands() {
        // A namespaced potion key is accepted, and "effect" works as an alias both for the type
        // and for the potion key.
        assertEquals(PotionEffectType.SPEED, effect("type", "potion", "potion", "minecraft:speed").potion);
        assertEquals(PotionEffectType.JUMP_BOOST, effect("type", "effect", "effect", "Jump Boost").potion);
        assertNull(effect("type", "potion", "potion", "flying"));
        // The command is trimmed and its leading slash removed. It runs as console by default,
        // "yes" turns block-pearls on, and the frost overlay is on by default.
        Effect command = effect("type", "command", "command", " /say hi ", "block-pearls", "yes");
        assertEquals("say hi true false true", command.command + " " + command.asConsole + " " + command.blockPearls
                + " " + command.frostOverlay);
        assertFalse(effect("type", "command", "command", "x", "as", "Player").asConsole);
        assertNull(effect("type", "command"));
        // The unknown potion and the missing command are the two warnings.
        assertEquals(2, warnings.size());
        assertTrue(warnings.get(0).startsWith("here: potion effect 'flying' is not known"));
    }
}
