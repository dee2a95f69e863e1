/* Stand-in for a points plug-in (such as PlayerPoints): whole points per player in memory, console command points, %points_balance%. */
package standin.points;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class PointsPlugin extends JavaPlugin {

    private final Map<UUID, Long> points = new HashMap<>();

    @Override
    public void onEnable() {
        getCommand("points").setExecutor(this::points);
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") == null) return;
        boolean hooked = new PlaceholderExpansion() {
            @Override
            public String getIdentifier() {
                return "points";
            }

            @Override
            public String getAuthor() {
                return "stand-in";
            }

            @Override
            public String getVersion() {
                return getDescription().getVersion();
            }

            @Override
            public String onRequest(OfflinePlayer player, String params) {
                return player != null && params.equalsIgnoreCase("balance") ? String.valueOf(balance(player.getUniqueId())) : null;
            }
        }.register();
        getLogger().info(hooked ? "%points_balance% registered." : "The points placeholder identifier was taken.");
    }

    private synchronized long balance(UUID id) {
        return points.getOrDefault(id, 0L);
    }

    /** points give|take <player> <amount> | points show <player>; false, with a message, when it cannot be done. */
    private synchronized boolean points(CommandSender sender, Command command, String label, String[] args) {
        String verb = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "";
        boolean change = verb.equals("give") || verb.equals("take");
        Player player = args.length > 1 ? getServer().getPlayerExact(args[1]) : null;
        // Amounts are whole numbers of up to 15 digits kept in a long, where PlayerPoints keeps
        // points as an int; a sign, a decimal point or more digits gives the usage message.
        long amount = change && args.length == 3 && args[2].matches("\\d{1,15}") ? Long.parseLong(args[2]) : -1;
        if (player == null || (change ? amount < 0 : !verb.equals("show") || args.length != 2)) {
            sender.sendMessage(player == null && args.length > 1 ? "Points: unknown player " + args[1]
                    : "Usage: points give|take <player> <whole amount> | points show <player>");
            return false;
        }
        long have = balance(player.getUniqueId());
        if (verb.equals("take") && have < amount) {
            sender.sendMessage("Points: " + player.getName() + " has only " + have + ", cannot take " + amount + ".");
            return false;
        }
        if (change) {
            have += verb.equals("take") ? -amount : amount;
            points.put(player.getUniqueId(), have);
        }
        sender.sendMessage("Points: " + player.getName() + " has " + have + ".");
        return true;
    }
}
