/*
 * Drives /weapons and /cooldown through the harness, both from the console and as players, and
 * compares the exact replies, each prefixed by the name of its receiver. run returns the reply
 * lines as a list and out returns them as one text. fireStaff gives op Steve the staff and starts
 * two of its cooldowns, so info, reset and cooldown have running waits to show. Config values are
 * changed with set between commands to check how lists, reloads and refusals react.
 */
package net.beltaza.customweapons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Jobs 2-7 and 10: /weapons list, give, info, reload and reset, /cooldown, tab completion, and their refusals. */
class CommandsTest extends ServerHarness {

    /**
     * The refusal a player without permission gets, compared as a whole line.
     */
    static final String NO_PERM = "[Steve] [Weapons] You do not have permission to do that.";
    /**
     * The first two lines of the help text the console gets for an incomplete command. Tests check
     * only this prefix.
     */
    static final String USAGE = "[Console] SKCustomWeapons\n/weapons - open";

    long count(String id) {
        // Counts inventory slots, not items. A slot matches when the tags resolve its item to the
        // same Weapon object that plugin.weapon returns, since the comparison uses ==. Three Wind
        // Staffs count as 3, so each one sits in its own slot.
        return Arrays.stream(player("Steve").getInventory().getContents())
                .filter(item -> plugin.tags().weapon(item) == plugin.weapon(id)).count();
    }

    /** Op Steve gets the staff and fires Dash and Uplift, so two cooldowns run. */
    void fireStaff() throws Exception {
        run("join Steve", "op Steve", "Steve: /weapons give staff", "Steve: right-click air");
        // The 200 ms pause separates the plain click, which fires Dash, from the sneaking click,
        // which fires Uplift.
        Thread.sleep(200);
        run("Steve: right-click air sneak");
    }

    @Test
    void list() throws Exception {
        // The five weapon ids appear in the order weapons.yml lists them. The console and the
        // player get the same line.
        String list = "[Weapons] Weapons (5): sword, stormaxe, vampire, bow, staff";
        run("join Steve");
        assertEquals(List.of("[Console] " + list, "[Steve] " + list), run("weapons list", "Steve: /weapons list"));
    }

    @Test
    void give() throws Exception {
        String out = out("join Steve", "op Steve", "Steve: /weapons give sword", "weapons give Steve staff 3");
        assertTrue(out.contains("[Steve] [Weapons] You received 1x Frost Blade."), out);
        assertTrue(out.contains("[Steve] [Weapons] You received 3x Wind Staff.\n[Console] [Weapons] Gave 3x Wind Staff to Steve."), out);
        assertEquals(1, count("sword"));
        assertEquals(3, count("staff"));
        // 64 x 36 stone fills all 36 storage slots, so the bow no longer fits. The bow is dropped,
        // and the reply names it by its material.
        player("Steve").getInventory().addItem(new ItemStack(Material.STONE, 64 * 36));
        assertTrue(out("weapons give Steve bow").contains("Dropped 1x BOW"));
    }

    @Test
    void giveShapesAndRefusals() throws Exception {
        // Index 1 is the reply to the give command, after the line produced by the join.
        assertEquals(NO_PERM, run("join Steve", "Steve: /weapons give sword").get(1));
        assertEquals("[Console] [Weapons] Only players can do that.", out("weapons give sword"));
        // The console gets help for "give" with no arguments and for "give Steve" alone. A single
        // argument that is no weapon id, however, is reported as an unknown weapon.
        assertTrue(out("weapons give").startsWith(USAGE));
        assertTrue(out("weapons give Steve").startsWith(USAGE));
        assertTrue(out("Steve: /weapons foo").startsWith("[Steve] SKCustomWeapons\n/weapons info"));
        assertEquals("[Console] [Weapons] There is no weapon 'nope'. See /weapons list.", out("weapons give nope"));
        assertEquals("[Console] [Weapons] There is no weapon 'nope'. See /weapons list.", out("weapons give Steve nope"));
        assertEquals("[Console] [Weapons] Player 'Alex' is not online.", out("weapons give Alex sword"));
        // With two arguments, the first is always read as the player, so "sword bow" looks for a
        // player called sword.
        assertEquals("[Console] [Weapons] Player 'sword' is not online.", out("weapons give sword bow"));
        // Both 0 and a non-number get the same message. The next lines show that nothing was given
        // and that 64, the upper end, is accepted.
        for (String amount : new String[] {"0", "abc"}) {
            assertEquals("[Console] [Weapons] '" + amount + "' is not an amount from 1 to 64.",
                    out("weapons give Steve sword " + amount));
        }
        assertEquals(0, count("sword"));
        assertTrue(out("weapons give Steve sword 64").endsWith("Gave 64x Frost Blade to Steve."));
    }

