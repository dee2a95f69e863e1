/*
 * Decides whether a player's ability may fire, finds what it acts on, and applies its effects.
 * fire checks permission, region protection, the cooldown, the hit target's kind and the chance
 * roll in that order, then resolves targets through targets() and its look, last-hit and nearby
 * searches. It claims the cooldown only once the cast is sure to go ahead. Self effects run
 * inline, while each target's effects are handed to runAt and run later in hitTarget. Two
 * per-player maps are shared across calls: lastHit, filled by rememberHit for the LAST_HIT aim,
 * and fallSafe, set by safeFall and read by fallProtected; forget clears both.
 */
package net.beltaza.customweapons;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.DoubleSupplier;

import net.beltaza.customweapons.lib.platform.Scheduler;
import net.beltaza.customweapons.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Runs an ability: cooldown and permission and target checks, the target search (looked at,
 * recently hit, or nearby), each effect, and the fall protection a Launch or Dash leaves behind.
 */
final class AbilityEngine {

    /** Set while an ability deals damage, so listeners can tell that damage apart. */
    static final ThreadLocal<Boolean> ABILITY_DAMAGE = ThreadLocal.withInitial(() -> false);

    /**
     * Source of permission checks, region protection, cooldowns, messages, time formatting and
     * attributes for every step below.
     */
    private final WeaponsPlugin plugin;

    /** What an ability acts on. {@code hitDamage} is only meaningful for one fired from a hit. */
    record Context(Player user, Weapon weapon, Ability ability, LivingEntity other,
            double hitDamage, Location origin) { }

    /**
     * The id is kept beside the weak reference so a player can be fetched again once the reference
     * clears, and at is compared against the ability's memoryMillis.
     */
    private record LastHit(WeakReference<LivingEntity> entity, UUID id, long at) { }

    /** What each player last hit, for the last-hit aim. Weak, so it can never hold a body. */
    private final Map<UUID, LastHit> lastHit = new ConcurrentHashMap<>();

    /** When each player is protected from fall damage until, per user. */
    private final Map<UUID, Long> fallSafe = new ConcurrentHashMap<>();

    /** The chance roll, from 0 to 100; replaceable so rolls can be made predictable. */
    volatile DoubleSupplier random = () -> ThreadLocalRandom.current().nextDouble(100);

    AbilityEngine(WeaponsPlugin plugin) {
        this.plugin = plugin;
    }

    /** Remembers what a player hit, for an ability aiming at the last hit. */
    void rememberHit(Player attacker, LivingEntity victim) {
        // Null arguments and self-hits are ignored, so a player never becomes their own last-hit
        // target.
        if (attacker == null || victim == null || victim.equals(attacker)) {
            return;
        }
        // One entry per attacker: a newer hit replaces the older one.
        lastHit.put(attacker.getUniqueId(),
                new LastHit(new WeakReference<>(victim), victim.getUniqueId(), System.currentTimeMillis()));
    }

    /** Drops everything kept about a player: their last hit and any fall protection. */
    void forget(UUID id) {
        lastHit.remove(id);
        fallSafe.remove(id);
    }

    /**
     * True while the stored deadline has not passed; an expired entry is removed lazily, here,
     * rather than by a timer.
     */
    boolean fallProtected(UUID id) {
        Long until = fallSafe.get(id);
        if (until == null) {
            return false;
        }
        if (until < System.currentTimeMillis()) {
            // The two-argument remove only deletes the value that was read, so a safeFall that
            // renewed the deadline in between is kept.
            fallSafe.remove(id, until);
            return false;
        }
        return true;
    }

