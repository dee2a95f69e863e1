/*
 * Covers the sword's freeze on a player and on a mob, and the fall protection that dash and launch
 * grant. Freeze is cast by Steve's right-click on whoever he faces. While it lasts, Alex's moves
 * and pearls are stopped, and his frost ticks stay high. A 10-block fall hurts Steve before he
 * dashes, and after dash or launch both players land without damage.
 */
package net.beltaza.customweapons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** Freeze (frozen player held, pearls blocked, frost kept) and the fall protection after dash and launch (job 15). */
class FreezeTest extends ServerHarness {

    @Test
    void freezeAndFallProtection() throws Exception {
        run("join Steve", "join Alex", "weapons give Steve sword", "weapons give Steve staff",
                "weapons give Alex staff", "Alex: teleport world 0 64 5");
        String cast = out("Steve: face Alex", "Steve: right-click air");
        assertTrue(cast.contains("[Alex action bar] You were frozen by Steve for 3s!"), cast);
        String held = out("Alex: move 1 0 0", "Alex: pearl", "wait 15");
        assertTrue(held.contains("Alex could not move") && held.contains("Alex's ender pearl was stopped"), held);
        // After 15 ticks of waiting, Alex still has more than 125 freeze ticks.
        assertTrue(player("Alex").getFreezeTicks() > 125);
        // Before any dash, a 10-block fall deals 7 damage.
        assertTrue(out("Steve: fall 10").contains("Steve took 7.0 damage (FALL)"));
        // Slot 1 holds Steve's staff: his plain click dashes him forward along z, and Alex's
        // sneaking click launches him upward at 1.2.
        run("Steve: hold 1", "Steve: right-click air", "Alex: right-click air sneak");
        assertTrue(player("Steve").getVelocity().getZ() > 1.5);
        assertEquals(1.2, player("Alex").getVelocity().getY());
        String fall = out("Steve: fall 10", "Alex: fall 10");
        assertTrue(fall.contains("Steve fell without damage") && fall.contains("Alex fell without damage"), fall);
    }

    @Test
    void freezeRules() throws Exception {
        run("join Steve", "join Alex", "weapons give Steve sword", "spawn zombie 0 64 5",
                "Alex: teleport world 5 64 0");
        // Index 2 is taken to be the zombie, the entity listed after the two players.
        LivingEntity zombie = (LivingEntity) server.server().getWorld("world").getEntities().get(2);
        run("Steve: right-click air");
        // On a mob, freeze is applied as slowness with amplifier 9.
        assertEquals(9, zombie.getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
        Player alex = player("Alex");
        // Freezes Alex for 0.5 s with both flags false. The pearl still carries him to z 8, while
        // walking is held, and after 600 ms walking works again.
        plugin.freezes().freeze(alex, 0.5, false, false);
        String free = out("Alex: pearl", "Alex: move 1 0 0");
        assertTrue(free.contains("Alex is at world 5.0,64.0,8.0") && free.contains("Alex could not move"), free);
        Thread.sleep(600);
        assertTrue(out("Alex: move 1 0 0").contains("Alex is at world 6.0,64.0,8.0"));
    }
}
