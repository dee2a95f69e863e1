/*
 * Shows the loaded weapons as a paged inventory menu whose title, rows, layout, paging buttons and
 * content slots all come from the plugin's menu file. Each page fills the content slots in order
 * with the next slice of weapons. Clicks on action slots turn or close the menu, while clicks on a
 * weapon either describe it (right click) or give one to the viewer. Turning a page opens a new
 * menu instance instead of changing this one.
 */
package net.beltaza.customweapons;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.beltaza.customweapons.lib.gui.Menu;
import net.beltaza.customweapons.lib.text.Text;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

final class WeaponsMenu extends Menu {

    private final WeaponsPlugin plugin;
    private final MenuFile file;
    private final List<Weapon> weapons;
    private final int page;

    WeaponsMenu(WeaponsPlugin plugin, Player viewer, int page) {
        super(viewer);
        this.plugin = plugin;
        this.file = plugin.menuFile();
        this.weapons = plugin.weapons();
        // page is set last because pages() reads file and weapons. It is clamped to 0..pages()-1,
        // so asking for index 7 in a 3-page menu gives index 2.
        this.page = Math.max(0, Math.min(page, pages() - 1));
    }

    private int perPage() {
        // At least 1, so a layout with no content slots still divides safely.
        return Math.max(1, file.contentSlots().size());
    }

    private int pages() {
        // Example: 10 weapons over 4 content slots gives ceil(2.5) = 3 pages. An empty list still
        // counts as one page.
        return Math.max(1, (int) Math.ceil(weapons.size() / (double) perPage()));
    }

    private Map<String, String> values() {
        Map<String, String> values = new HashMap<>();
        values.put("player", viewer.getName());
        // page is zero-based inside the class but shown starting from 1.
        values.put("page", String.valueOf(page + 1));
        values.put("max_page", String.valueOf(pages()));
        values.put("total", String.valueOf(weapons.size()));
        return values;
    }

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
        file.config().render(getInventory(), values());
        file.config().paging(getInventory(), page, pages());
        // from is the first weapon index on this page; with 4 slots, the second page starts at 4.
        int from = page * perPage();
        for (int index = 0; index < slots.size(); index++) {
            int weaponIndex = from + index;
            int slot = slots.get(index);
            // Slot numbers outside the inventory are skipped. Slots past the last weapon are set
            // to null, which empties them even if render filled them.
            if (slot < 0 || slot >= getInventory().getSize()) continue;
            getInventory().setItem(slot, weaponIndex < weapons.size() ? weapons.get(weaponIndex).build(plugin) : null);
        }
    }

    @Override
    protected void onClick(InventoryClickEvent event) {
        if (!clickedTopInventory(event)) return;
        // Action slots are checked first, so a slot listed as both action and content behaves as
        // the button. Unknown actions do nothing but still end the click.
        String action = file.config().actionAt(event.getSlot());
        if (action != null) {
            switch (action) {
                case "previous" -> turn(page - 1);
                case "next" -> turn(page + 1);
                case "close" -> spaeter(viewer::closeInventory);
                default -> {
                }
            }
            return;
        }
        int index = file.contentSlots().indexOf(event.getSlot());
        if (index < 0) return;
        // Maps the clicked slot back to a weapon index the same way draw placed it.
        int weaponIndex = page * perPage() + index;
        if (weaponIndex >= weapons.size()) return;
        Weapon chosen = weapons.get(weaponIndex);
        if (event.isRightClick()) {
            plugin.describe(viewer, chosen);
        } else if (!viewer.hasPermission("skcustomweapons.give")) {
            plugin.denied(viewer);
        } else {
            plugin.give(viewer, viewer, chosen, 1);
        }
    }

    private void turn(int to) {
        // Clamped like the constructor. A turn that stays on the same page, such as previous on
        // the first page, does nothing.
        int target = Math.max(0, Math.min(to, pages() - 1));
        if (target == page) return;
        spaeter(() -> new WeaponsMenu(plugin, viewer, target).open());
    }
}
