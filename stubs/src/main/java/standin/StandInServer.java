/*
 * The stand-in server's host side: it makes the worlds, loads the stand-in plug-ins (PlaceholderAPI, Vault,
 * WorldGuard, Points) and every plug-in jar in plugins/, runs onLoad of all before onEnable of all, and turns
 * typed lines into console commands, player commands and the player actions the plug-ins listen to.
 */
package standin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Zombie;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.util.Vector;

public final class StandInServer {
    static final String HELP = String.join("\n",
            "Lines: <console command> | <Player>: /<command> | <Player>: tab /<partial command> | tab <partial>",
            "join|quit|op|deop <Player> | perm <Player> <node> [true|false] | wait <ticks> | show <Player|#id> | stop",
            "spawn zombie|villager|armor_stand [x y z] [world]",
            "<Player>: right-click air|stone|chest|#id [sneak] | attack #id | hurt-by #id | shoot #id | hold <0-8>",
            "<Player>: click <slot> [left|right|shift-left] | close | move <dx> <dy> <dz> | pearl | fall <blocks>",
            "<Player>: face #id|<Player> | teleport <world> [x y z]",
            "Stand-in plug-ins: eco set|show <Player> [amount], eco off|on, points give|take|show <Player> [amount],",
            "rg define <id> <world> x1 y1 z1 x2 y2 z2, rg flag <id> pvp|sk-weapon-abilities allow|deny,"
                    + " papi parse <Player> <text>");
    private static final String[] STAND_INS = {"PlaceholderAPI", "Vault", "WorldGuard", "Points"};

    private final Server server;
    private final List<Plugin> plugins = new ArrayList<>();
    private boolean running = true;

    private StandInServer(Server server) {
        this.server = server;
    }

