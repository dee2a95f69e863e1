/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Here ItemMeta is a concrete class that anyone can construct, unlike Bukkit, where it is an
 * interface whose instances come from the server's item factory or from an item stack.
 */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private NamespacedKey itemModel;
    private Map<Attribute, List<AttributeModifier>> modifiers = new LinkedHashMap<>();
    private PersistentDataContainer data = new PersistentDataContainer();

    public boolean hasDisplayName() { return displayName != null && !displayName.isEmpty(); }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }

    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    public boolean hasCustomModelData() { return customModelData != null; }

    public int getCustomModelData() {
        if (customModelData == null) throw new IllegalStateException("no custom model data");
        return customModelData;
    }

    public void setCustomModelData(Integer data) { customModelData = data; }

    public boolean hasItemModel() { return itemModel != null; }
    public NamespacedKey getItemModel() { return itemModel; }
    public void setItemModel(NamespacedKey model) { itemModel = model; }

    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        List<AttributeModifier> list = modifiers.computeIfAbsent(attribute, key -> new ArrayList<>());
        for (AttributeModifier present : list) {
            if (present.getKey().equals(modifier.getKey())) {
                throw new IllegalArgumentException("Duplicate modifier key " + modifier.getKey());
            }
        }
        return list.add(modifier);
    }

    public boolean removeAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        List<AttributeModifier> list = modifiers.get(attribute);
        return list != null && list.remove(modifier);
    }

    /** The modifiers of the attribute, or null when it has none. */
    public Collection<AttributeModifier> getAttributeModifiers(Attribute attribute) {
        List<AttributeModifier> list = modifiers.get(attribute);
        return list == null || list.isEmpty() ? null : List.copyOf(list);
    }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.setLore(lore);
        copy.customModelData = customModelData;
        copy.itemModel = itemModel;
        modifiers.forEach((attribute, list) -> copy.modifiers.put(attribute, new ArrayList<>(list)));
        copy.data = data.copy();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(m.displayName, displayName) && Objects.equals(m.lore, lore)
                && Objects.equals(m.customModelData, customModelData) && Objects.equals(m.itemModel, itemModel)
                && m.modifiers.equals(modifiers) && m.data.equals(data);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, customModelData); }

    @Override
    public String toString() {
        return "name=" + displayName + " lore=" + lore + (customModelData == null ? "" : " model-data=" + customModelData)
                + (itemModel == null ? "" : " model=" + itemModel)
                + (modifiers.isEmpty() ? "" : " attributes=" + modifiers) + " data=" + data;
    }
}
