/*
 * Draws one page of the shop menu from the weapons the viewer may buy, each shown as its built
 * item with price lore, and turns clicks into page turns, descriptions or purchases. The weapon
 * list is taken once when the menu is created, so page turns build a new menu that asks the shop
 * again. A left click arms a confirmation on that slot for the shop's confirm time, and draw shows
 * the confirm lore; a second left click on the same slot before it runs out calls buy. confirmSlot
 * and confirmUntil live only in this menu instance.
 */
package net.beltaza.customweapons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.beltaza.customweapons.lib.gui.Menu;
import net.beltaza.customweapons.lib.text.Text;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The sale board: every weapon the player may buy, with its price in the icon's lore.
 *
 * <p>Buying takes two clicks when a confirmation time is set: the first click arms the
 * confirmation for that time, and only a second click on the same weapon within it BUYS.
 * Right click describes the weapon.
 */
final class WeaponShopMenu extends Menu {

    private final MenuFile file;
    private final WeaponsPlugin plugin;
    private final List<Weapon> weapons;
    private final int page;
    /** The slot armed for confirmation, and until when. */
    private int confirmSlot = -1;
    private long confirmUntil;

    WeaponShopMenu(WeaponsPlugin plugin, Player viewer, int page) {
        super(viewer);
        this.plugin = plugin;
        this.file = plugin.shopMenuFile();
        this.weapons = plugin.shop().visibleFor(viewer);
        // The page is clamped, so asking for page 5 of 2 opens page index 1 and a negative page
        // opens 0.
        this.page = Math.max(0, Math.min(page, pages() - 1));
    }

    // ----- geometry & text --------------------------------------------------------------------

    private int perPage() {
        // At least 1, so pages() never divides by zero when the layout has no content slots.
        return Math.max(1, file.contentSlots().size());
    }

    private int pages() {
        // 10 weapons over 7 content slots give ceil(10/7) = 2 pages; no weapons still gives 1
        // page.
        return Math.max(1, (int) Math.ceil(weapons.size() / (double) perPage()));
    }

    private Map<String, String> values() {
        Map<String, String> values = new HashMap<>();
        values.put("player", viewer.getName());
        values.put("page", String.valueOf(page + 1));
        values.put("max_page", String.valueOf(pages()));
        values.put("total", String.valueOf(weapons.size()));
        return values;
    }

    // ----- render ---------------------------------------------------------------------------

    @Override
    protected String title() {
        return Text.apply(file.config().title(), values());
    }

    @Override
    protected int rows() {
        return file.config().rows();
    }

    @Override
    protected void draw() {
        List<Integer> slots = file.contentSlots();
        // The layout is drawn first and the weapon buttons are laid over its content slots.
        file.config().render(getInventory(), values());
        file.config().paging(getInventory(), page, pages());
        if (confirmSlot >= 0 && System.currentTimeMillis() > confirmUntil) {
            confirmSlot = -1; // the prompt ran out - the button gets its price back
        }

        // Page index 1 with 7 slots starts at weapon 7.
        int offset = page * perPage();
        for (int i = 0; i < slots.size(); i++) {
            int index = offset + i;
            int slot = slots.get(i);
            // Slots outside the inventory's size are skipped, so a layout listing them cannot
            // throw here.
            if (slot < 0 || slot >= getInventory().getSize()) {
                continue;
            }
            // Slots past the last weapon are cleared, so a shorter last page shows no leftover
            // buttons.
            getInventory().setItem(slot, index < weapons.size()
                    ? button(weapons.get(index), slot == confirmSlot) : null);
        }
    }

    /**
     * One weapon's button: the weapon itself with the {@code price-lore} lines added, or the
     * {@code confirm-lore} lines while it is armed for confirmation.
     */
    private ItemStack button(Weapon weapon, boolean confirming) {
        WeaponShop.Offer offer = plugin.shop().offer(weapon.id);
        ItemStack display = weapon.build(plugin);
        // A weapon that fails to build, or whose offer a reload removed, leaves an empty slot.
        if (display == null || offer == null) {
            return null;
        }
        ItemMeta meta = display.getItemMeta();
        if (meta != null) {
            Map<String, String> values = new HashMap<>();
            values.put("price", plugin.shop().priceText(offer));
            values.put("weapon", plugin.plainName(weapon));
            // Whole seconds, at least 1: 2500 ms shows "2", 500 ms shows "1".
            values.put("seconds", String.valueOf(Math.max(1,
                    plugin.shop().confirmMillis() / 1000L)));
            List<String> lore = new ArrayList<>(
                    meta.hasLore() && meta.getLore() != null ? meta.getLore() : List.of());
            lore.addAll(Text.lore(Text.apply(
                    file.lines(confirming ? "confirm-lore" : "price-lore"), values)));
            meta.setLore(lore);
            display.setItemMeta(meta);
        }
        // Added lore goes after the weapon's own lore; the result is passed through
        // Menu.displayOnly before it goes into the slot.
        return Menu.displayOnly(display);
    }

    // ----- clicks -----------------------------------------------------------------------------

    @Override
    protected void onClick(InventoryClickEvent event) {
        if (!clickedTopInventory(event)) {
            return;
        }
        // Slots with a layout action never act as weapon buttons; unknown actions do nothing.
        String action = file.config().actionAt(event.getSlot());
        if (action != null) {
            switch (action) {
                case "previous" -> turn(page - 1);
                case "next" -> turn(page + 1);
                case "close" -> spaeter(viewer::closeInventory);
                default -> { }
            }
            return;
        }

        int position = file.contentSlots().indexOf(event.getSlot());
        if (position < 0) {
            return;
        }
        // Maps the clicked slot back to the weapon through its position in contentSlots and the
        // page offset.
        int index = page * perPage() + position;
        if (index >= weapons.size()) {
            return;
        }
        Weapon weapon = weapons.get(index);

        // Right click only describes; it neither arms nor buys.
        if (event.isRightClick()) {
            plugin.describe(viewer, weapon);
            return;
        }
        if (event.getClick() != ClickType.LEFT && event.getClick() != ClickType.SHIFT_LEFT) {
            return;
        }

        long now = System.currentTimeMillis();
        long window = plugin.shop().confirmMillis();
        // Arms on a click on a different slot or after the window ran out; with a window of 0
        // every left click buys at once.
        if (window > 0 && (confirmSlot != event.getSlot() || now > confirmUntil)) {
            confirmSlot = event.getSlot(); // first click: arm the confirmation, nothing charged
            confirmUntil = now + window;
            plugin.playSound(viewer, "click");
            refresh();
            return;
        }

        // Disarmed before buying, so a refused sale still needs two clicks to try again.
        confirmSlot = -1;
        plugin.shop().buy(viewer, weapon.id);
        refresh();
    }

    private void turn(int to) {
        // Page turns past either end are clamped and do nothing when already there.
        int wanted = Math.max(0, Math.min(to, pages() - 1));
        if (wanted != page) {
            spaeter(() -> new WeaponShopMenu(plugin, viewer, wanted).open());
        }
    }

}
