/*
 * Turns one weapon-ability config section into an immutable Ability that records when it fires,
 * whom it reaches and what it does. The load method normalises the trigger text first and skips
 * the whole ability if it is unknown. It then resolves the aim, which falls back to a default that
 * depends on the trigger. Next it filters the parsed effects, then clamps every numeric setting
 * into a fixed range and attaches the optional sound and particle. Other code reads the resulting
 * fields directly.
 */
package net.beltaza.customweapons;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Particle;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * An ability attached to a weapon: WHEN it happens (the {@link Trigger}), WHO it hits
 * (the {@link Aim} target plus the {@link Against} victim filter) and its effects.
 */
final class Ability {

    enum Trigger {RIGHT_CLICK, SHIFT_RIGHT_CLICK, HIT, KILL, HURT, HELD;

        /**
         * Trims and upper-cases the text, turns hyphens and spaces into underscores, maps aliases
         * onto constant names, and returns null when nothing matches. For example, "shift-right
         * click" becomes SHIFT_RIGHT_CLICK and "on hit" becomes HIT; blank text matches no
         * constant, so it yields null.
         */
        static Trigger of(String raw) {
            if (raw == null) return null;
            String key = raw.trim().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
            key = switch (key) {
                case "RIGHTCLICK", "USE", "RIGHT", "ACTIVE" -> "RIGHT_CLICK";
                case "SHIFT_RIGHTCLICK", "SNEAK_RIGHT_CLICK", "SHIFT" -> "SHIFT_RIGHT_CLICK";
                case "ON_HIT", "ATTACK", "PASSIVE" -> "HIT";
                case "ON_KILL" -> "KILL";
                case "ON_HURT", "DAMAGED", "DEFEND" -> "HURT";
                case "HOLD", "WHILE_HELD" -> "HELD";
                default -> key;
            };
            try {
                return Trigger.valueOf(key);
            } catch (IllegalArgumentException ignored) {
                return null;
            }
        }

        /**
         * True only for the two click triggers.
         */
        boolean active() { return this == RIGHT_CLICK || this == SHIFT_RIGHT_CLICK; }
    }

    enum Aim {SELF, TARGET, LOOK, LAST_HIT, NEARBY;

        /** Parses an aim; falls back to the trigger's default when it is missing or unknown. */
        static Aim of(String raw, Trigger trigger) {
            if (raw != null && !raw.isBlank()) {
                String key = raw.trim().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
                key = switch (key) {
                    case "ME", "USER" -> "SELF";
                    case "CROSSHAIR", "LOOKING", "SIGHT" -> "LOOK";
                    case "LASTHIT", "LAST", "LAST_TARGET" -> "LAST_HIT";
                    case "AROUND", "RADIUS", "AREA" -> "NEARBY";
                    case "VICTIM", "ATTACKER", "OTHER" -> "TARGET";
                    default -> key;
                };
                try {
                    return Aim.valueOf(key);
                } catch (IllegalArgumentException ignored) {
                    // fall through to the trigger default
                }
            }
            // The switch covers every trigger, so a null trigger would throw here; load only calls
            // this after rejecting a null trigger.
            return switch (trigger) {
                case RIGHT_CLICK, SHIFT_RIGHT_CLICK -> LOOK;
                case HIT, HURT -> TARGET;
                case KILL, HELD -> SELF;
            };
        }
    }

    enum Against {ANY, PLAYERS, MOBS;

        static Against of(String raw) {
            if (raw == null) return ANY;
            // Matching is lower-case after trimming, with no hyphen or underscore handling, so any
            // unlisted word and a null value both mean ANY.
            return switch (raw.trim().toLowerCase(Locale.ROOT)) {
                case "players", "player", "pvp" -> PLAYERS;
                case "mobs", "mob", "pve", "monsters", "entities" -> MOBS;
                default -> ANY;
            };
        }

        boolean accepts(LivingEntity entity) {
            if (entity == null) return false;
            return switch (this) {
                case ANY -> true;
                case PLAYERS -> entity instanceof Player;
                // MOBS accepts every living entity that is not a player.
                case MOBS -> !(entity instanceof Player);
            };
        }
    }

    record Sound(String key, float volume, float pitch) {}

    record Particles(Particle type, int count) {}

    /** {@code weaponId:abilityId}. */
    final String key;
    final String weaponId;
    final String id;
    final String name;
    final Trigger trigger;
    /** Roll per fire, 0 to 100. */
    final double chance;
    /**
     * Stored in milliseconds; load makes it at least 250 unless the trigger is HELD.
     */
    final long cooldownMillis;
    final Aim aim;
    final double range;
    final double radius;
    final int maxTargets;
    /** In milliseconds. */
    final long memoryMillis;
    final Against against;
    final String permission;
    /** Nullable. */
    final Sound sound;
    /** Nullable. */
    final Particles particles;
    final List<Effect> effects;

