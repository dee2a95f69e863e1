/*
 * Uses typed player actions such as attack, shoot, hurt-by and hold against a spawned zombie, and
 * checks health, velocity, potion effects and action-bar text afterwards. The engine's random
 * source is replaced so that chance rolls either always miss or always hit. The second test
 * follows a held ability and the HUD strip while cooldowns run and the held slot changes.
 */
package net.beltaza.customweapons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** Hit, hurt and kill abilities (job 13), held abilities and the HUD cooldown strip (job 14). */
class TriggersTest extends ServerHarness {

    @Test
    void hitHurtAndKillAbilities() throws Exception {
        run("join Steve", "weapons give Steve sword", "weapons give Steve bow", "weapons give Steve staff",
                "weapons give Steve vampire", "spawn zombie 0 64 3");
        Player steve = player("Steve");
        LivingEntity zombie = (LivingEntity) server.server().getWorld("world").getEntities().get(1);
        // "#" plus an entity id names the zombie in typed commands.
        String id = "#" + zombie.getEntityId();
        // A roll of 99.9 misses the chance, so only the hit itself lands, while 0.0 always
        // triggers Frostbite.
        plugin.engine().random = () -> 99.9;
        assertFalse(out("Steve: attack " + id).contains("Frostbite"));
        assertEquals(12, zombie.getHealth());
        plugin.engine().random = () -> 0.0;
        assertTrue(out("Steve: attack " + id).contains("[Steve action bar] Frostbite triggered"));
        assertEquals(1, zombie.getHealth());
        // The knockback leaves an exact velocity, so it is compared as text.
        assertEquals("0.00,0.30,0.80", zombie.getVelocity().toString());
        zombie.setHealth(20);
        run("Steve: hold 1", "Steve: shoot " + id);
        assertEquals(12, zombie.getHealth());
        assertTrue(zombie.hasPotionEffect(PotionEffectType.GLOWING));
        // With the staff held, being hurt pushes the zombie back and gives Steve 1 absorption.
        run("Steve: hold 2", "Steve: hurt-by " + id);
        assertEquals("0.00,0.40,1.50", zombie.getVelocity().toString());
        assertEquals(1, steve.getAbsorptionAmount());
        zombie.setHealth(1);
        steve.setHealth(10);
        // The vampire's kill ability heals Steve from 10 to 16.3.
        run("Steve: hold 3", "Steve: attack " + id);
        assertTrue(zombie.isDead());
        assertEquals(16.3, steve.getHealth(), 1e-9);
    }

    @Test
    void heldAbilitiesAndHud() throws Exception {
        run("join Steve", "weapons give Steve bow", "spawn zombie 0 64 3");
        // Holding the bow applies speed at amplifier 0 and shows "Marked ready" on the HUD.
        assertTrue(out("wait 20").contains("[Steve action bar] Marked ready"));
        assertEquals(0, player("Steve").getPotionEffect(PotionEffectType.SPEED).getAmplifier());
        String id = "#" + server.server().getWorld("world").getEntities().get(1).getEntityId();
        run("Steve: shoot " + id);
        assertFalse(out("wait 10").contains("[Steve action bar] Marked"));
        // After the shot, the HUD shows no Marked entry for the first 10 waits, and within the
        // next 30 it shows a countdown such as "Marked 4s".
        assertTrue(out("wait 30").matches("(?s).*\\[Steve action bar\\] Marked \\ds.*"));
        run("Steve: hold 1");
        // Switching to an empty slot stops the action-bar strip.
        assertFalse(out("wait 20").contains("action bar"));
    }
}
