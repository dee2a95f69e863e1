/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.entity.HumanEntity;

/** 36 storage slots (0-8 the hotbar), 4 armour slots and the off hand. */
public class PlayerInventory extends Inventory {
    private int held;

    public PlayerInventory(HumanEntity owner) { super(null, 41, "Inventory"); }

    @Override
    public ItemStack[] getStorageContents() { return Arrays.copyOf(getContents(), 36); }

    public int getHeldItemSlot() { return held; }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        held = slot;
    }

    /** The held item, air when the slot is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(held);
        return item == null ? new ItemStack(org.bukkit.Material.AIR, 0) : item;
    }
}
