/*
 * Decides whether an ability may act at a place and whether other plugins let the wielder hurt a
 * victim. load() copies the protection section into volatile fields, lower-casing world and region
 * names. blocked() then checks the bypass permission, blocked worlds, the spawn radius and
 * WorldGuard in that order, stopping at the first match. WorldGuard is reached only by reflection,
 * through the static flag set by registerFlag() and the wgBroken switch, which turns the check off
 * after a failure until the next load(). othersAllow() fires a zero-damage probe event and marks
 * the thread through PROBING while it runs.
 */
package net.beltaza.customweapons;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Where an ability may act: blocked worlds, a radius around the world spawn, WorldGuard regions by name or by flag,
 * and optionally other plugins, asked through a probe damage event. The bypass permission skips all of it.
 */
final class Protection {

    /** The WorldGuard flag: registered with default allow, so a region sets it to deny a place to abilities. */
    static final String FLAG_NAME = "sk-weapon-abilities";

    /**
     * Typed as Object because WorldGuard's classes are only reached by reflection; null keeps the
     * flag check off. It is static, so registerFlag sets it for every instance.
     */
    private static volatile Object flag;

    /** True on this thread while the probe damage event is being called. */
    static final ThreadLocal<Boolean> PROBING = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /** Registers the WorldGuard state flag, or takes over one already registered under that name. */
    static void registerFlag(Logger log) {
        // Without WorldGuard installed nothing is registered and flag stays null.
        if (Bukkit.getPluginManager().getPlugin("WorldGuard") == null) return;
        try {
            Class<?> worldGuard = Class.forName("com.sk89q.worldguard.WorldGuard");
            Object guard = worldGuard.getMethod("getInstance").invoke(null);
            Object registry = guard.getClass().getMethod("getFlagRegistry").invoke(guard);
            Class<?> stateFlag = Class.forName("com.sk89q.worldguard.protection.flags.StateFlag");
            Class<?> flagBase = Class.forName("com.sk89q.worldguard.protection.flags.Flag");
            // The second argument is the flag's default state, true, so places allow abilities
            // unless a region sets deny.
            Object created = stateFlag.getConstructor(String.class, boolean.class).newInstance(FLAG_NAME, true);
            try {
                // A refused registration, such as a name already taken, arrives wrapped in
                // InvocationTargetException.
                registry.getClass().getMethod("register", flagBase).invoke(registry, created);
                flag = created;
                log.info("WorldGuard flag '" + FLAG_NAME + "' registered (default allow).");
            } catch (InvocationTargetException already) {
                // Registration refused: use the flag of that name if it is a state flag.
                Object existing = registry.getClass().getMethod("get", String.class).invoke(registry, FLAG_NAME);
                // Only a state flag can be passed to testState in worldGuardDenies; anything else
                // leaves flag null.
                if (stateFlag.isInstance(existing)) {
                    flag = existing;
                    log.info("WorldGuard flag '" + FLAG_NAME + "' was already registered - using it.");
                } else {
                    log.warning("WorldGuard has a flag '" + FLAG_NAME + "' of another kind - the flag check is off, "
                            + "region names in settings.yml still work.");
                }
            }
        } catch (Throwable t) {
            // Throwable also covers missing classes and linkage errors; flag stays null, so only
            // region names are checked.
            log.warning("Could not register the WorldGuard flag '" + FLAG_NAME + "': " + t
                    + " - the flag check is off, region names in settings.yml still work.");
        }
    }

    private volatile Set<String> blockedWorlds = Set.of();
    private volatile double spawnRadius;
    private volatile Set<String> spawnWorlds = Set.of();
    private volatile boolean useFlag = true;
    private volatile List<String> regions = List.of();
    private volatile boolean respectOthers = true;
    private volatile boolean checkTargets = true;
    /** Set when a WorldGuard call fails; cleared by load(). */
    private volatile boolean wgBroken;

    private final WeaponsPlugin plugin;

    Protection(WeaponsPlugin plugin) {
        this.plugin = plugin;
    }

