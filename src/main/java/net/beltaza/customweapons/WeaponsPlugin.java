/*
 * Starts the plugin and holds its shared state. start builds the helper objects, reads the
 * settings, seeds and parses weapons.yml into an unmodifiable list and id map, loads the shop,
 * then registers listeners and commands and starts the HUD. The order matters: protection must
 * exist before applySettings calls protection.load, and weapons must be loaded before loadShop
 * hands them to the shop. reload repeats only the loadable steps after closing this plugin's
 * menus, so commands, listeners, cooldowns and the helper objects stay the same instances. Values
 * read from other threads sit in volatile fields or concurrent maps, and forgetNotices keeps the
 * per-player maps from growing.
 */
package net.beltaza.customweapons;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.beltaza.customweapons.lib.config.ConfigFile;
import net.beltaza.customweapons.lib.gui.Menu;
import net.beltaza.customweapons.lib.gui.MenuListener;
import net.beltaza.customweapons.lib.gui.Menus;
import net.beltaza.customweapons.lib.item.Items;
import net.beltaza.customweapons.lib.sound.Sounds;
import net.beltaza.customweapons.lib.text.Text;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Entry point. Everything is loaded from files: you add abilities in
 * {@code weapons.yml}, not here. The plugin ships sample weapons so they
 * exist from the first start; if the file is deleted it is recreated the
 * same way.
 */
public final class WeaponsPlugin extends WeaponsBase {

    /**
     * Used both as the file name in the data folder and as the last part of the jar resource path
     * in seed.
     */
    private static final String WEAPONS_FILE = "weapons.yml";

    private ConfigFile weaponsFile;
    private MenuFile menuFile;
    private MenuFile shopMenuFile;
    private WeaponShop shop;

    /**
     * Replaced in a single reference assignment and then only read, never
     * edited in place, so no reader can observe a half-built registry.
     */
    private volatile List<Weapon> weapons = List.of();
    /** Published as one reference swap, so a reader never meets a part rebuild. */
    private volatile Map<String, Weapon> byId = Map.of();
    private WeaponTags tags;
    private AbilityEngine engine;
    /**
     * Final and created with the plugin, so running cooldowns survive a reload.
     */
    private final Cooldowns cooldowns = new Cooldowns();
    private Freezes freezes;
    private Protection protection;
    private Attributes attributes;
    private Hud hud;
    private TimeText time;
    private Sounds sounds;
    /** Settings copied from the config; volatile because other threads read them. */
    private volatile boolean refreshItems = true;
    private volatile boolean hudEnabled = true;
    private volatile boolean hudShowsReady = true;
    /**
     * Milliseconds, derived in applySettings from hud.quiet-after-message seconds: the default 1.5
     * becomes 1500.
     */
    private volatile long noticeQuietMillis = 1500;
    /**
     * When each player last got a state message. The action bar is not
     * allowed to overwrite a state message that has only just been set.
     */
    private final Map<UUID, Long> lastNotice = new ConcurrentHashMap<>();
    /** Keys that {@link #debugOnce} has already logged. */
    private final Set<String> saidOnce = ConcurrentHashMap.newKeySet();
    /**
     * Kept only in memory; reload does not reset it.
     */
    private final AtomicLong uses = new AtomicLong();

    /** Registers the protection flag before the plugin is enabled. */
    @Override
    protected void early() {
        Protection.registerFlag(getLogger());
    }