    /**
     * Starts a server in the folder: the stand-in plug-ins, every jar in plugins/, and with classpathPlugin
     * also the plug-in whose plugin.yml is on the class path (as the tests run it).
     */
    public static StandInServer start(File folder, boolean classpathPlugin) throws Exception {
        // Two worlds are made in memory with fixed spawns, while a real Bukkit server loads its
        // worlds from the folders named in its settings.
        Server server = new Server(new World("world", 0, 64, 0), new World("world_nether", 100, 64, 100));
        Bukkit.setServer(server);
        StandInServer host = new StandInServer(server);
        ClassLoader own = StandInServer.class.getClassLoader();
        File plugins = new File(folder, "plugins");
        for (String name : STAND_INS) {
            try (InputStream yml = own.getResourceAsStream("standin/" + name + ".yml")) {
                host.load(new PluginDescriptionFile(yml), own, null, plugins);
            }
        }
        File[] jars = plugins.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                try (JarFile file = new JarFile(jar); InputStream yml = file.getInputStream(file.getEntry("plugin.yml"))) {
                    host.load(new PluginDescriptionFile(yml),
                            new URLClassLoader(new URL[] {jar.toURI().toURL()}, own), jar, plugins);
                }
            }
        }
        if (classpathPlugin) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            try (InputStream yml = loader.getResourceAsStream("plugin.yml")) {
                host.load(new PluginDescriptionFile(yml), loader, null, plugins);
            }
        }
        for (Plugin plugin : host.plugins) {
            server.print("[INFO] Loading " + plugin);
            plugin.onLoad();
        }
        for (Plugin plugin : host.plugins) {
            server.print("[INFO] Enabling " + plugin);
            server.getPluginManager().enablePlugin(plugin);
        }
        server.print("[INFO] Done. Worlds: world, world_nether. Type a line (see the README), or stop.");
        return host;
    }

    private void load(PluginDescriptionFile description, ClassLoader loader, File jar, File folder)
            throws ReflectiveOperationException {
        JavaPlugin plugin = JavaPluginLoader.load(description, loader, jar, new File(folder, description.getName()));
        server.getPluginManager().addPlugin(plugin);
        server.register(plugin);
        plugins.add(plugin);
    }

    public Server server() {
        return server;
    }

    public boolean running() {
        return running;
    }

    /** One server tick: the scheduler's tasks, then burning, freezing and potion effects wear off. */
    public void tick() {
        server.getScheduler().tick();
        for (World world : server.getWorlds()) {
            world.getEntities().forEach(Entity::tick);
        }
    }

    /** Stops the plug-ins, the last loaded first. */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            server.print("[INFO] Disabling " + plugins.get(i));
            server.getPluginManager().disablePlugin(plugins.get(i));
        }
        running = false;
        server.print("[INFO] Server stopped.");
    }

    /** Runs one typed line and gives back what the server printed meanwhile. */
    public List<String> run(String line) throws InterruptedException {
        int before = server.output().size();
        String text = line.trim();
        // A tab line keeps its trailing space: it asks for the options of the next, still empty word.
        if (line.endsWith(" ") && text.matches("(\\S+: )?tab .*")) text += " ";
        int colon = text.indexOf(": ");
        try {
            if (colon > 0 && !text.substring(0, colon).contains(" ")) {
                Player player = server.getPlayerExact(text.substring(0, colon));
                if (player == null) server.print("No player " + text.substring(0, colon) + " is online.");
                else act(player, text.substring(colon + 2).stripLeading());
            } else if (!text.isEmpty() && !text.startsWith("#")) {
                console(text.split(" +"), text);
            }
        } catch (RuntimeException broken) {
            server.print("Could not run '" + text + "': " + broken);
        }
        List<String> printed = server.output();
        return printed.subList(before, printed.size());
    }

    private void console(String[] words, String text) throws InterruptedException {
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "help" -> server.print(HELP);
            case "stop" -> stop();
            case "join" -> join(words[1]);
            case "quit" -> {
                Player player = server.getPlayerExact(words[1]);
                server.getPluginManager().callEvent(new PlayerQuitEvent(player, null));
                player.closeInventory();
                player.setOnline(false);
                server.print(player.getName() + " left the game");
            }
            case "op", "deop" -> {
                server.knownPlayer(words[1]).setOp(words[0].equals("op"));
                server.print(words[1] + (words[0].equals("op") ? " is now an operator" : " is no longer an operator"));
            }
            case "perm" -> {
                server.knownPlayer(words[1]).grant(words[2], words.length < 4 || Boolean.parseBoolean(words[3]));
                server.print(words[1] + ": " + words[2] + " = " + (words.length < 4 || Boolean.parseBoolean(words[3])));
            }
            case "spawn" -> spawn(words);
            case "wait" -> {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    tick();
                    Thread.sleep(50);
                }
            }
            case "show" -> show(entity(words[1]));
            case "tab" -> tab(server.getConsoleSender(), text.substring(4));
            default -> server.dispatchCommand(server.getConsoleSender(), text);
        }
    }

    private void join(String name) {
        Player player = server.knownPlayer(name);
        if (player == null) {
            player = new Player(name, server.getWorlds().get(0).getSpawnLocation());
            server.addPlayer(player);
        }
        player.revive();
        player.setOnline(true);
        server.print(name + " joined the game");
        server.getPluginManager().callEvent(new PlayerJoinEvent(player, null));
    }

    private void spawn(String[] words) {
        World world = server.getWorld(words.length > 5 ? words[5] : "world");
        Location at = words.length > 4
                ? new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]))
                : world.getSpawnLocation().add(3, 0, 0);
        LivingEntity mob = switch (words[1].toLowerCase(Locale.ROOT)) {
            case "villager" -> new Villager(at);
            case "armor_stand" -> new ArmorStand(at);
            default -> new Zombie(at);
        };
        server.print("Spawned " + mob + " at " + mob.getLocation());
    }

    /** A player by name or any entity by #id. */
    private Entity entity(String name) {
        if (name.startsWith("#")) {
            int id = Integer.parseInt(name.substring(1));
            for (World world : server.getWorlds()) {
                for (Entity entity : world.getEntities()) {
                    if (entity.getEntityId() == id) return entity;
                }
            }
            throw new IllegalArgumentException("no entity " + name);
        }
        Player player = server.knownPlayer(name);
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    private void act(Player player, String action) throws InterruptedException {
        if (action.startsWith("/")) {
            player.performCommand(action.substring(1));
            return;
        }
        String[] words = action.split(" +");
        boolean sneak = words[words.length - 1].equals("sneak");
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "tab" -> tab(player, action.substring(4));
            case "right-click" -> {
                player.setSneaking(sneak);
                if (!words[1].equals("air") && Material.matchMaterial(words[1]) == null) {
                    server.getPluginManager().callEvent(
                            new PlayerInteractEntityEvent(player, entity(words[1]), EquipmentSlot.HAND));
                } else {
                    Block block = words[1].equals("air") ? null
                            : new Block(Material.matchMaterial(words[1]));
                    ItemStack hand = player.getInventory().getItemInMainHand();
                    // The block face is passed as null, while the game always names the clicked
                    // face for a RIGHT_CLICK_BLOCK interaction.
                    PlayerInteractEvent event = new PlayerInteractEvent(player,
                            block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK, hand, block, null,
                            EquipmentSlot.HAND);
                    server.getPluginManager().callEvent(event);
                }
                player.setSneaking(false);
            }
            case "attack" -> {
                // Damage is 1 plus each ADD_NUMBER attack modifier on the held item; other
                // modifier operations, enchantments, potion effects, critical hits and the attack
                // cooldown are left out, though all of them count in the game.
                double damage = 1;
                ItemMeta meta = player.getInventory().getItemInMainHand().getItemMeta();
                if (meta != null && meta.getAttributeModifiers(Attribute.ATTACK_DAMAGE) != null) {
                    for (AttributeModifier modifier : meta.getAttributeModifiers(Attribute.ATTACK_DAMAGE)) {
                        if (modifier.getOperation() == AttributeModifier.Operation.ADD_NUMBER) {
                            damage += modifier.getAmount();
                        }
                    }
                }
                ((LivingEntity) entity(words[1])).damage(damage, player);
            }
            // The hit is always 3 damage, whatever the attacker is or holds.
            case "hurt-by" -> player.damage(3, entity(words[1]));
            case "shoot" -> shoot(player, (LivingEntity) entity(words[1]));
            case "hold" -> {
                int slot = Integer.parseInt(words[1]);
                PlayerItemHeldEvent event = new PlayerItemHeldEvent(player, player.getInventory().getHeldItemSlot(), slot);
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled()) player.getInventory().setHeldItemSlot(slot);
            }
            case "click" -> {
                ClickType type = words.length > 2 ? ClickType.valueOf(words[2].toUpperCase(Locale.ROOT).replace('-', '_'))
                        : ClickType.LEFT;
                // The slot type and the inventory action are null, which the game always sets, and
                // the typed number is used as the raw slot.
                InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), null,
                        Integer.parseInt(words[1]), type, null);
                server.getPluginManager().callEvent(event);
                server.print(player.getName() + " clicked slot " + words[1] + (event.isCancelled() ? " (cancelled)" : ""));
            }
            case "close" -> player.closeInventory();
            case "move" -> {
                Location to = player.getLocation().add(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                        Double.parseDouble(words[3]));
                move(player, new PlayerMoveEvent(player, player.getLocation(), to));
            }
            case "teleport" -> {
                World world = server.getWorld(words[1]);
                Location to = words.length > 4 ? new Location(world, Double.parseDouble(words[2]),
                        Double.parseDouble(words[3]), Double.parseDouble(words[4])) : world.getSpawnLocation();
                move(player, new PlayerTeleportEvent(player, player.getLocation(), to,
                        PlayerTeleportEvent.TeleportCause.COMMAND));
            }
            case "pearl" -> {
                EnderPearl pearl = new EnderPearl(player.getEyeLocation(), player);
                ProjectileLaunchEvent launch = new ProjectileLaunchEvent(pearl);
                server.getPluginManager().callEvent(launch);
                pearl.remove();
                if (launch.isCancelled()) {
                    server.print(player.getName() + "'s ender pearl was stopped");
                    return;
                }
                // The pearl never flies: once its launch goes through, the player moves straight
                // away 8 blocks along their level facing, and nothing about where a thrown pearl
                // would land is worked out.
                Vector ahead = player.getLocation().getDirection().setY(0).multiply(8);
                move(player, new PlayerTeleportEvent(player, player.getLocation(),
                        player.getLocation().add(ahead.getX(), 0, ahead.getZ()),
                        PlayerTeleportEvent.TeleportCause.ENDER_PEARL));
            }
            case "fall" -> {
                double damage = Double.parseDouble(words[1]) - 3;
                if (damage > 0 && !player.hurt(new EntityDamageEvent(player, EntityDamageEvent.DamageCause.FALL,
                        damage), null)) {
                    server.print(player.getName() + " fell without damage");
                }
            }
            case "face" -> {
                Entity target = entity(words[1]);
                Vector to = target.getLocation().add(0, target.getHeight() / 2, 0).toVector()
                        .subtract(player.getEyeLocation().toVector());
                player.teleport(player.getLocation().setDirection(to));
                server.print(player.getName() + " now faces " + target + ": " + player.getLocation());
            }
            default -> server.print("Unknown action: " + action + "\n" + HELP);
        }
    }

    private void move(Player player, PlayerMoveEvent event) {
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            server.print(player.getName() + " could not move");
        } else {
            player.teleport(event.getTo());
            server.print(player.getName() + " is at " + player.getLocation());
        }
    }

    /** A bow shot that hits the target: the shoot and launch events, then the arrow's damage. */
    private void shoot(Player player, LivingEntity target) {
        ItemStack bow = player.getInventory().getItemInMainHand();
        if (bow.getType() != Material.BOW && bow.getType() != Material.CROSSBOW) {
            server.print(player.getName() + " holds no bow");
            return;
        }
        Arrow arrow = new Arrow(player.getEyeLocation(), player);
        // The consumable is a new arrow stack, so no arrow is needed in or taken from the
        // inventory, unlike a real bow shot; the force is always 1, as for a full draw.
        EntityShootBowEvent shot = new EntityShootBowEvent(player, bow, new ItemStack(Material.ARROW), arrow,
                EquipmentSlot.HAND, 1, true);
        server.getPluginManager().callEvent(shot);
        ProjectileLaunchEvent launch = new ProjectileLaunchEvent(arrow);
        if (!shot.isCancelled()) server.getPluginManager().callEvent(launch);
        if (!shot.isCancelled() && !launch.isCancelled()) {
            DamageSource source = DamageSource.builder(DamageType.ARROW).withCausingEntity(player)
                    .withDirectEntity(arrow).build();
            // The hit always does 6, where real arrow damage depends on the arrow's speed, a
            // critical shot and the Power enchantment.
            target.hurt(new EntityDamageByEntityEvent(arrow, target, EntityDamageEvent.DamageCause.PROJECTILE,
                    source, 6), arrow);
        }
        arrow.remove();
    }

    private void tab(CommandSender sender, String line) {
        String[] parts = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        PluginCommand command = server.getPluginCommand(parts[0]);
        // A command without a tab completer gives no options here; Bukkit would then suggest the
        // names of online players.
        List<String> options = command == null || command.getTabCompleter() == null ? List.of()
                : command.getTabCompleter().onTabComplete(sender, command, parts[0],
                        Arrays.copyOfRange(parts, 1, parts.length));
        server.print("[" + sender.getName() + " tab] " + options);
    }

    private void show(Entity entity) {
        StringBuilder text = new StringBuilder(entity.toString());
        if (entity instanceof LivingEntity living) {
            text.append(": health ").append(living.getHealth()).append('/')
                    .append(living.getAttribute(Attribute.MAX_HEALTH).getValue())
                    .append(", absorption ").append(living.getAbsorptionAmount())
                    .append(", effects ").append(living.getActivePotionEffects())
                    .append(living.isDead() ? ", dead" : "");
        }
        text.append(", fire ").append(entity.getFireTicks()).append(", freeze ").append(entity.getFreezeTicks())
                .append(", velocity ").append(entity.getVelocity()).append(", at ").append(entity.getLocation());
        if (entity instanceof Player player) {
            Inventory top = player.getOpenInventory().getTopInventory();
            text.append("\n  held slot ").append(player.getInventory().getHeldItemSlot())
                    .append(top == player.getInventory() ? "" : ", menu '" + top.getTitle() + "'");
            for (int slot = 0; slot < top.getSize(); slot++) {
                if (top.getItem(slot) != null) text.append("\n  ").append(slot).append(": ").append(top.getItem(slot));
            }
        }
        server.print(text.toString());
    }
}
