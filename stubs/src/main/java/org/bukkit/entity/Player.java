/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final Map<String, Boolean> grants = new HashMap<>();
    private final Spigot spigot = new Spigot();
    private boolean op;
    private boolean online;
    private boolean sneaking;

    public Player(String name, Location location) {
        super(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), location);
    }

    @Override
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }

    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

    public void setOp(boolean op) { this.op = op; }

    /** A grant of this node or its removal, as a permissions plug-in would set it. */
    public void grant(String node, boolean value) { grants.put(node, value); }

    @Override
    public boolean hasPermission(String node) {
        Boolean granted = grants.get(node);
        return granted != null ? granted : Bukkit.getServer().permissionDefault(node, op);
    }

    @Override
    public void sendMessage(String message) { Bukkit.getServer().print("[" + getName() + "] " + message); }

    /**
     * This is always true here, while Bukkit answers false for a player hidden with hidePlayer.
     */
    public boolean canSee(Player other) { return true; }

    public boolean performCommand(String command) { return Bukkit.dispatchCommand(this, command); }

    public void playSound(Location location, String sound, float volume, float pitch) {
        Bukkit.getServer().print("[" + getName() + " hears] " + sound + " " + volume + " " + pitch);
    }

    public Spigot spigot() { return spigot; }

    /** The chat-component side of a player. */
    public class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            Bukkit.getServer().print("[" + getName() + " " + position.name().toLowerCase().replace('_', ' ') + "] "
                    + BaseComponent.toLegacyText(components));
        }
    }
}
