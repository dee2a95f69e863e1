/*
 * Marks built weapon items in their persistent data with the weapon id, the weapon's revision and
 * a random number, and later uses those marks to find an item's weapon and to bring stale items up
 * to date. stamp runs when an item is built; id and weapon read the marks back; refresh compares
 * the stored revision with the loaded weapon's and, when they differ, copies name, lore, model
 * data, item model and attributes from a fresh build, then stores the new revision. Items never
 * stamped carry no revision, so refresh treats them as out of date.
 */
package net.beltaza.customweapons;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Tags weapon items with the weapon they were built from and its revision, and repaints items
 * whose revision is out of date.
 */
final class WeaponTags {

    private final WeaponsPlugin plugin;
    private final NamespacedKey idKey;
    private final NamespacedKey revKey;
    private final NamespacedKey uidKey;

    WeaponTags(WeaponsPlugin plugin) {
        this.plugin = plugin;
        this.idKey = new NamespacedKey(plugin, "weapon");
        this.revKey = new NamespacedKey(plugin, "rev");
        // Holds a random value per item, so no two stamped copies are identical.
        this.uidKey = new NamespacedKey(plugin, "uid");
    }

    /** Marks an item: which weapon it is, and against which revision of it. */
    void stamp(ItemMeta meta, Weapon weapon) {
        // Writing all three keys replaces any earlier marks on the same meta.
        PersistentDataContainer data = meta.getPersistentDataContainer();
        data.set(idKey, PersistentDataType.STRING, weapon.id);
        data.set(revKey, PersistentDataType.STRING, weapon.revision);
        data.set(uidKey, PersistentDataType.LONG,
                ThreadLocalRandom.current().nextLong());
    }

    /** The weapon id an item was tagged with, if any - whether that weapon is loaded or not. */
    String id(ItemStack item) {
        // Air or an item with no meta cannot carry the tag.
        if (item == null || item.getType().isAir() || !item.hasItemMeta()) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        return meta == null ? null : meta.getPersistentDataContainer().get(idKey, PersistentDataType.STRING);
    }

    /** The weapon an item was built from, or {@code null} when it carries no tag or the weapon is not loaded. */
    Weapon weapon(ItemStack item) {
        String id = id(item);
        // The tagged id is looked up among loaded weapons, so an item from a removed weapon gives
        // null here while id still returns its id.
        return id == null ? null : plugin.weapon(id);
    }

    /**
     * Repaints an item from its weapon when the revision says it is out of date: name, lore,
     * model and attributes are taken from a fresh build.
     *
     * @return whether anything changed
     */
    boolean refresh(ItemStack item, Weapon weapon) {
        if (item == null || weapon == null || !item.hasItemMeta()) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        PersistentDataContainer data = meta.getPersistentDataContainer();
        String revision = data.get(revKey, PersistentDataType.STRING);
        // A matching revision stops here, so an item already up to date is never rebuilt.
        if (weapon.revision.equals(revision)) {
            return false;
        }

        // Only refreshed from a weapon that builds.
        ItemStack fresh = weapon.build(plugin);
        if (fresh == null || !fresh.hasItemMeta()) {
            return false;
        }
        ItemMeta display = fresh.getItemMeta();
        // What the fresh build lacks is cleared on the item too.
        meta.setDisplayName(display.hasDisplayName() ? display.getDisplayName() : null);
        meta.setLore(display.hasLore() ? display.getLore() : null);
        meta.setCustomModelData(display.hasCustomModelData() ? display.getCustomModelData() : null);
        copyItemModel(display, meta);
        // The plugin's own attributes are cleared before the new ones are applied, so attributes
        // are not added twice and ones the weapon dropped are removed.
        plugin.attributes().clearOwn(meta);
        plugin.attributes().apply(meta, weapon, plugin.getLogger());
        data.set(revKey, PersistentDataType.STRING, weapon.revision);
        // Meta is a copy, so the changes only reach the item when it is set back.
        item.setItemMeta(meta);
        return true;
    }

    private static void copyItemModel(ItemMeta display, ItemMeta meta) {
        // Item models are not available on every server version, so they are reached by
        // reflection.
        try {
            Method has = ItemMeta.class.getMethod("hasItemModel");
            Method get = ItemMeta.class.getMethod("getItemModel");
            Method set = ItemMeta.class.getMethod("setItemModel", NamespacedKey.class);
            // Passes null when the fresh build has no item model, matching how the fields above
            // are treated.
            set.invoke(meta, Boolean.TRUE.equals(has.invoke(display)) ? get.invoke(display) : null);
        } catch (ReflectiveOperationException | RuntimeException unsupported) {
            // Not supported here: nothing to copy.
        }
    }
}