    /**
     * Tries to fire an ability.
     *
     * @param againstTarget   the creature the player hit, or {@code null}
     * @param hitDamage       the damage of the hit, or {@code 0} when not fired from one
     * @return {@code true} when it actually ran
     */
    boolean fire(Player user, Weapon weapon, Ability ability, LivingEntity againstTarget, double hitDamage) {
        // Only actively triggered abilities tell the player why they were refused; passive procs
        // fail silently.
        boolean announce = ability.trigger.active();
        // Built once, then extended with "time" or "target" on the path taken.
        Map<String, String> vars = values(user, weapon, ability);

        if (!plugin.mayUse(user, weapon, ability)) {
            if (announce) {
                plugin.notice(user, "no-permission-weapon", vars);
            }
            return false;
        }

        Location here = user.getLocation();
        if (plugin.protection().blocked(user, here)) {
            if (announce) {
                plugin.notice(user, "blocked-here", vars);
            }
            return false;
        }

        // The bypass skips both the cooldown read here and the claim further down.
        boolean exempt = user.hasPermission("skcustomweapons.bypass.cooldown");
        long now = System.currentTimeMillis();
        long left = exempt ? 0 : plugin.cooldowns().left(user.getUniqueId(), ability.key, now);
        if (left > 0) {
            if (announce) {
                vars.put("time", plugin.time().formatMillis(left));
                plugin.notice(user, "on-cooldown", vars);
            }
            return false;
        }

        // The against filter is checked here only for a target handed in from a hit; the searches
        // in targets() apply it themselves.
        if (againstTarget != null && !ability.against.accepts(againstTarget)) {
            return false;
        }
        // The roll runs from 0 up to, but not including, 100, so a chance of 25 passes when the
        // roll is below 25, about one cast in four; a chance of 100 or more skips the roll.
        if (ability.chance < 100.0 && random.getAsDouble() >= ability.chance) {
            return false;
        }

        List<LivingEntity> targets = targets(user, ability, againstTarget, here);
        // An ability that does not need a target keeps its list unfiltered, and hitTarget's own
        // protection check still guards each body.
        if (ability.needsTarget()) {
            if (targets.isEmpty()) {
                if (announce) {
                    plugin.notice(user, "no-target", vars);
                }
                return false;
            }
            // Drop targets standing where the user may not fight.
            List<LivingEntity> allowed = new ArrayList<>(targets.size());
            for (LivingEntity candidate : targets) {
                if (!plugin.protection().blockedTarget(user, candidate.getLocation())) {
                    allowed.add(candidate);
                }
            }
            if (allowed.isEmpty()) {
                if (announce) {
                    plugin.notice(user, "target-protected", vars);
                }
                return false;
            }
            targets = allowed;
        }

        // The cooldown is taken last, so a refused cast (no target, protected spot, a chance that
        // failed) never starts the player's wait.
        if (!exempt && !plugin.cooldowns().claim(user.getUniqueId(), ability.key, ability.cooldownMillis, now)) {
            // Another use may have claimed the cooldown since left() was read, in which case this
            // cast does nothing.
            return false;
        }

        // The cast location becomes the origin that KNOCKBACK pushes away from and PULL draws
        // toward, even if targets move before their effects land.
        Context ctx = new Context(user, weapon, ability, againstTarget, hitDamage, here);
        if (!targets.isEmpty()) {
            // For NEARBY the first entry is the nearest body, since that list is sorted.
            vars.put("target", targets.get(0).getName());
            vars.put("targets", String.valueOf(targets.size()));
        }
        // Sent for every successful cast; the key tells an active use from a passive proc.
        plugin.notice(user, announce ? "ability-used" : "passive-proc", vars);

        cue(ctx, here);

        // Self effects act on the user right here.
        for (Effect effect : ability.effects) {
            // With SELF aim every effect lands on the user, including those not marked onSelf;
            // otherwise only onSelf effects do.
            if (effect.onSelf || ability.aim == Ability.Aim.SELF) {
                applySafely(ctx, effect, user);
            }
        }

        // Everything else runs on each target's own thread.
        if (ability.aim != Ability.Aim.SELF) {
            for (LivingEntity target : targets) {
                // runAt may run this at once or schedule it on the target's thread, which is why
                // hitTarget checks the body again.
                runAt(target, () -> hitTarget(ctx, target));
            }
        }

        // Counted only after a cast has actually gone through.
        plugin.countUse();
        return true;
    }

    /** Runs the others-effects on one body, on the thread it is standing on. */
    private void hitTarget(Context ctx, LivingEntity target) {
        if (!target.isValid() || target.isDead()) {
            // It died between firing and landing: nothing to do, nothing to warn about.
            return;
        }
        // Re-check protection, as the target may have moved since the cast.
        if (!plugin.protection().othersAllow(ctx.user(), target)) {
            plugin.notice(ctx.user(), "target-protected",
                    values(ctx.user(), ctx.weapon(), ctx.ability()));
            return;
        }
        // Particles appear at mid-body, for example 0.9 above the feet on a body 1.8 high.
        particles(ctx.ability(), target.getLocation().add(0, target.getHeight() / 2.0, 0));
        for (Effect effect : ctx.ability().effects) {
            // onSelf effects already ran on the user in fire, so they are skipped here.
            if (!effect.onSelf) {
                applySafely(ctx, effect, target);
            }
        }
    }

