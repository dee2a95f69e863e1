/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** A click on a raw slot of a view: the top inventory's slots first, then the player's own. */
public class InventoryClickEvent extends CancellableEvent {
    private final InventoryView view;
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, Object slotType, int rawSlot, ClickType click, Object action) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public InventoryView getView() { return view; }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public ClickType getClick() { return click; }
    public boolean isRightClick() { return click.isRightClick(); }

    private boolean top() { return rawSlot < view.getTopInventory().getSize(); }

    public int getSlot() { return top() ? rawSlot : rawSlot - view.getTopInventory().getSize(); }
    public Inventory getClickedInventory() { return rawSlot < 0 ? null : top() ? view.getTopInventory() : view.getBottomInventory(); }
}
