/*
 * Drives the weapons menu with typed server lines and then reads back the shown menu and the
 * player's inventory. A left click on a weapon slot gives that weapon, a right click prints its
 * details, and every click inside the menu is cancelled. The second test cuts the layout down to
 * one row so that the sample weapons spread over three pages, and it checks that page turning
 * stops at the first and last page.
 */
package net.beltaza.customweapons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The paged weapons menu of /weapons, /weapons menu and /weapons gui (job 8). */
class MenuTest extends ServerHarness {

    @Test
    void weaponsMenu() throws Exception {
        run("join Steve", "op Steve", "Steve: /weapons");
        String menu = out("show Steve");
        assertTrue(menu.contains("menu 'Weapons (1/1)'") && menu.contains("13: 1x BLAZE_ROD"), menu);
        String click = out("Steve: click 9");
        // The weapon is handed out, but the click itself is still cancelled, so nothing is taken
        // out of the menu.
        assertTrue(click.contains("You received 1x Frost Blade.") && click.endsWith("clicked slot 9 (cancelled)"), click);
        assertEquals("sword", plugin.tags().id(player("Steve").getInventory().getItem(0)));
        assertTrue(out("Steve: click 10 right").contains("Storm Axe (stormaxe) - 2 ability(ies):"));
        // Slot 22 closes the menu, and the wait of one step lets the close finish before the view
        // is read.
        run("Steve: click 22", "wait 1");
        assertFalse(out("show Steve").contains("menu '"));
        run("Steve: /weapons gui");
        assertTrue(out("show Steve").contains("menu 'Weapons (1/1)'"));
        // Alex holds only the menu permission, so he can open the menu, but he is refused when he
        // takes a weapon and his inventory stays empty.
        run("join Alex", "perm Alex skcustomweapons.menu", "Alex: /weapons menu");
        assertTrue(out("Alex: click 9").contains("You do not have permission"));
        assertNull(player("Alex").getInventory().getItem(0));
    }

    @Test
    void pagesMapClicksToTheirWeaponsAndClampAtTheEnds() throws Exception {
        set("menu-weapons.yml", "menu.layout", List.of("##<>x"));
        run("join Steve", "op Steve", "Steve: /weapons", "Steve: click 2", "wait 1");
        String page = out("show Steve");
        // The first page has no previous button in slot 2, and clicking that empty slot leaves the
        // page at 1/3.
        assertTrue(page.contains("menu 'Weapons (1/3)'") && !page.contains("\n  2: ") && page.contains("\n  3: "), page);
        run("Steve: click 3", "wait 1");
        page = out("show Steve");
        assertTrue(page.contains("menu 'Weapons (2/3)'") && page.contains("0: 1x NETHERITE_SWORD"), page);
        assertTrue(out("Steve: click 0").contains("You received 1x Vampire Fang."));
        run("Steve: click 3", "wait 1", "Steve: click 3", "wait 1");
        page = out("show Steve");
        // The last page holds one weapon, so slot 1 is empty, and there is no next button in slot
        // 3.
        assertTrue(page.contains("menu 'Weapons (3/3)'") && !page.contains("\n  1: ") && !page.contains("\n  3: "), page);
        // A click on the empty slot 1 gives nothing, and slot 2 then goes back one page.
        run("Steve: click 1", "Steve: click 2", "wait 1");
        assertTrue(out("show Steve").contains("menu 'Weapons (2/3)'"));
        // Only the single Vampire Fang from page 2 was received, so the empty-slot clicks gave
        // nothing.
        assertEquals(1, player("Steve").getInventory().getItem(0).getAmount());
        assertNull(player("Steve").getInventory().getItem(1));
    }
}