    @Override
    protected void start() {
        // The constructors run first because applySettings calls protection.load, which would
        // throw on a null field.
        tags = new WeaponTags(this);
        attributes = new Attributes(this);
        protection = new Protection(this);
        freezes = new Freezes(this);
        engine = new AbilityEngine(this);
        hud = new Hud(this);

        // Settings come before the menus and weapons so sounds is set by the time
        // MenuListener.useSounds reads it.
        applySettings();
        menuFile = new MenuFile(this, "menu-weapons.yml");
        loadWeapons();
        shop = new WeaponShop(this);
        loadShop();

        MenuListener.useSounds(this, sounds);
        getServer().getPluginManager().registerEvents(new MenuListener(this), this);
        getServer().getPluginManager().registerEvents(new WeaponListener(this), this);
        getServer().getPluginManager().registerEvents(freezes, this);

        // Registers the handles and complains by name when one of the commands
        // is missing from plugin.yml or belongs to another plugin.
        WeaponsCommand command = new WeaponsCommand(this);
        // One WeaponsCommand instance serves as executor and tab completer for all three labels.
        for (String name : List.of("weapons", "cooldown", "weaponshop")) {
            PluginCommand handle = getCommand(name);
            if (handle == null) {
                getLogger().warning("Command /" + name + " is missing from plugin.yml.");
                continue;
            }
            handle.setExecutor(command);
            handle.setTabCompleter(command);
            if (!owns(handle)) {
                getLogger().warning("/" + name + " belongs to " + handle.getPlugin().getName()
                        + " - use /skcustomweapons:" + name + " or remove the other one.");
            }
        }

        // The hook is only tried when PlaceholderAPI is installed; a false return just skips the
        // log line.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            if (WeaponsPlaceholders.register(this)) {
                getLogger().info("PlaceholderAPI hooked: %skcustomweapons_...% is available.");
            }
        }

        // The interval is in server ticks, defaulting to 10 ticks, half a second at the normal 20
        // ticks per second.
        hud.start(config().yaml().getLong("hud.interval-ticks", 10));

        getLogger().info("SKCustomWeapons ready - " + weapons.size() + " weapon(s), "
                + abilityCount() + " abilities; " + protection.describe() + ".");
    }

    @Override
    protected void stop() {
        // hud can still be null here if start failed before it was built.
        if (hud != null) {
            hud.stop();
        }
        try {
            // Any runtime failure is caught so shutdown carries on; it is logged only at fine
            // level.
            Menus.closeAll(this, holder -> holder instanceof Menu menu
                    && menu.isOwnedBy(this));
        } catch (RuntimeException e) {
            getLogger().fine("Menus not closed on shutdown: " + e);
        }
    }

    /** Settings that can be changed at runtime - everything except the commands. */
    private void applySettings() {
        YamlConfiguration yaml = config().yaml();
        // TimeText and Sounds are rebuilt as new objects on every call, so a reload replaces them
        // instead of editing them.
        time = new TimeText(yaml.getConfigurationSection("time"));
        sounds = new Sounds(yaml.getConfigurationSection("sounds"));
        protection.load(yaml.getConfigurationSection("protection"));
        refreshItems = yaml.getBoolean("items.refresh-old-copies", true);
        hudEnabled = yaml.getBoolean("hud.enabled", true);
        hudShowsReady = yaml.getBoolean("hud.show-ready", true);
        // Example: 1.5 seconds gives 1500 ms. Negative values clamp to 0, which turns the quiet
        // phase off, because the elapsed time is never below 0.
        noticeQuietMillis = Math.max(0, (long) (yaml.getDouble("hud.quiet-after-message", 1.5) * 1000));
    }

    /**
     * Builds the complete weapon registry in a fresh list and publishes it in a
     * single assignment (see {@link #weapons}). Entries that fail to load are
     * skipped.
     */
    private void loadWeapons() {
        // Seeding runs first, so a deleted file is recreated before it is read.
        seed();
        weaponsFile = ConfigFile.shared(this, WEAPONS_FILE).load(false);
        ConfigurationSection section = weaponsFile.yaml().getConfigurationSection("weapons");
        List<Weapon> loaded = new ArrayList<>();
        Map<String, Weapon> byKey = new LinkedHashMap<>();
        if (section == null) {
            getLogger().warning("weapons.yml has no `weapons:` section - there are no weapons."
                    + " Delete the file and restart to get the samples back.");
        } else {
            // Keys are lowercased, so "Sword" and "sword" both enter the list but only the later
            // one stays in the id map.
            for (String key : section.getKeys(false)) {
                ConfigurationSection entry = section.getConfigurationSection(key);
                // An entry written as a plain value instead of a section is skipped without a
                // warning.
                if (entry == null) {
                    continue;
                }
                String id = key.toLowerCase(Locale.ROOT);
                // A null result means the entry could not be built; it is left out of both
                // collections.
                Weapon weapon = Weapon.load(entry, id, getLogger());
                if (weapon != null) {
                    loaded.add(weapon);
                    byKey.put(id, weapon);
                }
            }
        }
        // The list keeps the order of weapons.yml. Map.copyOf does not keep the LinkedHashMap
        // order, so ordered output must come from the list.
        weapons = List.copyOf(loaded);
        // One reference swap: a thread reading byId mid-reload sees either the
        // old map or the new one, never a half-filled map.
        byId = Map.copyOf(byKey);
    }

    /**
     * weapons.yml is created from the matching language folder on first start -
     * afterwards the file belongs solely to the server owner: the language
     * setting in settings.yml no longer touches it. If anything goes wrong the
     * plugin carries on without any weapons instead of crashing.
     */
    private void seed() {
        File file = new File(getDataFolder(), WEAPONS_FILE);
        // An existing file is never touched, so edits by the server owner survive every restart
        // and reload.
        if (file.isFile()) {
            return;
        }
        String path = "content/" + ConfigFile.language(this) + "/" + WEAPONS_FILE;
        // Example: with language DE the path is content/DE/weapons.yml; if the jar lacks it, the
        // EN copy is used.
        if (getClass().getClassLoader().getResource(path) == null) {
            path = "content/EN/" + WEAPONS_FILE;
        }
        // The check above opens no stream; getResource opens one for the copy, and
        // try-with-resources closes it.
        try (InputStream source = getResource(path)) {
            if (source == null) {
                getLogger().warning("No sample weapons.yml in the jar - starting without weapons.");
                return;
            }
            // The mkdirs result is ignored; a failure shows up as an IOException from the copy and
            // is logged below.
            getDataFolder().mkdirs();
            Files.copy(source, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            getLogger().info("Created " + WEAPONS_FILE + " from " + path
                    + ". It is yours now: it stays as it is when you change the language in settings.yml.");
        } catch (IOException e) {
            getLogger().warning("Could not create weapons.yml: " + e);
        }
    }

    /** Reloads config and weapons. */
    int reload() {
        // Open menus of this plugin are closed before their data is replaced.
        Menus.closeAll(this, holder -> holder instanceof Menu menu
                && menu.isOwnedBy(this));
        // Menus are closed first because they read menuFile and shop, which are replaced below.
        config().load(true);
        applySettings();
        menuFile = new MenuFile(this, "menu-weapons.yml");
        loadWeapons();
        loadShop();
        // the menu sounds follow the new settings too
        MenuListener.useSounds(this, sounds);
        // Restarted so a changed hud.interval-ticks takes effect.
        hud.start(config().yaml().getLong("hud.interval-ticks", 10));
        // a reload should be able to make its warnings heard again
        saidOnce.clear();
        // Counts only entries that loaded; skipped entries are not included.
        return weapons.size();
    }

    /** The shop menu file and section can be changed at runtime too. */
    private void loadShop() {
        shopMenuFile = new MenuFile(this, "menu-weaponshop.yml");
        // Gets the freshly published weapons list, so it must run after loadWeapons.
        shop.load(config().yaml().getConfigurationSection("shop"), weapons);
    }

    private int abilityCount() {
        int n = 0;
        for (Weapon weapon : weapons) {
            // Sums the abilities of the loaded weapons only.
            n += weapon.abilities.size();
        }
        return n;
    }

    List<Weapon> weapons() {
        return weapons;
    }

    Weapon weapon(String id) {
        // Lowercases with Locale.ROOT just like loadWeapons, so lookups ignore case; a null id
        // gives null instead of throwing.
        return id == null ? null : byId.get(id.toLowerCase(Locale.ROOT));
    }

    WeaponTags tags() {
        return tags;
    }

    AbilityEngine engine() {
        return engine;
    }

    Cooldowns cooldowns() {
        return cooldowns;
    }

    Freezes freezes() {
        return freezes;
    }

    Protection protection() {
        return protection;
    }

    Attributes attributes() {
        return attributes;
    }

    TimeText time() {
        return time;
    }

    MenuFile menuFile() {
        return menuFile;
    }

    MenuFile shopMenuFile() {
        return shopMenuFile;
    }

    WeaponShop shop() {
        return shop;
    }

    boolean refreshItems() {
        return refreshItems;
    }

    boolean hudEnabled() {
        return hudEnabled;
    }

    boolean hudShowsReady() {
        return hudShowsReady;
    }

    /** Counts one used ability - no record of who or what, just the number. */
    void countUse() {
        uses.incrementAndGet();
    }

    long uses() {
        return uses.get();
    }

    /** Whether the player is allowed to use the ability - permission plus its own requirement. */
    boolean mayUse(Player player, Weapon weapon, Ability ability) {
        // All three checks must pass. A null or blank weapon or ability permission adds no
        // requirement, so a player with only skcustomweapons.use may use such an ability.
        if (!player.hasPermission("skcustomweapons.use")) {
            return false;
        }
        if (weapon.permission != null && !weapon.permission.isBlank()
                && !player.hasPermission(weapon.permission)) {
            return false;
        }
        return ability.permission == null || ability.permission.isBlank()
                || player.hasPermission(ability.permission);
    }

    /** The weapon name without colour codes, or the id if it has none. */
    String plainName(Weapon weapon) {
        // The empty default covers a missing name, and the null check covers an explicit null
        // value. A name made only of colour codes strips to empty and falls back to the id.
        String name = weapon.section.getString("name", "");
        name = name == null ? "" : Text.strip(name).trim();
        return name.isEmpty() ? weapon.id : name;
    }

    void openMenu(Player player) {
        new WeaponsMenu(this, player, 0).open();
        playSound(player, "menu-open");
    }

    void openShop(Player player) {
        // Players with skcustomweapons.reload get the -admin variant of the message key.
        if (!shop.enabled()) {
            message(player, player.hasPermission("skcustomweapons.reload")
                    ? "shop-disabled-admin" : "shop-disabled");
            playSound(player, "denied");
            return;
        }
        if (shop.visibleFor(player).isEmpty()) {
            message(player, player.hasPermission("skcustomweapons.reload")
                    ? "shop-empty-admin" : "shop-empty");
            playSound(player, "denied");
            return;
        }
        new WeaponShopMenu(this, player, 0).open();
        playSound(player, "menu-open");
    }

    /** Hands over ready-tagged weapons and tells both sides. */
    void give(CommandSender sender, Player player, Weapon weapon, int amount) {
        int given = 0;
        // Stops at the first null build: items already handed out stay given, and neither side
        // gets the received or given message. An amount of 0 skips the loop and still reports 0.
        for (int i = 0; i < amount; i++) {
            ItemStack item = weapon.build(this);
            if (item == null) {
                message(sender, "weapon-broken", Map.of("weapon", weapon.id));
                return;
            }
            Items.give(player, item);
            given++;
        }
        Map<String, String> values = Map.of(
                "weapon", plainName(weapon), "amount", String.valueOf(given), "player", player.getName());
        playSound(player, "given");
        message(player, "received", values);
        // Giving to yourself sends only the received message, not both.
        if (!player.equals(sender)) {
            message(sender, "given", values);
        }
    }

    /**
     * Rebuilds all weapons in this inventory that have not been refreshed yet.
     *
     * @return the number of weapons that have been touched
     */
    int refreshInventory(Player player) {
        int changed = 0;
        // Each stack that refresh changes is written back to its slot by index, and only those
        // count.
        ItemStack[] contents = player.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            Weapon weapon = tags.weapon(item);
            if (weapon != null && tags.refresh(item, weapon)) {
                player.getInventory().setItem(i, item);
                changed++;
            }
        }
        return changed;
    }

    /** Weapon info with each ability's trigger, chance, cooldown and state. */
    void describe(CommandSender sender, Weapon weapon) {
        message(sender, "info-header", Map.of("weapon", plainName(weapon),
                "id", weapon.id, "count", String.valueOf(weapon.abilities.size())));
        // now is read once so every ability line uses the same reference time.
        long now = System.currentTimeMillis();
        for (Ability ability : weapon.abilities) {
            Map<String, String> values = new HashMap<>();
            values.put("ability", ability.name);
            // An enum constant such as FOO_BAR becomes the message key trigger.foo-bar.
            values.put("trigger", line("trigger." + ability.trigger.name()
                    .toLowerCase(Locale.ROOT).replace('_', '-'), Map.of()));
            values.put("chance", Weapon.trim(ability.chance));
            values.put("cooldown", time.format(ability.cooldownSeconds()));
            // Non-player senders have no cooldowns, so the state always shows as ready for them.
            long left = sender instanceof Player player
                    ? cooldowns.left(player.getUniqueId(), ability.key, now) : 0;
            values.put("state", left > 0 ? time.formatMillis(left) : time.ready());
            // A chance below 100 picks the line variant that shows the chance.
            message(sender, ability.chance < 100 ? "info-line-chance" : "info-line", values);
        }
    }

    /**
     * The same message twice on one player within this time (ms) is not sent
     * again.
     */
    private static final long SAME_NOTICE_MS = 250;

    /**
     * Keyed "uuid|messageKey", holding the time of the last attempt, whether sent or suppressed.
     */
    private final Map<String, Long> lastSame = new ConcurrentHashMap<>();

    /**
     * State message, deduplicated, that starts the HUD quiet phase once it
     * has been delivered.
     */
    void notice(Player player, String key, Map<String, String> values) {
        if (player == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Dedupe key is player AND message: different notices in the same
        // tick must all come through.
        String dedupe = player.getUniqueId() + "|" + key;
        // The stamp is stored before the check, so suppressed attempts also refresh it. Example:
        // sent at 0 ms, tried at 200 ms (suppressed, stamp 200), tried at 400 ms: 400 - 200 = 200
        // < 250, suppressed again. A notice repeated every 200 ms stays silent.
        Long last = lastSame.put(dedupe, now);
        if (last != null && now - last < SAME_NOTICE_MS) {
            return;
        }
        // The quiet phase is only set once the notice was really delivered.
        if (message(player, key, values)) {
            lastNotice.put(player.getUniqueId(), now);
        }
    }

    /** Whether the player just got a state message and the action bar would cover it up. */
    boolean recentlyNoticed(UUID playerId) {
        Long last = lastNotice.get(playerId);
        // Example with the default 1500 ms: a notice at t makes this true at t + 1000 and false at
        // t + 1600.
        return last != null && System.currentTimeMillis() - last < noticeQuietMillis;
    }

    /**
     * Drops the per-player state of a departed player - both the action-bar
     * quiet phase and the message dedupe - so these maps do not keep growing.
     */
    void forgetNotices(UUID playerId) {
        lastNotice.remove(playerId);
        // Keyed "uuid|key", so every entry of this player shares the prefix.
        String prefix = playerId + "|";
        // removeIf scans every entry, so the cost grows with the number of entries of all players.
        lastSame.keySet().removeIf(key -> key.startsWith(prefix));
    }

    /** The "no permission" reaction of a command. */
    void denied(CommandSender sender) {
        message(sender, "no-permission");
        if (sender instanceof Player player) {
            playSound(player, "denied");
        }
    }

    void playSound(Player player, String key) {
        // sounds is null until applySettings first runs, for example when start failed early.
        if (sounds != null) {
            sounds.play(player, key);
        }
    }

    /**
     * Logs exactly once per key - for warnings that must not drown the log
     * when they occur every second.
     */
    void debugOnce(String key, String message) {
        // Set.add returns false for a key already present, so only the first call logs; reload
        // clears the set.
        if (saidOnce.add(key)) {
            getLogger().warning(message);
        }
    }
}
