/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity {
    private final PlayerInventory inventory = new PlayerInventory(this);
    private InventoryView open;
    private final GameMode gameMode = GameMode.SURVIVAL;

    protected HumanEntity(String name, UUID uuid, Location location) {
        super(name, uuid, location, 1.8, 20);
    }

    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }

    /** The open view; the player's own inventory on top when nothing is open. */
    public InventoryView getOpenInventory() { return open != null ? open : new InventoryView(inventory, this); }

    public InventoryView openInventory(Inventory top) {
        open = new InventoryView(top, this);
        return open;
    }

    public void closeInventory() { open = null; }
}