    /** Re-reads the protection settings; a missing section gives the defaults. */
    void load(ConfigurationSection s) {
        // An empty MemoryConfiguration makes every getter below return its default.
        ConfigurationSection sec = s == null ? new MemoryConfiguration() : s;
        blockedWorlds = lower(sec.getStringList("blocked-worlds"));
        // A negative radius becomes 0, which turns the spawn check off.
        spawnRadius = Math.max(0, sec.getDouble("spawn-protection.radius", 0));
        spawnWorlds = lower(sec.getStringList("spawn-protection.worlds"));
        useFlag = sec.getBoolean("worldguard.flag", true);
        List<String> names = new ArrayList<>();
        for (String name : sec.getStringList("worldguard.regions")) {
            // Region names are lower-cased to match the lower-cased region ids in
            // worldGuardDenies.
            if (name != null && !name.isBlank()) names.add(name.trim().toLowerCase(Locale.ROOT));
        }
        regions = List.copyOf(names);
        respectOthers = sec.getBoolean("respect-other-plugins", true);
        checkTargets = sec.getBoolean("protect-targets", true);
        // Clearing this lets a reload retry WorldGuard after an earlier failure.
        wgBroken = false;
    }

    private static Set<String> lower(List<String> raw) {
        Set<String> out = new HashSet<>();
        for (String name : raw) {
            if (name != null && !name.isBlank()) out.add(name.trim().toLowerCase(Locale.ROOT));
        }
        // Trimmed, lower-cased and made immutable; blockedPlace compares the world name
        // lower-cased to match.
        return Set.copyOf(out);
    }

    /** A one-line summary of the protection settings. */
    String describe() {
        // Checks for WorldGuard at the moment of describing, not at load time.
        boolean wg = Bukkit.getPluginManager().getPlugin("WorldGuard") != null;
        return "protection: " + blockedWorlds.size() + " blocked world(s)"
                + (spawnRadius > 0 ? ", spawn radius " + (int) spawnRadius : "")
                + (wg ? ", WorldGuard flag " + (flag != null && useFlag ? "on" : "off") + ", " + regions.size() + " region name(s)"
                : (!regions.isEmpty() ? ", " + regions.size() + " region name(s) but no WorldGuard" : ""))
                + (respectOthers ? ", other plugins asked" : "");
    }

    /** Whether our own rules block abilities for this player at this place; the bypass permission skips them. */
    boolean blocked(Player player, Location location) {
        // The bypass is checked before any place rule, so it also skips WorldGuard.
        if (player != null && player.hasPermission("skcustomweapons.bypass.protection")) return false;
        return blockedPlace(player, location);
    }

    /** Same as {@link #blocked}, but only while protect-targets is on. */
    boolean blockedTarget(Player player, Location location) {
        // With protect-targets off, target locations are never blocked, while the wielder's own
        // place still is.
        if (!checkTargets) return false;
        return blocked(player, location);
    }

    /** Blocked worlds, the spawn radius, then WorldGuard. */
    private boolean blockedPlace(Player player, Location location) {
        // A location with no world is never blocked.
        if (location == null || location.getWorld() == null) return false;
        World world = location.getWorld();
        String worldName = world.getName().toLowerCase(Locale.ROOT);
        if (blockedWorlds.contains(worldName)) return true;
        // An empty spawn world list means the radius applies in every world.
        if (spawnRadius > 0 && (spawnWorlds.isEmpty() || spawnWorlds.contains(worldName))) {
            Location spawn = world.getSpawnLocation();
            double dx = spawn.getX() - location.getX();
            double dz = spawn.getZ() - location.getZ();
            // Horizontal squared distance, height ignored: radius 16, spawn (0,0), point (10,12)
            // gives 100+144=244 ≤ 256, blocked; point (12,12) gives 288, not blocked.
            if (dx * dx + dz * dz <= spawnRadius * spawnRadius) return true;
        }
        return worldGuardDenies(player, location);
    }

    /**
     * Whether the other plugins let the wielder hurt this entity, asked with a zero-damage probe event. True when
     * asking is off, for no or the wielder's own entity, and with the bypass permission.
     */
    boolean othersAllow(Player wielder, LivingEntity victim) {
        // Only a victim other than the wielder triggers a probe; self and null always pass.
        if (!respectOthers || victim == null || victim.equals(wielder)) return true;
        if (wielder != null && wielder.hasPermission("skcustomweapons.bypass.protection")) return true;
        // Other listeners on this thread can read PROBING to tell this probe from a real attack.
        PROBING.set(Boolean.TRUE);
        try {
            EntityDamageByEntityEvent probe = probe(wielder, victim);
            Bukkit.getPluginManager().callEvent(probe);
            // Any listener cancelling the probe counts as a refusal.
            return !probe.isCancelled();
        } catch (RuntimeException | LinkageError e) {
            plugin.debugOnce("probe", "Protection probe failed, ignoring it: " + e);
            return true; // a broken probe must never take an ability down for good
        } finally {
            // Reset in finally, so an exception from a listener cannot leave later real events
            // marked as probes.
            PROBING.set(Boolean.FALSE);
        }
    }

