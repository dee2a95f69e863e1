/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        if (size <= 0 || size > 54) throw new IllegalArgumentException("Size must be 1 to 54, was " + size);
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public String getTitle() { return title; }
    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType().isAir() ? null : item;
    }

    public ItemStack[] getContents() { return items.clone(); }

    /** The slots items are added to; the whole inventory unless a subclass says otherwise. */
    public ItemStack[] getStorageContents() { return items.clone(); }

    public void clear() { Arrays.fill(items, null); }

    /** Stacks onto similar items first, then fills empty storage slots; what does not fit comes back. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        int storage = getStorageContents().length;
        for (int i = 0; i < stacks.length; i++) {
            // Each given stack is cloned first, so the caller's stacks keep their amounts here,
            // whereas Bukkit warns that some implementations lower the passed stack's amount to
            // what was not placed.
            ItemStack stack = stacks[i].clone();
            for (int slot = 0; slot < storage && stack.getAmount() > 0; slot++) {
                ItemStack present = items[slot];
                if (present != null && present.isSimilar(stack) && present.getAmount() < present.getMaxStackSize()) {
                    int moved = Math.min(stack.getAmount(), present.getMaxStackSize() - present.getAmount());
                    present.setAmount(present.getAmount() + moved);
                    stack.setAmount(stack.getAmount() - moved);
                }
            }
            for (int slot = 0; slot < storage && stack.getAmount() > 0; slot++) {
                if (items[slot] == null) {
                    ItemStack placed = stack.clone();
                    placed.setAmount(Math.min(stack.getAmount(), stack.getMaxStackSize()));
                    items[slot] = placed;
                    stack.setAmount(stack.getAmount() - placed.getAmount());
                }
            }
            if (stack.getAmount() > 0) left.put(i, stack);
        }
        return left;
    }
}
