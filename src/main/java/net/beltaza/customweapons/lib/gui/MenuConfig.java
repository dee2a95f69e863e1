/*
 * Reads the look of a menu from its file: the title at menu.title, the layout (up to six rows of
 * up to nine symbols, ' ' for an empty slot) and the buttons under `items`, keyed by symbol. A
 * button is an item as Items.read reads it, plus an optional `action` (previous, next or close).
 * Buttons are checked once at load, so a broken one is warned about once and then left out;
 * render builds them afresh with the values of the moment.
 */
package net.beltaza.customweapons.lib.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import net.beltaza.customweapons.lib.item.Items;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A menu's title, layout and buttons.
 */
public final class MenuConfig {

    private final String title;
    private final Layout layout;
    /** Symbol -> the button's section. */
    private final Map<Character, ConfigurationSection> buttons;
    /** Symbol -> action, lower-cased, for buttons that have one. */
    private final Map<Character, String> actions;
    private final Logger log;

    private MenuConfig(String title, Layout layout, Map<Character, ConfigurationSection> buttons,
            Map<Character, String> actions, Logger log) {
        this.title = title;
        this.layout = layout;
        this.buttons = buttons;
        this.actions = actions;
        this.log = log;
    }

    /** Reads the menu: layout at {@code layoutPath}, title at menu.title, buttons under items. */
    public static MenuConfig load(YamlConfiguration yaml, String layoutPath, Logger log) {
        List<String> rows = yaml.getStringList(layoutPath);
        // A chest has at most six rows; further rows are left out.
        Layout layout = new Layout(List.copyOf(rows.subList(0, Math.min(6, rows.size()))));
        Map<Character, ConfigurationSection> buttons = new LinkedHashMap<>();
        Map<Character, String> actions = new LinkedHashMap<>();
        ConfigurationSection items = yaml.getConfigurationSection("items");
        if (items != null) {
            for (String key : items.getKeys(false)) {
                ConfigurationSection button = items.getConfigurationSection(key);
                // Read once here, so a broken button warns now and not on every draw.
                if (key.isEmpty() || button == null || Items.read(button, log, Map.of()) == null) {
                    continue;
                }
                buttons.put(key.charAt(0), button);
                String action = button.getString("action", "");
                if (action != null && !action.isBlank()) {
                    actions.put(key.charAt(0), action.trim().toLowerCase(Locale.ROOT));
                }
            }
        }
        return new MenuConfig(yaml.getString("menu.title", ""), layout, buttons, actions, log);
    }

    public String title() {
        return title;
    }

    /** The number of layout rows, at least one. */
    public int rows() {
        return Math.max(1, layout.rows.size());
    }

    public Layout layout() {
        return layout;
    }

    /** Puts every button into its slots, with the values filled in. */
    public void render(Inventory inventory, Map<String, String> values) {
        for (Map.Entry<Character, ConfigurationSection> button : buttons.entrySet()) {
            ItemStack item = Items.read(button.getValue(), log, values);
            for (int slot : layout.slotsOf(button.getKey())) {
                inventory.setItem(slot, item == null ? null : item.clone());
            }
        }
    }

    /** Empties the previous button on the first page and the next button on the last. */
    public void paging(Inventory inventory, int page, int pages) {
        for (Map.Entry<Character, String> action : actions.entrySet()) {
            boolean hide = action.getValue().equals("previous") && page <= 0
                    || action.getValue().equals("next") && page >= pages - 1;
            if (hide) {
                for (int slot : layout.slotsOf(action.getKey())) {
                    inventory.setItem(slot, null);
                }
            }
        }
    }

    /** The action of the button in the slot, or null. */
    public String actionAt(int slot) {
        char symbol = layout.symbolAt(slot);
        return symbol == ' ' ? null : actions.get(symbol);
    }

    /** The rows of symbols; slot = row * 9 + column. */
    public static final class Layout {

        private final List<String> rows;

        private Layout(List<String> rows) {
            this.rows = rows;
        }

        /** The slots holding the symbol, in reading order. */
        public List<Integer> slotsOf(char symbol) {
            List<Integer> slots = new ArrayList<>();
            for (int row = 0; row < rows.size(); row++) {
                String line = rows.get(row);
                for (int column = 0; column < Math.min(9, line.length()); column++) {
                    if (line.charAt(column) == symbol) {
                        slots.add(row * 9 + column);
                    }
                }
            }
            return slots;
        }

        /** The symbol at the slot; ' ' for an empty slot or one outside the layout. */
        char symbolAt(int slot) {
            int row = slot / 9;
            int column = slot % 9;
            if (slot < 0 || row >= rows.size() || column >= rows.get(row).length()) {
                return ' ';
            }
            return rows.get(row).charAt(column);
        }
    }
}