    @Test
    void info() throws Exception {
        fireStaff();
        // The console names the weapon case-insensitively and sees every ability as ready. Steve
        // passes no argument, so he gets the staff he holds, with the remaining waits of Dash and
        // Uplift.
        assertEquals(List.of("[Console] [Weapons] Frost Blade (sword) - 2 ability(ies):",
                "[Console] [Weapons] - Deep Freeze (Right-click) | cooldown 20s | ready",
                "[Console] [Weapons] - Frostbite (On hit, 25%) | cooldown 4s | ready"), run("weapons info SWORD"));
        assertEquals(List.of("[Steve] [Weapons] Wind Staff (staff) - 3 ability(ies):",
                "[Steve] [Weapons] - Dash (Right-click) | cooldown 6s | 6s",
                "[Steve] [Weapons] - Uplift (Sneak + right-click) | cooldown 20s | 20s",
                "[Steve] [Weapons] - Guardian Gust (When hurt, 25%) | cooldown 15s | ready"), run("Steve: /weapons info"));
        // Slot 1 holds no custom weapon, so /weapons info asks for one.
        assertEquals("[Steve] [Weapons] You are not holding a custom weapon.", out("Steve: hold 1", "Steve: /weapons info"));
        assertTrue(out("weapons info").startsWith(USAGE));
        assertEquals("[Console] [Weapons] There is no weapon 'nope'. See /weapons list.", out("weapons info nope"));
    }

    @Test
    void reload() throws Exception {
        File weapons = new File(plugin.getDataFolder(), "weapons.yml");
        set("weapons.yml", "weapons", null);
        set("settings.yml", "messages.list", "%count% weapons: %weapons%");
        // With the weapons section removed, the list shows 0 weapons and a dash. The custom list
        // message fills %count% and %weapons%, and removing it brings back the default wording.
        assertEquals("[Console] [Weapons] 0 weapons: -", out("weapons list"));
        set("settings.yml", "messages.list", null);
        assertEquals("[Console] [Weapons] Weapons (0): -", out("weapons list"));
        set("settings.yml", "language", "DE");
        // With the language set to DE and weapons.yml deleted, the reply reports that reload
        // recreated the file from the EN content.
        assertTrue(weapons.delete());
        assertEquals(NO_PERM, run("join Steve", "Steve: /weapons reload").get(1));
        String out = out("weapons reload");
        assertTrue(out.contains("Created weapons.yml from content/EN/weapons.yml"), out);
        assertTrue(out.endsWith("[Console] [Weapons] Reloaded: 5 weapon(s) loaded."), out);
    }

