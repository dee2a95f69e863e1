/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The server: worlds, players, plug-ins, commands, permissions and the console output. */
public class Server {
    private final PluginManager plugins = new PluginManager();
    private final ServicesManager services = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Logger logger = Logger.getAnonymousLogger();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();
    private final List<String> output = new ArrayList<>();

    public Server(World... worlds) {
        logger.setUseParentHandlers(false);
        logger.addHandler(new java.util.logging.Handler() {
            @Override
            public void publish(java.util.logging.LogRecord record) {
                print("[" + record.getLevel() + "] " + record.getMessage());
            }

            @Override
            public void flush() { }

            @Override
            public void close() { }
        });
        for (World world : worlds) this.worlds.put(world.getName(), world);
    }

    public PluginManager getPluginManager() { return plugins; }
    public ServicesManager getServicesManager() { return services; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public Logger getLogger() { return logger; }
    public World getWorld(String name) { return worlds.get(name); }
    public List<World> getWorlds() { return List.copyOf(worlds.values()); }

    /** A player by name, online or known from before. */
    public Player knownPlayer(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }

    public void addPlayer(Player player) { players.put(player.getName().toLowerCase(Locale.ROOT), player); }

    public Player getPlayerExact(String name) {
        Player player = knownPlayer(name);
        return player != null && player.isOnline() ? player : null;
    }

    public Player getPlayer(UUID id) {
        for (Player player : getOnlinePlayers()) {
            if (player.getUniqueId().equals(id)) return player;
        }
        return null;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }

    /** Registers a plug-in's commands under their names, where free, and under plugin:name, and its permissions. */
    public void register(Plugin plugin) {
        plugin.getDescription().getCommands().forEach((name, attributes) -> {
            String label = name.toLowerCase(Locale.ROOT);
            PluginCommand command = new PluginCommand(label, (String) attributes.get("usage"), plugin);
            commands.putIfAbsent(label, command);
            commands.put(plugin.getName().toLowerCase(Locale.ROOT) + ":" + label, command);
        });
        permissionDefaults.putAll(plugin.getDescription().getPermissionDefaults());
    }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    /** What a permission gives a sender without a grant: its plugin.yml default, ops only when undeclared. */
    public boolean permissionDefault(String node, boolean op) {
        return switch (permissionDefaults.getOrDefault(node, "op").toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    /**
     * Runs a command line: the vanilla say (for operators and the console) or a plug-in's command; false when no
     * command takes it or its executor returns false (then with the usage).
     */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.startsWith("/") ? line.substring(1).split(" ", -1) : line.split(" ", -1);
        if (parts[0].equalsIgnoreCase("say") && sender.hasPermission("minecraft.command.say")) {
            print("[" + sender.getName() + "] " + line.substring(line.indexOf("say") + 3).trim());
            return true;
        }
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null || command.getExecutor() == null || !command.getPlugin().isEnabled()) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        if (args.length == 1 && args[0].isEmpty()) args = new String[0];
        if (command.getExecutor().onCommand(sender, command, parts[0], args)) return true;
        if (!command.getUsage().isEmpty()) sender.sendMessage(command.getUsage().replace("<command>", parts[0]));
        return false;
    }

    /** Prints a line of the server's output, colour codes stripped, and keeps it for whoever reads it back. */
    public synchronized void print(String line) {
        String plain = line.replaceAll("[§&][0-9a-fk-orA-FK-OR]", "");
        output.add(plain);
        System.out.println(plain);
    }

    /** Everything printed so far. */
    public synchronized List<String> output() { return List.copyOf(output); }
}
