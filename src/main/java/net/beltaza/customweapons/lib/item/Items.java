/*
 * Builds items from config sections and hands them to players. read takes the material, amount,
 * name, lore and custom-model-data of a section, fills the placeholders and applies the colours.
 * give puts an item into the inventory and drops what does not fit at the player's feet, and
 * freeSlots counts the empty storage slots.
 */
package net.beltaza.customweapons.lib.item;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.beltaza.customweapons.lib.text.Text;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Items from config, and into inventories.
 */
public final class Items {

    private Items() {
    }

    /**
     * The item a section describes, placeholders filled and colours applied, or null (with a
     * warning) when its material is unknown.
     */
    public static ItemStack read(ConfigurationSection section, Logger log, Map<String, String> values) {
        String name = section.getString("material", "");
        Material material = Material.matchMaterial(name == null ? "" : name.trim());
        if (material == null) {
            log.warning(section.getCurrentPath() + ": material '" + name + "' is unknown - no item.");
            return null;
        }
        ItemStack item = new ItemStack(material, section.getInt("amount", 1));
        ItemMeta meta = item.getItemMeta();
        // Air has no meta, so it stays a bare item.
        if (meta == null) {
            return item;
        }
        if (section.isSet("name")) {
            meta.setDisplayName(Text.chat(Text.apply(section.getString("name"), values)));
        }
        List<String> lore = section.getStringList("lore");
        if (!lore.isEmpty()) {
            meta.setLore(Text.lore(Text.apply(lore, values)));
        }
        if (section.isSet("custom-model-data")) {
            meta.setCustomModelData(section.getInt("custom-model-data"));
        }
        item.setItemMeta(meta);
        return item;
    }

    /** Puts the item into the inventory; what does not fit is dropped at the player's feet. */
    public static void give(Player player, ItemStack item) {
        for (ItemStack left : player.getInventory().addItem(item).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), left);
        }
    }

    /** How many storage slots are empty. */
    public static int freeSlots(Player player) {
        int free = 0;
        for (ItemStack stack : player.getInventory().getStorageContents()) {
            if (stack == null || stack.getType().isAir()) {
                free++;
            }
        }
        return free;
    }
}