    /** Applies one effect without letting a bad one take the rest of an ability with it. */
    private void applySafely(Context ctx, Effect effect, LivingEntity target) {
        // Only RuntimeExceptions are caught; the warning names the ability key, the effect in
        // lower case and the body.
        try {
            apply(ctx, effect, target);
        } catch (RuntimeException ex) {
            plugin.getLogger().warning("Ability " + ctx.ability().key + ", effect "
                    + effect.type.name().toLowerCase(Locale.ROOT) + " failed on "
                    + target.getName() + ": " + ex);
        }
    }

    /** Who an ability acts on, resolved for its Aim. */
    List<LivingEntity> targets(Player user, Ability ability, LivingEntity againstTarget, Location here) {
        // A fresh mutable list, since fire may swap it for a filtered one.
        List<LivingEntity> targets = new ArrayList<>();
        switch (ability.aim) {
            case TARGET -> {
                // A body handed in from a hit always wins over a search.
                if (againstTarget != null) {
                    targets.add(againstTarget);
                } else if (ability.trigger.active()) {
                    // Manual aim still finds something to point it at.
                    addIfAlive(targets, look(user, ability));
                }
            }
            case LOOK -> addIfAlive(targets, look(user, ability));
            case LAST_HIT -> addIfAlive(targets, lastHit(user, ability, here));
            case NEARBY -> targets.addAll(nearby(user, ability, here));
            // SELF and any other aim give an empty list; fire then applies effects to the user
            // alone.
            default -> { }
        }
        return targets;
    }

    private static void addIfAlive(List<LivingEntity> targets, LivingEntity candidate) {
        if (candidate != null && candidate.isValid() && !candidate.isDead()) {
            targets.add(candidate);
        }
    }

    /** What the user is looking at, within the ability's reach. */
    private LivingEntity look(Player user, Ability ability) {
        // Guards against a player whose eye location has no world before a world ray trace is
        // attempted.
        Location eye = user.getEyeLocation();
        if (eye == null || eye.getWorld() == null) {
            return null;
        }
        Vector direction = eye.getDirection();
        // Fluids never stop the ray, passable blocks are ignored and entity boxes are widened by
        // 0.3. The filter lets the ray pass through the user, armour stands, spectators and
        // rejected kinds, so it can reach a valid body behind them. A block hit returns a result
        // with no entity and ends as null.
        RayTraceResult hit = eye.getWorld().rayTrace(eye, direction, ability.range,
                FluidCollisionMode.NEVER, true, 0.3,
                entity -> entity instanceof LivingEntity living && !entity.equals(user)
                        && !(entity instanceof ArmorStand) && ability.against.accepts(living)
                        && !isSpectator(entity));
        if (hit != null && hit.getHitEntity() instanceof LivingEntity living) {
            return living;
        }
        return null;
    }

    /** What the user last hit, provided it is fresh enough. */
    private LivingEntity lastHit(Player user, Ability ability, Location here) {
        LastHit record = lastHit.get(user.getUniqueId());
        // With memoryMillis 5000, a hit 6000 ms ago is too old and gives null.
        if (record == null || System.currentTimeMillis() - record.at() > ability.memoryMillis) {
            return null;
        }
        LivingEntity living = record.entity().get();
        if (living == null) {
            // Gone from the heap: maybe a player it can still be fetched by id.
            living = Bukkit.getPlayer(record.id());
        }
        if (living == null || !living.isValid() || living.isDead()) {
            return null;
        }
        // The against filter is checked again, because the remembered body was recorded without
        // regard to this ability.
        if (!ability.against.accepts(living)) {
            return null;
        }
        // The remembered creature may have wandered a long way off since.
        Location far = living.getLocation();
        // The worlds are compared first because Location.distanceSquared throws across worlds; a
        // range of 10 is compared as 100 against the squared distance.
        if (far.getWorld() == null || !far.getWorld().equals(here.getWorld())
                || far.distanceSquared(here) > ability.range * ability.range) {
            return null;
        }
        return living;
    }

