/*
 * Finds the server's attack damage, attack speed and maximum health attributes once, by key, by
 * the "generic." prefixed key, or by scanning the registry. apply first removes the modifiers this
 * class wrote before, then adds new main-hand modifiers, expressed relative to a player's base
 * damage and speed. clearOwn tells its own modifiers apart by their keys, so others on the item
 * stay. maxHealth serves healing code and falls back to 20 when the attribute is missing.
 */
package net.beltaza.customweapons;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

/**
 * Writes {@code attack-damage} and {@code attack-speed} onto an item through Bukkit's attribute
 * modifiers.
 *
 * <p>The modifiers are written with plugin-namespaced keys, which is what lets them be told apart
 * from any other modifiers on the item.
 */
final class Attributes {

    /**
     * Subtracted in apply, since a modifier adds onto these base values.
     */
    private static final double BASE_DAMAGE = 1.0;   // a player's base attack damage
    private static final double BASE_SPEED = 4.0;    // a player's base attack speed

    /**
     * Field initializers run before the constructor, so any of these may be null on a server
     * without the attribute.
     */
    private final Attribute attackDamage = find("attack_damage");
    private final Attribute attackSpeed = find("attack_speed");
    private final Attribute maxHealth = find("max_health");

    private final NamespacedKey damageKey;
    private final NamespacedKey speedKey;

    /**
     * Ensures the missing-attribute warning is logged at most once per instance.
     */
    private boolean warned;

    Attributes(Plugin plugin) {
        this.damageKey = new NamespacedKey(plugin, "attack_damage");
        this.speedKey = new NamespacedKey(plugin, "attack_speed");
    }

    /** Finds an attribute whatever its registry key is called on this server. */
    private static Attribute find(String name) {
        Attribute found = byKey(name);
        if (found == null) {
            found = byKey("generic." + name);
        }
        if (found != null) {
            return found;
        }
        // Scan the registry for the same name under any prefix.
        try {
            // Last resort: any registered key equal to the name or ending in "." plus the name,
            // such as "generic.attack_damage".
            for (Attribute candidate : Registry.ATTRIBUTE) {
                String key = candidate.getKey().getKey().toLowerCase(Locale.ROOT);
                if (key.equals(name) || key.endsWith("." + name)) {
                    return candidate;
                }
            }
        } catch (RuntimeException ignored) { }
        return null;
    }

    private static Attribute byKey(String name) {
        try {
            // A lookup that throws counts as not found, so find moves on to its next try.
            return Registry.ATTRIBUTE.get(NamespacedKey.minecraft(name));
        } catch (RuntimeException fail) {
            return null;
        }
    }

    /**
     * Sets the weapon's damage and speed on the item.
     *
     * <p>The plugin's own modifiers are replaced, never added to: relabelling an item must not leave
     * the old numbers behind. Modifiers under other keys are not touched.
     */
    void apply(ItemMeta meta, Weapon weapon, Logger logger) {
        // A negative value means unset; when only one is set, the other takes the default below.
        if (weapon.attackDamage < 0 && weapon.attackSpeed < 0) {
            return;                         // nothing configured: vanilla's own numbers stand
        }
        if (attackDamage == null || attackSpeed == null) {
            if (!warned) {
                warned = true;
                logger.warning("This server has no attack damage/speed attribute under a known "
                        + "name - attack-damage and attack-speed in weapons.yml are ignored.");
            }
            return;
        }

        // Defaults of 7.0 damage and 1.6 speed are used only when the other value was configured.
        double damage = weapon.attackDamage >= 0 ? weapon.attackDamage : 7.0;
        double speed = weapon.attackSpeed >= 0 ? weapon.attackSpeed : 1.6;
        try {
            // Cleared first, so applying again replaces the numbers instead of stacking them.
            // Damage 7 becomes +6, and a damage under 1 floors at +0. Speed 1.6 becomes −2.4, and
            // a speed of 0 is raised to 0.1, giving −3.9.
            clearOwn(meta);
            // The modifiers add to the player's base values, so those are subtracted here.
            meta.addAttributeModifier(attackDamage, new AttributeModifier(damageKey,
                    Math.max(0, damage - BASE_DAMAGE),
                    AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.MAINHAND));
            meta.addAttributeModifier(attackSpeed, new AttributeModifier(speedKey,
                    Math.max(0.1, speed) - BASE_SPEED,
                    AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.MAINHAND));
        } catch (RuntimeException invalid) {
            logger.warning("weapons." + weapon.id + ": attack values could not be set: " + invalid);
        }
    }

    /** Drops every modifier this plugin wrote, leaving any others. */
    void clearOwn(ItemMeta meta) {
        // Null attributes are skipped, since the server may lack one.
        for (Attribute attribute : new Attribute[] { attackDamage, attackSpeed }) {
            if (attribute == null) {
                continue;
            }
            try {
                Collection<AttributeModifier> present = meta.getAttributeModifiers(attribute);
                if (present == null) {
                    continue;
                }
                // Iterates over a copy because removing from the live collection while looping
                // over it could fail.
                for (AttributeModifier modifier : List.copyOf(present)) {
                    NamespacedKey key = modifier.getKey();
                    if (damageKey.equals(key) || speedKey.equals(key)) {
                        meta.removeAttributeModifier(attribute, modifier);
                    }
                }
            } catch (RuntimeException ignored) { }
        }
    }

    /** A body's maximum health. */
    double maxHealth(LivingEntity entity) {
        // Uses the body's current value, modifiers included, when the attribute resolves.
        if (maxHealth != null) {
            AttributeInstance instance = entity.getAttribute(maxHealth);
            if (instance != null) {
                return instance.getValue();
            }
        }
        // No such attribute: fall back to the vanilla maximum.
        return 20.0;
    }
}
