/*
 * Turns one weapon entry of the config into a fixed definition. load checks the material, parses
 * each ability subsection through Ability.load and hashes every value that shapes the item into a
 * revision string before it builds the instance. The raw section is kept, so build can pass it to
 * Items.read with placeholder values from loreValues. build then adds the item model, attributes
 * and tags to the meta. Lookups by trigger scan the ordered ability list, and lookups by id use an
 * immutable map built once in the constructor.
 */
package net.beltaza.customweapons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import net.beltaza.customweapons.lib.item.Items;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A single weapon definition: the item to build plus the abilities it owns.
 */
final class Weapon {

    /** The weapon's key in the config. */
    final String id;
    /**
     * Kept whole so build rereads name, lore and the other item fields from it on every call,
     * rather than caching them here.
     */
    final ConfigurationSection section;
    /** Taken from {@code material}. */
    final Material material;

    /** Permission from the config; may be blank. */
    final String permission;

    /** {@code -1} when unset. */
    final double attackDamage;
    /** {@code -1} when unset. */
    final double attackSpeed;
    /** {@code namespace:path} to a resource pack model; blank leaves it unset. */
    final String itemModel;

    /**
     * In config key order, and unmodifiable because load passes List.copyOf; on returns matches in
     * this order, so the first ability authored for a trigger is the one a single-choice caller
     * picks.
     */
    final List<Ability> abilities;
    /** Abilities by id, built once at load. */
    final Map<String, Ability> byId;

    /** Hash of the authored values that shape the item. */
    final String revision;

    /** Static so its one-shot log is written only once. */
    private static volatile boolean modelWarned;

    private Weapon(String id, ConfigurationSection section, Material material, String permission,
            double attackDamage, double attackSpeed, String itemModel, List<Ability> abilities, String revision) {
        this.id = id;
        this.section = section;
        this.material = material;
        this.permission = permission;
        this.attackDamage = attackDamage;
        this.attackSpeed = attackSpeed;
        this.itemModel = itemModel;
        this.abilities = abilities;
        // Two abilities with the same id collapse to one entry here, the later one replacing the
        // earlier, while abilities still holds both.
        final Map<String, Ability> index = new LinkedHashMap<>();
        for (Ability ability : abilities) {
            index.put(ability.id, ability);
        }
        this.byId = Map.copyOf(index);
        this.revision = revision;
    }

    /** Parses one catalog entry, or null when the item cannot stand on its own. */
    static Weapon load(ConfigurationSection section, String id, Logger log) {
        final String materialName = section.getString("material", "");
        // A missing key yields an empty name, which matchMaterial does not resolve, so the weapon
        // is skipped with a warning instead of failing.
        final Material material = Material.matchMaterial(materialName == null ? "" : materialName.trim());
        // Air and materials with no item form are rejected because nothing could be built or held
        // from them.
        if (material == null || material.isAir() || !material.isItem()) {
            log.warning("weapons." + id + ": material '" + materialName
                    + "' is not an item on this version - weapon skipped.");
            return null;
        }

        final List<Ability> abilities = new ArrayList<>();
        final ConfigurationSection abilitySections = section.getConfigurationSection("abilities");
        if (abilitySections != null) {
            // Only direct children are read; a child that is a plain value rather than a section
            // is skipped silently, and ids are lowercased so ability(id) can match ignoring case.
            for (String key : abilitySections.getKeys(false)) {
                final ConfigurationSection ability = abilitySections.getConfigurationSection(key);
                if (ability == null) {
                    continue;
                }
                Ability loaded = Ability.load(ability, id, key.toLowerCase(Locale.ROOT), log);
                if (loaded != null) {
                    abilities.add(loaded);
                }
            }
        }

        // Every authored value that changes the rendered item folds into the revision,
        // or an edit to any of them could leave items in inventories stale.
        final String revision = Integer.toHexString((material.name() + '\0'
                + section.getString("name", "") + '\0'
                + String.join("\n", section.getStringList("lore")) + '\0'
                + section.getInt("custom-model-data", -1) + '\0'
                + section.getString("item-model", "") + '\0'
                + section.getDouble("attack-damage", -1.0) + '\0'
                + section.getDouble("attack-speed", -1.0) + '\0'
                + abilityText(abilities)).hashCode());

        // Attack values are read again with the same -1 defaults used in the revision, so the
        // stored values and the hashed values always agree.
        return new Weapon(id, section, material, section.getString("permission", ""),
                section.getDouble("attack-damage", -1.0), section.getDouble("attack-speed", -1.0),
                section.getString("item-model", ""), List.copyOf(abilities), revision);
    }