    /** The probe event, built with a PLAYER_ATTACK damage source, or through the older constructor where that fails. */
    private static EntityDamageByEntityEvent probe(Player wielder, LivingEntity victim) {
        try {
            // PLAYER_ATTACK, with the wielder as both causing and direct entity, and 0 damage.
            DamageSource source = DamageSource.builder(DamageType.PLAYER_ATTACK)
                    .withCausingEntity(wielder).withDirectEntity(wielder).build();
            return new EntityDamageByEntityEvent(wielder, victim, EntityDamageEvent.DamageCause.ENTITY_ATTACK, source, 0);
        } catch (RuntimeException | LinkageError e) {
            try { // pre-DamageSource eras
                return EntityDamageByEntityEvent.class
                        .getConstructor(Entity.class, Entity.class, EntityDamageEvent.DamageCause.class, double.class)
                        .newInstance(wielder, victim, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 0d);
            } catch (ReflectiveOperationException reflective) {
                // When the reflective constructor is also missing, the first failure is rethrown,
                // and othersAllow turns it into an allow.
                throw e;
            }
        }
    }

    /** True when a consulted region denies abilities here. Reflection so an install without WorldGuard never loads it. */
    private boolean worldGuardDenies(Player player, Location location) {
        // Returns false at once when WorldGuard already failed, or when neither a usable flag nor
        // any region name is configured.
        if (wgBroken || (!useFlag || flag == null) && regions.isEmpty()) return false;
        if (Bukkit.getPluginManager().getPlugin("WorldGuard") == null) return false;
        try {
            // The chain is
            // WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery(), with the
            // location converted through WorldEdit's BukkitAdapter; each call goes by name because
            // these types are not compiled in.
            Class<?> worldGuard = Class.forName("com.sk89q.worldguard.WorldGuard");
            Object guard = worldGuard.getMethod("getInstance").invoke(null);
            Object platform = guard.getClass().getMethod("getPlatform").invoke(guard);
            Object container = platform.getClass().getMethod("getRegionContainer").invoke(platform);
            Object query = container.getClass().getMethod("createQuery").invoke(container);
            Object wrapped = Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter")
                    .getMethod("adapt", Location.class).invoke(null, location);
            Class<?> weLocation = Class.forName("com.sk89q.worldedit.util.Location");

            // Region names are checked before the flag, so a matching region id denies even where
            // the flag allows.
            if (!regions.isEmpty()) {
                Object set = query.getClass().getMethod("getApplicableRegions", weLocation).invoke(query, wrapped);
                for (Object region : (Iterable<?>) set.getClass().getMethod("getRegions").invoke(set)) {
                    Object id = region.getClass().getMethod("getId").invoke(region);
                    if (regions.contains(String.valueOf(id).toLowerCase(Locale.ROOT))) return true;
                }
            }
            if (!useFlag || flag == null) return false;

            Class<?> associable = Class.forName("com.sk89q.worldguard.protection.association.RegionAssociable");
            Class<?> stateFlag = Class.forName("com.sk89q.worldguard.protection.flags.StateFlag");
            // With no player, testState gets a null subject, so the query is made for no member.
            Object subject = null;
            if (player != null) {
                Class<?> pluginClass = Class.forName("com.sk89q.worldguard.bukkit.WorldGuardPlugin");
                Object wgPlugin = pluginClass.getMethod("inst").invoke(null);
                subject = pluginClass.getMethod("wrapPlayer", Player.class).invoke(wgPlugin, player);
            }
            // testState takes its flags as varargs, so reflection must pass a real StateFlag[] of
            // length one.
            Object flags = Array.newInstance(stateFlag, 1);
            Array.set(flags, 0, flag);
            Object state = query.getClass().getMethod("testState", weLocation, associable, flags.getClass())
                    .invoke(query, wrapped, subject, flags);
            // Only an explicit false denies; with the flag defaulting to allow, that means a
            // region set it to deny.
            return Boolean.FALSE.equals(state);
        } catch (Throwable t) {
            // One failure disables the WorldGuard check for every later call until load() clears
            // wgBroken.
            wgBroken = true;
            plugin.getLogger().warning("Could not ask WorldGuard about abilities (" + t + ") - the WorldGuard check is off until /weapons reload.");
            return false;
        }
    }
}
