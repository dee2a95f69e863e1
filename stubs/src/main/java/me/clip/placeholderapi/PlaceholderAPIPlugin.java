/* Stand-in for the PlaceholderAPI plug-in (me.clip.placeholderapi.PlaceholderAPIPlugin) with the console command papi parse. */
package me.clip.placeholderapi;

import java.util.Arrays;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlaceholderAPIPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        getCommand("papi").setExecutor(this::papi);
    }

    @Override
    public void onDisable() {
        PlaceholderAPI.clearExpansions();
    }

    /** papi parse <player> <text...>: prints the text with that online player's placeholders filled. */
    private boolean papi(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 3 || !args[0].equalsIgnoreCase("parse")) {
            sender.sendMessage("Usage: papi parse <player> <text...>");
            return false;
        }
        Player player = getServer().getPlayerExact(args[1]);
        if (player == null) {
            sender.sendMessage("PlaceholderAPI: " + args[1] + " is not online.");
            return false;
        }
        sender.sendMessage(PlaceholderAPI.setPlaceholders(player, String.join(" ", Arrays.copyOfRange(args, 2, args.length))));
        return true;
    }
}