    /** The creatures around the user, nearest first, at most {@code maxTargets} of them. */
    private List<LivingEntity> nearby(Player user, Ability ability, Location here) {
        // getNearbyEntities takes half-widths of a box, so its corners reach past the radius; the
        // distanceSquared test below trims the box to a sphere.
        double reach = ability.radius;
        List<LivingEntity> found = new ArrayList<>();
        for (Entity entity : user.getNearbyEntities(reach, reach, reach)) {
            if (entity instanceof LivingEntity living
                    && !entity.equals(user) && !(entity instanceof ArmorStand)
                    && ability.against.accepts(living) && !isSpectator(entity)
                    && !living.isDead() && entity.getLocation().distanceSquared(here) <= reach * reach) {
                found.add(living);
            }
        }
        // Sorted by squared distance, which orders the same as true distance without the square
        // root.
        found.sort(Comparator.comparingDouble(
                entity -> entity.getLocation().distanceSquared(here)));
        // With maxTargets 3 and five found, the three nearest are kept; the sublist is copied
        // because subList is only a view of found.
        return found.size() > ability.maxTargets
                ? new ArrayList<>(found.subList(0, ability.maxTargets))
                : found;
    }

    private static boolean isSpectator(Entity entity) {
        return entity instanceof Player player && player.getGameMode() == GameMode.SPECTATOR;
    }

    /** Applies one effect to one body. */
    void apply(Context ctx, Effect effect, LivingEntity target) {
        Player user = ctx.user();
        // The user is always the credited attacker, and directional effects measure from
        // ctx.origin, the cast location.
        switch (effect.type) {
            case FREEZE -> {
                plugin.freezes().freeze(target, effect.seconds,
                        effect.blockPearls, effect.frostOverlay);
                // Only another player is told they were frozen; a user freezing themselves gets no
                // message.
                if (target instanceof Player player && !player.equals(user)) {
                    Map<String, String> vars = values(user, ctx.weapon(), ctx.ability());
                    // Seconds are rounded for display, so 2.5 shows as 3.
                    vars.put("time", plugin.time().format(Math.round(effect.seconds)));
                    plugin.notice(player, "frozen", vars);
                }
            }
            case LIGHTNING -> {
                // The bolt is cosmetic, so the damage is dealt here, credited to the user.
                target.getWorld().strikeLightningEffect(target.getLocation());
                damage(target, effect.damage, user);
            }
            case DAMAGE -> damage(target, effect.damage, user);
            // Configured hearts become health points at two per heart, so 1.5 hearts heals 3.0.
            case HEAL -> heal(target, effect.hearts * 2.0);
            case ABSORPTION -> absorb(target, effect);
            // The level is counted from 1, so level 1 becomes amplifier 0, and 0 or below is
            // floored to amplifier 0; ambient is off, particles follow the effect and the icon is
            // shown.
            case POTION -> target.addPotionEffect(new PotionEffect(effect.potion,
                    ticks(effect.seconds), Math.max(0, effect.level - 1), false,
                    effect.particles, true));
            // Burning is only ever lengthened: a body already on fire for 100 ticks keeps 100 when
            // a 3-second effect would give 60.
            case FIRE -> target.setFireTicks(Math.max(target.getFireTicks(), ticks(effect.seconds)));
            // Direction runs from the cast origin to the body, flattened and scaled by strength,
            // with the vertical part replaced by lift; a body standing on the origin gets lift
            // alone.
            case KNOCKBACK -> target.setVelocity(flat(
                            target.getLocation().toVector().subtract(ctx.origin().toVector()))
                    .multiply(effect.strength).setY(effect.lift));
            // The reverse direction, toward the origin, with a fixed upward 0.25 so the body
            // clears the ground.
            case PULL -> target.setVelocity(flat(
                            ctx.origin().toVector().subtract(target.getLocation().toVector()))
                    .multiply(effect.strength).setY(0.25));
            case LAUNCH -> {
                Vector own = target.getVelocity();
                // Keeps a fifth of the horizontal speed and sends the body up.
                target.setVelocity(new Vector(own.getX() * 0.2, effect.strength, own.getZ() * 0.2));
                // Fall protection of 4 seconds is given only when the user launched themselves.
                if (target.equals(user)) {
                    safeFall(user, 4.0);
                }
            }
            case DASH -> {
                // Always moves the user, whatever body it is applied to. With strength 1.5 and a
                // look 30° up, Y is 0.75, dampened to 0.45, then lift 0.2 gives 0.65, inside the
                // −0.5 to 1.2 bound.
                // Run on the user's thread, since this may be running on a target's thread.
                runAt(user, () -> {
                    Vector toward = user.getEyeLocation().getDirection().normalize().multiply(effect.strength);
                    // Dampen the vertical part, add the lift and keep it within bounds.
                    toward.setY(Math.max(-0.5, Math.min(1.2, toward.getY() * 0.6 + effect.lift)));
                    user.setVelocity(toward);
                });
                // The effect's seconds become the fall protection, at least half a second.
                safeFall(user, effect.seconds);
            }
            case LIFE_STEAL -> {
                // Uses the damage of the triggering hit, so it heals nothing when the ability was
                // not fired from one; a hit of 8 at 25 percent heals 2.
                double dealt = ctx.hitDamage();
                if (dealt > 0) {
                    runAt(user, () -> heal(user, dealt * effect.percent / 100.0));
                }
            }
            case DRAIN -> {
                // Damage 6 at 50 percent heals the user 3, whether or not the damage landed in
                // full.
                damage(target, effect.damage, user);
                // The heal is a share of the configured damage, run on the user's thread.
                double given = effect.damage * effect.percent / 100.0;
                if (given > 0) {
                    runAt(user, () -> heal(user, given));
                }
            }
            case CLEANSE -> cleanse(target);
            case COMMAND -> command(ctx, effect, target);
            // Types without a case here do nothing.
            default -> { }
        }
    }

