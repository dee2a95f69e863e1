/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent {
    private final Action action;
    private final Block clicked;
    private final EquipmentSlot hand;
    private Result useItem = Result.DEFAULT;

    /**
     * The item and face are ignored here, though Bukkit's event returns them from getItem and
     * getBlockFace.
     */
    public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clicked, Object face,
            EquipmentSlot hand) {
        super(who);
        this.action = action;
        this.clicked = clicked;
        this.hand = hand;
    }

    public Action getAction() { return action; }
    public Block getClickedBlock() { return clicked; }
    public EquipmentSlot getHand() { return hand; }
    public void setUseItemInHand(Result use) { useItem = use; }
}
