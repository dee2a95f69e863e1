/*
 * The base of every inventory menu. A menu is the holder of its own inventory, which is how
 * MenuListener recognises a click in it. open builds the inventory from title and rows, lets the
 * subclass draw it and shows it to the viewer; refresh draws again into the same inventory.
 * spaeter moves an action to the next tick on the viewer's thread, for things that must not
 * happen inside a click event, such as closing or opening an inventory.
 */
package net.beltaza.customweapons.lib.gui;

import java.util.ArrayList;

import net.beltaza.customweapons.lib.platform.Scheduler;
import net.beltaza.customweapons.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * An inventory menu shown to one player. Clicks in it are cancelled by {@link MenuListener} and
 * handed to {@link #onClick}.
 */
public abstract class Menu implements InventoryHolder {

    protected final Player viewer;
    /** Set by open. */
    private Inventory inventory;

    protected Menu(Player viewer) {
        this.viewer = viewer;
    }

    /** The title, & colour codes allowed. */
    protected abstract String title();

    /** Rows of nine slots. */
    protected abstract int rows();

    /** Fills the inventory. */
    protected abstract void draw();

    /** A click while the menu is open; the event is already cancelled. */
    protected abstract void onClick(InventoryClickEvent event);

    /** Builds the inventory, draws it and opens it for the viewer. */
    public void open() {
        inventory = Bukkit.createInventory(this, rows() * 9, Text.chat(title()));
        draw();
        viewer.openInventory(inventory);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** Draws the menu again. */
    public void refresh() {
        draw();
    }

    /** Runs the action one tick later on the viewer's thread. */
    protected void spaeter(Runnable action) {
        Scheduler.atEntity(JavaPlugin.getProvidingPlugin(getClass()), viewer, action);
    }

    /** Whether the click landed in the menu's own (top) inventory. */
    protected boolean clickedTopInventory(InventoryClickEvent event) {
        return inventory.equals(event.getClickedInventory());
    }

    /** Whether the plugin provides this menu's class. */
    public boolean isOwnedBy(Plugin plugin) {
        return JavaPlugin.getProvidingPlugin(getClass()) == plugin;
    }

    /** A copy without persistent data, so a button taken out of a menu is no weapon. */
    public static ItemStack displayOnly(ItemStack item) {
        ItemStack copy = item.clone();
        ItemMeta meta = copy.getItemMeta();
        if (meta != null) {
            PersistentDataContainer data = meta.getPersistentDataContainer();
            for (NamespacedKey key : new ArrayList<>(data.getKeys())) {
                data.remove(key);
            }
            copy.setItemMeta(meta);
        }
        return copy;
    }
}