    private Ability(String weaponId, String id, String name, Trigger trigger, double chance, long cooldownMillis,
            Aim aim, double range, double radius, int maxTargets, long memoryMillis, Against against, String permission,
            Sound sound, Particles particles, List<Effect> effects) {
        this.weaponId = weaponId;
        this.id = id;
        this.key = weaponId + ":" + id;
        this.name = name;
        this.trigger = trigger;
        this.chance = chance;
        this.cooldownMillis = cooldownMillis;
        this.aim = aim;
        this.range = range;
        this.radius = radius;
        this.maxTargets = maxTargets;
        this.memoryMillis = memoryMillis;
        this.against = against;
        this.permission = permission;
        this.sound = sound;
        this.particles = particles;
        this.effects = effects;
    }

    /** Whether this ability can do anything to others. */
    boolean needsTarget() {
        // A self-aimed ability never needs a target, and neither does one whose effects are all
        // marked onSelf.
        if (aim == Aim.SELF) return false;
        for (Effect effect : effects) {
            if (!effect.onSelf) return true;
        }
        return false;
    }

    long cooldownSeconds() {
        // Rounds to the nearest whole second, so 250 ms shows as 0 and 1500 ms shows as 2.
        return Math.round(cooldownMillis / 1000.0);
    }

    /**
     * Parse one ability. Returns null (with a warning) if the {@code trigger} is unknown or
     * no usable effect is left; everything else is repaired.
     */
    static Ability load(ConfigurationSection section, String weaponId, String id, Logger log) {
        String location = "weapons." + weaponId + ".abilities." + id;

        // A missing trigger reads as blank text, which Trigger.of rejects, so the ability is
        // skipped.
        Trigger trigger = Trigger.of(section.getString("trigger", ""));
        if (trigger == null) {
            log.warning(location + ": trigger '" + section.getString("trigger", "")
                    + "' is not one I know - ability skipped. Use right-click, shift-right-click, hit, kill, hurt or held.");
            return null;
        }
        Aim aim = Aim.of(section.getString("target", ""), trigger);

        List<Effect> effects = new ArrayList<>();
        // Effect.parse returns null for entries it cannot use; those entries are dropped silently
        // here, since the warning is left to Effect.parse.
        for (Map<?, ?> raw : section.getMapList("effects")) {
            Effect effect = Effect.parse(raw, location, log);
            if (effect == null) continue;
            // Only potion effects survive on a HELD ability; every other effect type is logged and
            // dropped.
            if (trigger == Trigger.HELD && effect.type != Effect.Type.POTION) {
                log.warning(location + ": a held ability can only give potion effects - '"
                        + effect.type.name().toLowerCase(Locale.ROOT) + "' skipped.");
                continue;
            }
            effects.add(effect);
        }
        if (effects.isEmpty()) {
            log.warning(location + ": no usable effects - ability skipped.");
            return null;
        }

        double chance = Effect.clamp(section.getDouble("chance", 100), 0, 100);
        // The cooldown is clamped to 0 through 86400 seconds before conversion to milliseconds;
        // for example, 0.1 becomes 100 ms, and the next line then raises it to 250 for any trigger
        // other than HELD.
        long cooldown = (long) (Effect.clamp(section.getDouble("cooldown", 10), 0, 86400) * 1000.0);
        if (trigger != Trigger.HELD) cooldown = Math.max(cooldown, 250);

        Sound sound = null;
        String soundKey = section.getString("sound", "");
        // The key is only trimmed, and volume and pitch are not clamped, so these values pass
        // through unchecked.
        if (soundKey != null && !soundKey.isBlank()) {
            sound = new Sound(soundKey.trim(),
                    (float) section.getDouble("sound-volume", 1.0),
                    (float) section.getDouble("sound-pitch", 1.0));
        }

        Particles particles = null;
        String particleKey = section.getString("particle", "");
        if (particleKey != null && !particleKey.isBlank()) {
            try {
                Particle type = Particle.valueOf(particleKey.trim().toUpperCase(Locale.ROOT));
                // Particle types that need a data object are refused, because only a type and a
                // count are stored; the count is clamped to 1 through 200.
                if (type.getDataType() != Void.class) {
                    log.warning(location + ": particle " + type + " needs extra data and cannot be used here"
                            + " - pick one without, e.g. SNOWFLAKE, FLAME, HEART, CRIT.");
                } else {
                    particles = new Particles(type, (int) Effect.clamp(section.getInt("particle-count", 20), 1, 200));
                }
            } catch (IllegalArgumentException e) {
                // An unknown particle name only costs the particle; the ability itself still
                // loads.
                log.warning(location + ": particle '" + particleKey + "' does not exist on this version - shown without particles.");
            }
        }

        String name = section.getString("name", id);
        // A blank or missing name falls back to the id. The clamps are range 1–64, radius 1–16,
        // max-targets 1–20 and memory 1–120 seconds, converted to milliseconds. The victim filter
        // reads "against", then "victims", then "any". The effects are frozen with List.copyOf.
        return new Ability(weaponId, id, name == null || name.isBlank() ? id : name, trigger, chance, cooldown, aim,
                Effect.clamp(section.getDouble("range", 20), 1, 64),
                Effect.clamp(section.getDouble("radius", 5), 1, 16),
                (int) Effect.clamp(section.getInt("max-targets", 5), 1, 20),
                (long) (Effect.clamp(section.getDouble("memory", 15), 1, 120) * 1000.0),
                Against.of(section.getString("against", section.getString("victims", "any"))),
                section.getString("permission", ""), sound, particles, List.copyOf(effects));
    }
}
