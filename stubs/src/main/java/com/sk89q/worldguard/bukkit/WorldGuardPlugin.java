/* Stand-in for the WorldGuard plug-in (com.sk89q.worldguard.bukkit.WorldGuardPlugin): regions, pvp deny, console command rg. */
package com.sk89q.worldguard.bukkit;

import java.util.Locale;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin implements Listener {

    private static volatile WorldGuardPlugin inst;

    public WorldGuardPlugin() {
        inst = this;
    }

    public static WorldGuardPlugin inst() {
        return inst;
    }

    public LocalPlayer wrapPlayer(Player player) {
        // Only the name and id are kept, where WorldGuard wraps the live player in its own
        // BukkitPlayer.
        return new LocalPlayer(player.getName(), player.getUniqueId());
    }

    @Override
    public void onLoad() {
        WorldGuard.load();
    }

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
        getCommand("rg").setExecutor(this::rg);
    }

    /** A player hurting a player (directly or with a projectile) who stands where pvp is denied is refused. */
    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        Entity damager = event.getDamager();
        if (damager instanceof Projectile shot && shot.getShooter() instanceof Player shooter) damager = shooter;
        if (!(damager instanceof Player attacker) || !(event.getEntity() instanceof Player victim) || attacker.equals(victim)) return;
        StateFlag pvp = (StateFlag) WorldGuard.getInstance().getFlagRegistry().get("pvp");
        if (!regions().createQuery().testState(BukkitAdapter.adapt(victim.getLocation()), wrapPlayer(attacker), pvp)) {
            event.setCancelled(true);
        }
    }

    private static RegionContainer regions() {
        return WorldGuard.getInstance().getPlatform().getRegionContainer();
    }

    /** rg define <id> <world> <x1> <y1> <z1> <x2> <y2> <z2> | rg flag <id> <flag> <allow|deny> */
    private boolean rg(CommandSender sender, Command command, String label, String[] args) {
        // Unlike WorldGuard's rg define, which takes the player's WorldEdit selection, define here
        // takes a world and two corners as typed, so the console can use it.
        String verb = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "";
        String said;
        if (verb.equals("define") && args.length == 9 && getServer().getWorld(args[2]) != null) {
            int[] c = new int[6];
            try {
                for (int i = 0; i < 6; i++) c[i] = (int) Math.floor(Double.parseDouble(args[3 + i]));
            } catch (NumberFormatException e) {
                sender.sendMessage("WorldGuard: not a number: " + e.getMessage());
                return false;
            }
            // A taken id is replaced here, where WorldGuard's define refuses it.
            regions().addRegion(new ProtectedRegion(args[1], args[2], c[0], c[1], c[2], c[3], c[4], c[5]));
            said = "region " + args[1] + " defined in " + args[2] + " from " + c[0] + " " + c[1] + " " + c[2]
                    + " to " + c[3] + " " + c[4] + " " + c[5];
        } else if (verb.equals("flag") && args.length == 4 && regions().getRegion(args[1]) != null
                && WorldGuard.getInstance().getFlagRegistry().get(args[2]) instanceof StateFlag flag
                && args[3].matches("(?i)allow|deny")) {
            boolean allow = args[3].equalsIgnoreCase("allow");
            regions().getRegion(args[1]).setFlag(flag, allow ? StateFlag.State.ALLOW : StateFlag.State.DENY);
            said = "region " + args[1] + " now has " + flag.getName() + " " + (allow ? "allow" : "deny");
        } else {
            sender.sendMessage("WorldGuard: no such world, region or state flag, or usage: rg define <id> <world>"
                    + " <x1> <y1> <z1> <x2> <y2> <z2> | rg flag <id> <flag> <allow|deny>");
            return false;
        }
        sender.sendMessage("WorldGuard: " + said + ".");
        return true;
    }
}