    /**
     * Mutates its argument, so callers pass freshly built vectors. A squared length under 1.0E-4
     * is a horizontal distance under 0.01, returned as zero rather than normalized, since
     * normalizing a zero vector gives NaN.
     */
    private static Vector flat(Vector vector) {
        vector.setY(0);
        return vector.lengthSquared() < 1.0E-4 ? new Vector() : vector.normalize();
    }

    /**
     * Twenty ticks per second, never less than one: 0.02 seconds rounds to 0 and becomes 1.
     */
    private static int ticks(double seconds) {
        return (int) Math.max(1L, Math.round(seconds * 20.0));
    }

    /** Hurts a body "by" the user, so death messages and PvP plugins see the attacker. */
    void damage(LivingEntity target, double amount, Player by) {
        // Zero or negative amounts are skipped without touching the flag.
        if (amount <= 0) {
            return;
        }
        // Listeners see the flag only on this thread and only while the damage call below is
        // running; finally resets it even if both calls throw.
        ABILITY_DAMAGE.set(true);
        try {
            target.damage(amount, by);
        } catch (ClassCastException | IllegalArgumentException ex) {
            // The damage with an attacker was refused: deal it without one.
            target.damage(amount);
        } finally {
            ABILITY_DAMAGE.set(false);
        }
    }

    /** Adds health, up to the body's maximum as read through {@link Attributes}. */
    void heal(LivingEntity target, double amount) {
        // Dead bodies and non-positive amounts are skipped.
        if (amount <= 0 || target.isDead()) {
            return;
        }
        // With a maximum of 20, health 17 and 6 to add, health becomes 20.
        double max = plugin.attributes().maxHealth(target);
        target.setHealth(Math.min(max, target.getHealth() + amount));
    }

