/*
 * Checks the item a weapon builds: its name, lore with cooldowns and chances, custom model data
 * and attack modifiers. It also checks how WeaponTags.refresh brings old copies in line after
 * weapons.yml changes. Copies are refreshed when the held slot changes and on join, but not after
 * items.refresh-old-copies is set to false. refresh returns whether it changed the item. It
 * removes the model data and attack modifiers that a weapon no longer sets, while modifiers under
 * other keys stay.
 */
package net.beltaza.customweapons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/** Built weapon items and the refresh of old copies on join and slot change (job 17, WeaponTags.refresh). */
class ItemsTest extends ServerHarness {

    private ItemMeta meta(int slot) {
        return player("Steve").getInventory().getItem(slot).getItemMeta();
    }

    private double amount(ItemMeta meta, Attribute attribute) {
        // Reads only the first modifier of that attribute.
        return meta.getAttributeModifiers(attribute).iterator().next().getAmount();
    }

    @Test
    void builtItemsAndRefresh() throws Exception {
        // The two swords go into slots 0 and 1.
        run("join Steve", "op Steve", "Steve: /weapons give sword", "Steve: /weapons give sword");
        ItemMeta sword = meta(0);
        assertEquals("§bFrost Blade", sword.getDisplayName());
        assertEquals(List.of("§7Right-click: §bDeep Freeze §8(20s)", "§7On hit: §bFrostbite §8(25% chance)"),
                sword.getLore());
        assertEquals(1001, sword.getCustomModelData());
        // The sword adds 7 attack damage and -2.4 attack speed.
        assertEquals(7.0, amount(sword, Attribute.ATTACK_DAMAGE), 1e-9);
        assertEquals(-2.4, amount(sword, Attribute.ATTACK_SPEED), 1e-9);
        set("weapons.yml", "weapons.sword.item-model", "Acme:Ice_Blade");
        // Holding slot 1 refreshes only that copy. The model key is stored in lower case, and the
        // sword in slot 0 keeps no model.
        run("Steve: hold 1");
        assertEquals(NamespacedKey.fromString("acme:ice_blade"), meta(1).getItemModel());
        assertNull(meta(0).getItemModel());
        set("weapons.yml", "weapons.sword.name", "&bIce Blade");
        // Rejoining refreshes the copy in slot 0 as well, giving it the new name and the model.
        run("quit Steve", "join Steve");
        assertEquals("§bIce Blade", meta(0).getDisplayName());
        assertEquals(NamespacedKey.fromString("acme:ice_blade"), meta(0).getItemModel());
        set("settings.yml", "items.refresh-old-copies", false);
        set("weapons.yml", "weapons.sword.name", "&bSnow Blade");
        run("quit Steve", "join Steve", "Steve: hold 0");
        // With refresh turned off, neither the rejoin nor the slot change renames the sword.
        assertEquals("§bIce Blade", meta(0).getDisplayName());
    }

    @Test
    void refreshClearsWhatTheWeaponDroppedAndKeepsForeignModifiers() throws Exception {
        run("join Steve", "op Steve", "Steve: /weapons give sword");
        ItemStack item = player("Steve").getInventory().getItem(0);
        // A fresh item matches its weapon, so refresh reports no change.
        assertFalse(plugin.tags().refresh(item, plugin.weapon("sword")));
        set("weapons.yml", "weapons.sword.abilities.freeze.cooldown", 30);
        // After the cooldown rises to 30, refresh rewrites the lore.
        assertTrue(plugin.tags().refresh(item, plugin.weapon("sword")));
        assertEquals("§7Right-click: §bDeep Freeze §8(30s)", item.getItemMeta().getLore().get(0));
        ItemMeta meta = item.getItemMeta();
        // A modifier under another namespace, which refresh must leave in place.
        AttributeModifier bonus = new AttributeModifier(NamespacedKey.fromString("other:bonus"), 2,
                AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.MAINHAND);
        meta.addAttributeModifier(Attribute.ATTACK_DAMAGE, bonus);
        item.setItemMeta(meta);
        set("weapons.yml", "weapons.sword.custom-model-data", null);
        set("weapons.yml", "weapons.sword.attack-damage", null);
        set("weapons.yml", "weapons.sword.attack-speed", null);
        // With model data and both attack values removed from the YAML, refresh drops the weapon's
        // own modifiers and model data, and only the foreign bonus remains.
        assertTrue(plugin.tags().refresh(item, plugin.weapon("sword")));
        meta = item.getItemMeta();
        assertFalse(meta.hasCustomModelData());
        assertEquals(List.of(bonus), List.copyOf(meta.getAttributeModifiers(Attribute.ATTACK_DAMAGE)));
        assertNull(meta.getAttributeModifiers(Attribute.ATTACK_SPEED));
        // A second refresh finds nothing left to change.
        assertFalse(plugin.tags().refresh(item, plugin.weapon("sword")));
    }
}