    @Test
    void reset() throws Exception {
        fireStaff();
        // This sword cooldown goes straight into the store, so it can show that reset limited to
        // STAFF, matched case-insensitively, clears only the two staff waits.
        plugin.cooldowns().start(player("Steve").getUniqueId(), "sword:freeze", 9000, System.currentTimeMillis());
        assertEquals("[Console] [Weapons] Reset 2 cooldown(s) of Steve.", out("weapons reset Steve STAFF"));
        // The time 0 is long past every deadline that was set from the wall clock, so all running
        // keys remain in the map.
        assertEquals(List.of("sword:freeze"), List.copyOf(plugin.cooldowns().of(player("Steve").getUniqueId(), 0).keySet()));
        assertEquals("[Console] [Weapons] Reset 1 cooldown(s) of Steve.", out("weapons reset Steve"));
        assertTrue(out("weapons reset").startsWith(USAGE));
        assertEquals("[Console] [Weapons] Player 'Alex' is not online.", out("weapons reset Alex"));
        assertEquals("[Console] [Weapons] There is no weapon 'nope'. See /weapons list.", out("weapons reset Steve nope"));
        run("deop Steve");
        // After deop, Steve is refused. Here the refusal is the first line, because no join line
        // comes before it.
        assertEquals(NO_PERM, run("Steve: /weapons reset Steve").get(0));
    }

    @Test
    void cooldown() throws Exception {
        fireStaff();
        // A cooldown under the unknown weapon id "gone" is listed by its raw id and ability key.
        // Known weapons are listed by their display name and ability name.
        plugin.cooldowns().start(player("Steve").getUniqueId(), "gone:zap", 5000, System.currentTimeMillis());
        List<String> lines = List.of("Cooldowns of Steve (3):", "- gone zap: 5s", "- Wind Staff Dash: 6s", "- Wind Staff Uplift: 20s");
        assertEquals(lines.stream().map(line -> "[Steve] [Weapons] " + line).toList(), run("Steve: /cooldown"));
        assertEquals(lines.stream().map(line -> "[Console] [Weapons] " + line).toList(), run("cooldown Steve"));
        // Only a player can ask for their own cooldowns without naming someone, and a named player
        // must be online.
        assertEquals("[Console] [Weapons] Only players can do that.", out("cooldown"));
        assertEquals("[Console] [Weapons] Player 'Alex' is not online.", out("cooldown Alex"));
        run("deop Steve");
        assertEquals(NO_PERM, run("Steve: /cooldown Steve").get(0));
        run("weapons reset Steve");
        // After the console reset, Steve's own /cooldown reports none.
        assertEquals("[Steve] [Weapons] Steve has no running cooldowns.", out("Steve: /cooldown"));
    }

    @Test
    void tabCompletionByPermission() throws Exception {
        // The console sees every subcommand. "info s" offers only ids that start with s, the
        // amount slot suggests 1, 2 and 5, and an unrelated command completes to nothing.
        assertEquals(List.of("[CONSOLE tab] [info, list, give, menu, reset, reload]", "[CONSOLE tab] [sword, stormaxe, staff]",
                "[CONSOLE tab] [1, 2, 5]", "[CONSOLE tab] []"),
                run("tab weapons ", "tab weapons info s", "tab weapons give Steve sword ", "tab weaponshop "));
        run("join Steve", "join Alex", "op Alex");
        // Steve, who is not op, is offered only info and list, and nothing at all for the give,
        // reset and cooldown arguments.
        assertEquals(List.of("[Steve tab] [info, list]", "[Steve tab] []", "[Steve tab] []", "[Steve tab] []"),
                run("Steve: tab /weapons ", "Steve: tab /weapons give ", "Steve: tab /weapons reset ", "Steve: tab /cooldown "));
        // Op Alex gets weapon ids together with online player names in give's first slot. Reset's
        // player slot is filtered by the prefix "s", ignoring case. After a player, reset offers
        // the weapon ids.
        assertEquals(List.of("[Alex tab] [sword, stormaxe, vampire, bow, staff, Steve, Alex]", "[Alex tab] [Steve]",
                "[Alex tab] [sword, stormaxe, vampire, bow, staff]", "[Alex tab] [Alex]"),
                run("Alex: tab /weapons give ", "Alex: tab /weapons reset s", "Alex: tab /weapons reset Steve ", "Alex: tab /cooldown A"));
    }
}
