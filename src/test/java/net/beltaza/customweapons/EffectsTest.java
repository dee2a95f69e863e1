/*
 * Writes a weapon called rod into weapons.yml, reloads, and fires its two abilities as Steve. It
 * then checks the health, potion, fire, velocity and absorption that each effect leaves behind. A
 * second test applies single effects straight through the engine, with a context built by hand, to
 * pin down the rules of each effect. Among them: fire does not shorten a longer burn, absorption
 * is capped, and a mob name with a space stays one command argument.
 */
package net.beltaza.customweapons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** The effects abilities apply (job 12), through a weapon written into weapons.yml and through AbilityEngine.apply. */
class EffectsTest extends ServerHarness {

    /**
     * Zap hits nearby entities with almost every effect type, and entries marked "target: self"
     * land on Steve. The two command effects run once from the console, giving a rod to %player%,
     * and once as the player, running /cooldown. The /cooldown reply proves that zap's cooldown
     * had started. Calm cleanses Steve and launches him.
     */
    static final String ROD = """
            weapons:
              rod:
                material: STICK
                abilities:
                  zap:
                    trigger: right-click
                    target: nearby
                    effects:
                      - {type: heal, hearts: 1, target: self}
                      - {type: absorption, hearts: 1, target: self}
                      - {type: lightning, damage: 3}
                      - {type: damage, damage: 2}
                      - {type: drain, damage: 1}
                      - {type: potion, potion: poison, level: 2, seconds: 2}
                      - {type: fire, seconds: 3}
                      - {type: pull}
                      - {type: command, command: "weapons give %player% rod"}
                      - {type: command, command: "/cooldown", as: player}
                  calm:
                    trigger: shift-right-click
                    target: self
                    effects: [{type: cleanse}, {type: launch, strength: 1.2}]
            """;

    @Test
    void effects() throws Exception {
        Files.writeString(new File(plugin.getDataFolder(), "weapons.yml").toPath(), ROD);
        run("weapons reload", "join Steve", "weapons give Steve rod");
        Player steve = player("Steve");
        // Steve starts at 10 health, so the gains from heal and drain can be seen: he ends at 13.
        steve.setHealth(10);
        run("spawn zombie 0 64 4");
        // Index 1 of the world's entities is taken to be the zombie, the entity listed after
        // Steve.
        LivingEntity zombie = (LivingEntity) server.server().getWorld("world").getEntities().get(1);
        String zap = out("Steve: right-click air");
        assertTrue(zap.contains("Lightning strikes") && zap.contains("[Steve] [Weapons] Cooldowns of Steve (1):"), zap);
        // Lightning 3, damage 2 and drain 1 remove six health in all, leaving 14.
        assertEquals(14, zombie.getHealth());
        // Potion level 2 shows up as amplifier 1, and fire for 3 seconds as 60 ticks.
        assertEquals(1, zombie.getPotionEffect(PotionEffectType.POISON).getAmplifier());
        assertEquals(60, zombie.getFireTicks());
        // The pull leaves the zombie at z 4 with a velocity pointing back toward negative z.
        assertEquals("0.00,0.25,-1.00", zombie.getVelocity().toString());
        assertEquals(13, steve.getHealth());
        // One heart of absorption is 2 points.
        assertEquals(2, steve.getAbsorptionAmount());
        // The console give runs one tick later, so the reply only appears after "wait 1". The rod
        // has no name in the YAML, so the reply uses its id.
        assertTrue(out("wait 1").contains("[Steve] [Weapons] You received 1x rod."));
        steve.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 0));
        steve.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 0));
        steve.setFireTicks(100);
        Thread.sleep(200);
        run("Steve: right-click air sneak");
        // Cleanse removed slowness but kept speed, and put out the fire.
        assertFalse(steve.hasPotionEffect(PotionEffectType.SLOWNESS));
        assertTrue(steve.hasPotionEffect(PotionEffectType.SPEED));
        assertEquals(0, steve.getFireTicks());
        // Launch strength 1.2 becomes exactly the upward velocity.
        assertEquals(1.2, steve.getVelocity().getY());
    }

    void apply(AbilityEngine.Context ctx, LivingEntity on, Map<?, ?> effect) {
        plugin.engine().apply(ctx, Effect.parse(effect, "test", plugin.getLogger()), on);
    }

    @Test
    void effectRules() throws Exception {
        Files.writeString(new File(plugin.getDataFolder(), "weapons.yml").toPath(), ROD);
        run("weapons reload", "join Steve", "spawn zombie 0 64 0");
        Player steve = player("Steve");
        LivingEntity zombie = (LivingEntity) server.server().getWorld("world").getEntities().get(1);
        Weapon rod = plugin.weapon("rod");
        // The context holds Steve, the rod, its first ability (zap), the zombie as victim, a
        // damage of 8 and Steve's location.
        var ctx = new AbilityEngine.Context(steve, rod, rod.abilities.get(0), zombie, 8, steve.getLocation());
        apply(ctx, zombie, Map.of("type", "knockback"));
        // With no settings, knockback sets only an upward speed of 0.35.
        assertEquals("0.00,0.35,0.00", zombie.getVelocity().toString());
        zombie.setFireTicks(100);
        apply(ctx, zombie, Map.of("type", "fire", "seconds", 3));
        // The zombie already burns for 100 ticks, which is longer than 3 seconds (60 ticks), and
        // fire leaves that longer burn in place.
        assertEquals(100, zombie.getFireTicks());
        zombie.setAbsorptionAmount(3);
        apply(ctx, zombie, Map.of("type", "absorption", "hearts", 1, "max-hearts", 2));
        // 3 + 2 would be 5, but max-hearts 2 caps absorption at 4.
        assertEquals(4, zombie.getAbsorptionAmount());
        steve.setHealth(10);
        apply(ctx, zombie, Map.of("type", "life-steal"));
        // Life-steal, using the context damage of 8, raises Steve from 10 to 12.
        assertEquals(12, steve.getHealth());
        apply(ctx, steve, Map.of("type", "heal", "hearts", 5));
        // Five hearts would give 22, but health stops at 20.
        assertEquals(20, steve.getHealth());
        // A mob's name with a space stays one argument of the console command.
        apply(ctx, new Zombie("Steve sword", zombie.getLocation()) { }, Map.of("type", "command",
                "command", "weapons give %target% rod"));
        // The not-online reply shows the space replaced by an underscore.
        assertTrue(out("wait 1").contains("Player 'Steve_sword' is not online."));
    }
}