    private void absorb(LivingEntity target, Effect effect) {
        // Adds to the current absorption, capped at the effect's maximum.
        double current = target.getAbsorptionAmount();
        // Hearts are converted to points at two each, as in HEAL.
        double cap = effect.maxHearts * 2.0;
        // Current 2 plus 3 hearts wants 8, but a maxHearts of 2 caps it at 4.
        double wanted = Math.min(cap, current + effect.hearts * 2.0);
        // Nothing is applied when the cap is zero or below.
        if (wanted <= 0) {
            return;
        }
        // The level whose shield holds at least that much.
        int amplifier = (int) Math.ceil(wanted / 4.0) - 1;
        // The old absorption is removed first so the new duration and level take its place.
        target.removePotionEffect(PotionEffectType.ABSORPTION);
        target.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, ticks(effect.seconds),
                Math.max(0, amplifier), false, false, true));
        // Set the exact amount once the effect is in place.
        try {
            target.setAbsorptionAmount(wanted);
        } catch (IllegalArgumentException ignored) { }
    }

    /**
     * Names are looked up anew on each cleanse; a name this server's registry lacks gives null and
     * is skipped.
     */
    private static final String[] BAD = {
            "poison", "wither", "slowness", "weakness", "blindness", "nausea", "hunger",
            "mining_fatigue", "darkness", "levitation", "bad_omen", "unluck",
            "infested", "oozing", "weaving", "wind_charged"
    };

    /** Removes the harmful effects listed above, fire and freezing from a body. */
    private static void cleanse(LivingEntity target) {
        for (String name : BAD) {
            PotionEffectType type = Registry.EFFECT.get(NamespacedKey.minecraft(name));
            if (type != null && target.hasPotionEffect(type)) {
                target.removePotionEffect(type);
            }
        }
        // Burning and freezing are cleared outright, not merely shortened.
        target.setFireTicks(0);
        target.setFreezeTicks(0);
    }

    private void command(Context ctx, Effect effect, LivingEntity target) {
        Map<String, String> vars = values(ctx.user(), ctx.weapon(), ctx.ability());
        // Placeholders are the usual ability values plus the target's name, or an empty string
        // when there is none. A mob's custom name may hold spaces: they become _, so the name
        // stays one argument of the command.
        vars.put("target", target == null ? "" : target.getName().replaceAll("\\s", "_"));
        String line = Text.apply(effect.command, vars);
        // A console command runs with the console's rights; otherwise performCommand runs it with
        // the user's own permissions.
        if (effect.asConsole) {
            // The console runs on the global thread, not the user's.
            Scheduler.global(plugin, () -> Bukkit.dispatchCommand(
                    Bukkit.getConsoleSender(), line));
        } else {
            // The player's command is sent through runAt to the user's thread, since this may be
            // running on a target's thread.
            runAt(ctx.user(), () -> ctx.user().performCommand(line));
        }
    }

    /** Spares the user fall damage for a moment, at least half a second. */
    private void safeFall(Player user, double seconds) {
        // Overwrites any earlier deadline, even a longer one: 0.2 seconds becomes 500 ms.
        fallSafe.put(user.getUniqueId(), System.currentTimeMillis() + (long) (Math.max(0.5, seconds) * 1000));
    }

    private void cue(Context ctx, Location here) {
        // A missing sound skips the cue; a world is needed to play one.
        Ability.Sound sound = ctx.ability().sound;
        if (sound != null && here.getWorld() != null) {
            try {
                // The key is the caller's: a typo should cost a cue, not the ability.
                here.getWorld().playSound(here, sound.key(), sound.volume(), sound.pitch());
            } catch (RuntimeException ignored) { }
        }
        // SELF aim gets particles at the user, one block up; other aims get theirs per target in
        // hitTarget.
        if (ctx.ability().aim == Ability.Aim.SELF) {
            // here is also the context origin, so it is cloned rather than moved by add.
            particles(ctx.ability(), here.clone().add(0, 1.0, 0));
        }
    }

    private static void particles(Ability ability, Location where) {
        Ability.Particles spec = ability.particles;
        World world = where.getWorld();
        if (spec == null || world == null) {
            return;
        }
        try {
            // Spread of 0.4 across and 0.6 up around the point, with 0.02 as the particle speed.
            world.spawnParticle(spec.type(), where, spec.count(), 0.4, 0.6, 0.4, 0.02);
        } catch (RuntimeException ignored) { }
    }

    /** Runs an action on an entity's own thread where the server has one. */
    void runAt(Entity entity, Runnable action) {
        // Without Folia the action runs inline on the calling thread; with it the action is
        // scheduled and runs later.
        if (!Scheduler.folia()) {
            action.run();
            return;
        }
        try {
            Scheduler.atEntity(plugin, entity, action);
        } catch (RuntimeException ex) {
            // The body can vanish between the check and the handoff.
            plugin.debugOnce("atEntity", "Could not reach an entity's thread: " + ex);
        }
    }

    Map<String, String> values(Player user, Weapon weapon, Ability ability) {
        // A fresh mutable map on every call, so callers can add their own keys.
        Map<String, String> vars = new HashMap<>();
        vars.put("player", user.getName());
        vars.put("weapon", plugin.plainName(weapon));
        vars.put("weapon_id", weapon.id);
        vars.put("ability", ability.name);
        vars.put("ability_id", ability.id);
        // The configured cooldown in readable form, for messages that mention it.
        vars.put("cooldown", plugin.time().format(ability.cooldownSeconds()));
        return vars;
    }
}
