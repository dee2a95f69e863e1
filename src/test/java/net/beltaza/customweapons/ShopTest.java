package net.beltaza.customweapons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The weapon shop of /weaponshop (job 9): two-click buying, money and cost-command prices, refusals, price rules. */
class ShopTest extends ServerHarness {

    /** What one direct purchase printed. */
    private String buy(String weapon) {
        // Everything the server printed during this one buy is the slice of the output list that
        // was added after this size.
        int before = server.server().output().size();
        plugin.shop().buy(player("Steve"), weapon);
        List<String> all = server.server().output();
        return String.join("\n", all.subList(before, all.size()));
    }

    @Test
    void weaponShop() throws Exception {
        set("settings.yml", "shop.enabled", true);
        // The first click on slot 9 only asks for confirmation, and the shop item holds no weapon
        // tag, so it cannot be used as the real weapon.
        run("join Steve", "Steve: /weaponshop", "Steve: click 9");
        String shop = out("show Steve");
        assertTrue(shop.contains("menu 'Weapon Shop (1/1)'") && shop.contains("Buy Storm Axe for $1500?")
                && shop.contains("Price: 250 points"), shop);
        assertNull(plugin.tags().id(player("Steve").getOpenInventory().getTopInventory().getItem(9)));
        // With $0 the confirming click is refused and reports the missing amount.
        assertTrue(out("Steve: click 9").contains("Storm Axe costs $1500 - you have $0, $1500 missing."));
        // The refusal does not leave a confirmation armed, so two more clicks are needed after the
        // money arrives.
        assertTrue(out("eco set Steve 2000", "Steve: click 9", "Steve: click 9")
                .contains("You bought Storm Axe for $1500."));
        // 2000 - 1500 leaves 500.
        assertTrue(out("eco show Steve").contains("Steve has 500"));
        assertTrue(out("Steve: click 10 right").contains("Vampire Fang (vampire) - 3 ability(ies):"));
        run("points give Steve 300", "wait 11", "Steve: click 10");
        assertTrue(out("Steve: click 10").contains("You bought Vampire Fang for 250 points."));
        // 300 points minus the price of 250 leaves 50, and the second weapon goes into slot 1
        // because slot 0 holds the axe.
        assertTrue(out("papi parse Steve %points_balance%").endsWith("] 50"));
        assertEquals("vampire", plugin.tags().id(player("Steve").getInventory().getItem(1)));
    }

    @Test
    void refusalsComeBeforeAnyCharge() throws Exception {
        run("join Steve", "eco set Steve 2000");
        // The shop starts closed, and the direct buy respects that as well as the menu command
        // does.
        assertTrue(out("Steve: /weaponshop").contains("The weapon shop is closed."));
        assertTrue(buy("stormaxe").contains("The weapon shop is closed."));
        set("settings.yml", "shop.enabled", true);
        assertTrue(buy("sword").contains("sword is no longer for sale."));
        assertTrue(buy("vampire").contains("you have 0 points, 250 points missing."));
        run("perm Steve skcustomweapons.shop false");
        assertTrue(buy("stormaxe").contains("You do not have permission"));
        run("perm Steve skcustomweapons.shop true");
        run("eco off");
        assertTrue(buy("stormaxe").contains("No economy is available"));
        run("eco on");
        Player steve = player("Steve");
        // 64 × 36 stone fills every main slot, and the refusal leaves the 2000 unchanged.
        steve.getInventory().addItem(new ItemStack(Material.STONE, 64 * 36));
        assertTrue(buy("stormaxe").contains("Your inventory is full."));
        assertTrue(out("eco show Steve").contains("Steve has 2000"));
        steve.getInventory().clear();
        set("weapons.yml", "weapons.vampire.shop.balance-placeholder", "%nobody_points%");
        assertTrue(buy("vampire").contains("The currency for this weapon cannot be checked right now."));
        set("weapons.yml", "weapons.vampire.shop.balance-placeholder", null);
        // Removing the placeholder logs a warning on reload, and the purchase then fails without
        // giving the weapon.
        assertTrue(out("weapons reload").contains("weapons.vampire.shop: paid with a cost-command but no balance-placeholder"));
        assertTrue(buy("vampire").contains("The purchase of Vampire Fang failed."));
        assertNull(steve.getInventory().getItem(0));
        set("weapons.yml", "weapons.stormaxe.shop.permission", "vip.axe");
        assertTrue(buy("stormaxe").contains("You may not buy Storm Axe."));
        set("weapons.yml", "weapons.vampire.shop.permission", "vip.axe");
        assertTrue(out("Steve: /weaponshop").contains("Nothing is for sale right now."));
        run("perm Steve vip.axe", "wait 11");
        assertTrue(buy("stormaxe").contains("You bought Storm Axe"));
    }