    private static String abilityText(List<Ability> abilities) {
        final StringBuilder text = new StringBuilder();
        for (Ability ability : abilities) {
            // The ability fields that feed the revision.
            text.append(ability.id).append(ability.name).append(ability.cooldownMillis).append(ability.chance);
        }
        return text.toString();
    }

    /** Looks an ability up by id, ignoring case. */
    Ability ability(String id) {
        // Ability ids are stored in lowercase by load, so lowercasing the query here makes "Dash"
        // and "dash" find the same entry; a null id returns null without touching the map.
        return id == null ? null : byId.get(id.toLowerCase(Locale.ROOT));
    }

    /** Whether any ability listens for the given trigger. */
    boolean has(Ability.Trigger trigger) {
        for (Ability ability : abilities) {
            if (ability.trigger == trigger) {
                return true;
            }
        }
        return false;
    }

    /** Every ability listening for the given trigger. */
    List<Ability> on(Ability.Trigger trigger) {
        // A fresh list on every call, so callers may keep or change it; it is empty when no
        // ability uses the trigger.
        final List<Ability> matches = new ArrayList<>(2);
        for (Ability ability : abilities) {
            if (ability.trigger == trigger) {
                matches.add(ability);
            }
        }
        return matches;
    }

    /** Placeholder values for the item's name and lore. */
    Map<String, String> loreValues(TimeText time) {
        // For an ability "dash" with chance 25.0 this adds dash_name, dash_cooldown and
        // dash_chance = "25"; abilities sharing an id overwrite each other's keys.
        final Map<String, String> values = new HashMap<>();
        values.put("weapon", id);
        for (Ability ability : abilities) {
            values.put(ability.id + "_name", ability.name);
            values.put(ability.id + "_cooldown", time.format(ability.cooldownSeconds()));
            values.put(ability.id + "_chance", trim(ability.chance));
        }
        return values;
    }

    /** Keeps {@code 7.0} reading as {@code 7} once it reaches the lore. */
    static String trim(double value) {
        // A whole value such as 7.0 equals its rint and prints through long as "7", while 7.5
        // fails the test and prints as "7.5".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /** Builds the item, stamped with this weapon. */
    ItemStack build(WeaponsPlugin plugin) {
        // Items.read builds name, lore and the other base fields from the section; when it returns
        // null, build returns null as well.
        final ItemStack item = Items.read(section, plugin.getLogger(), loreValues(plugin.time()));
        if (item == null) {
            return null;
        }
        // Forced to 1 so a stack amount in the section never produces several weapons at once.
        item.setAmount(1);

        final ItemMeta meta = item.getItemMeta();
        // Without meta the item is returned as is: no model, no attributes and no weapon stamp.
        if (meta == null) {
            return item;
        }
        // Each step edits the same meta object, and nothing reaches the item until setItemMeta
        // writes it back below.
        applyModel(meta, plugin.getLogger());
        plugin.attributes().apply(meta, this, plugin.getLogger());
        plugin.tags().stamp(meta, this);

        item.setItemMeta(meta);
        return item;
    }

    /** {@code meta.setItemModel} is missing on older servers, so it is reached reflectively. */
    private void applyModel(ItemMeta meta, Logger log) {
        if (itemModel == null || itemModel.isBlank()) {
            return;
        }
        // Trimmed and lowercased first, since fromString returns null for any text that is not a
        // valid key.
        final NamespacedKey key = NamespacedKey.fromString(itemModel.trim().toLowerCase(Locale.ROOT));
        if (key == null) {
            log.warning("weapons." + id + ": item-model '" + itemModel + "' is not a valid key (namespace:path).");
            return;
        }
        try {
            ItemMeta.class.getMethod("setItemModel", NamespacedKey.class).invoke(meta, key);
        } catch (NoSuchMethodException older) {
            // The flag is static, so a server without the method logs this note once, not once per
            // weapon per build.
            if (!modelWarned) {
                modelWarned = true;
                log.info("item-model needs Minecraft 1.21.4 or newer - ignored on this server, "
                        + "custom-model-data still applies.");
            }
        } catch (ReflectiveOperationException | RuntimeException error) {
            // Any other reflective or runtime failure is logged per weapon, and build still goes
            // on with the rest of the meta.
            log.warning("weapons." + id + ": item-model could not be set: " + error);
        }
    }
}