    @Test
    void pricesAndCostCommandsAreReadByTheirRules() throws Exception {
        set("settings.yml", "shop.enabled", true);
        set("weapons.yml", "weapons.sword.shop.price", "12.5");
        set("weapons.yml", "weapons.bow.shop.price", "12 coins");
        set("weapons.yml", "weapons.staff.shop.price", -5);
        set("weapons.yml", "weapons.stormaxe.shop.price", 0);
        set("weapons.yml", "weapons.vampire.shop.cost-command",
                List.of("points take %player% %price%", "points give %player% 1"));
        // The string "12.5" is accepted and shown with two decimals.
        assertEquals("$12.50", plugin.shop().priceText(plugin.shop().offer("sword")));
        // "12 coins" and a negative price are rejected with a warning, so those weapons have no
        // offer, while a price of 0 is allowed.
        assertNull(plugin.shop().offer("bow"));
        assertNull(plugin.shop().offer("staff"));
        String log = String.join("\n", server.server().output());
        assertTrue(log.contains("weapons.bow.shop.price: '12 coins' is not a price")
                && log.contains("weapons.staff.shop.price: '-5' is not a price"), log);
        run("join Steve", "eco off", "points give Steve 300");
        assertTrue(buy("stormaxe").contains("You bought Storm Axe for $0."));
        run("wait 11");
        assertTrue(buy("vampire").contains("You bought Vampire Fang for 250 points."));
        // Both cost commands run: 300 - 250 + 1 = 51.
        assertTrue(out("points show Steve").contains("Steve has 51."));
        // A placeholder expansion that answers "1,234.50 pts" shows that the balance is read past
        // the grouping comma and the trailing text.
        new PlaceholderExpansion() {
            public String getIdentifier() { return "bank"; }
            public String getAuthor() { return ""; }
            public String getVersion() { return ""; }
            public String onRequest(OfflinePlayer player, String params) { return "1,234.50 pts"; }
        }.register();
        set("weapons.yml", "weapons.vampire.shop.balance-placeholder", "%bank_balance%");
        set("weapons.yml", "weapons.vampire.shop.price", 1235);
        run("wait 11");
        // A balance of 1234.5 against a price of 1235 leaves 0.5 missing.
        assertTrue(buy("vampire").contains("you have 1234.5 points, 0.5 points missing."));
    }

    @Test
    void confirmationHoldsForOneSlotUntilItRunsOut() throws Exception {
        set("settings.yml", "shop.enabled", true);
        set("settings.yml", "shop.confirm-seconds", 0.5);
        // Clicking slot 10 and then slot 9 moves the pending confirmation between slots. After the
        // wait the confirmation has run out, so the shift-left click only asks again and no money
        // is taken.
        run("join Steve", "eco set Steve 2000", "points give Steve 300", "Steve: /weaponshop",
                "Steve: click 9", "Steve: click 10", "Steve: click 9", "wait 12", "Steve: click 9 shift-left");
        assertTrue(out("eco show Steve").contains("Steve has 2000"));
        assertTrue(out("Steve: click 9 shift-left").contains("You bought Storm Axe"));
        set("settings.yml", "shop.confirm-seconds", 0);
        assertTrue(out("Steve: /weaponshop", "wait 11", "Steve: click 10").contains("You bought Vampire Fang"));
    }
}
