/*
 * Turns one map from an ability's config into an immutable Effect and holds the lenient readers
 * used for it. parse resolves the type through Type.of and its aliases. It fills every knob with a
 * per-type default when the map lacks it and clamps each into a fixed range. When the type, a
 * POTION's effect name or a COMMAND's command is unusable, it logs a warning and returns null. The
 * str, num, bool and clamp helpers never throw on odd input; a missing or unreadable value falls
 * back to the given default. Callers read the final fields directly.
 */
package net.beltaza.customweapons;

import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.potion.PotionEffectType;

/**
 * One thing an ability does when it fires; an ability carries a list of these.
 *
 * The knobs are shared across types (whatever an effect does not use is ignored): "seconds" is how long the thing lasts,
 * "damage" is the hurt dealt, "hearts"/"max-hearts" are extra hearts, "strength" is a push or the dash speed, "level" is a status
 * effect's level, "lift" is how much the thing is thrown upward, "percent" is used by life steal and drain, and "potion" names any
 * vanilla effect ("speed", "strength", "slowness", ...).
 */
final class Effect {

    enum Type {
        FREEZE, LIGHTNING, DAMAGE, HEAL, ABSORPTION, POTION, FIRE, KNOCKBACK, PULL, LAUNCH, DASH, LIFE_STEAL, DRAIN, CLEANSE, COMMAND;

        /** Reads an effect type the way a person would write it. Unknown returns null so the file can say what is wrong instead of silently nothing. */
        static Type of(String raw) {
            if (raw == null) return null;
            // Spaces and hyphens both become underscores and case is dropped, so "life steal",
            // "Life-Steal" and "LIFE_STEAL" all end up as LIFE_STEAL.
            String key = raw.trim().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
            // Aliases are matched after that normalising, so they are insensitive to case and
            // separators too: "extra hearts" becomes EXTRA_HEARTS and then ABSORPTION.
            key = switch (key) {
                case "STRIKE", "THUNDER" -> "LIGHTNING";
                case "EFFECT", "POTION_EFFECT" -> "POTION";
                case "IGNITE", "BURN" -> "FIRE";
                case "STUN" -> "FREEZE";
                case "LIFESTEAL" -> "LIFE_STEAL";
                case "PUSH" -> "KNOCKBACK";
                case "EXTRA_HEARTS", "HEARTS" -> "ABSORPTION";
                default -> key;
            };
            // valueOf throws for a name that is no constant; that is turned into null for parse to
            // report.
            try { return Type.valueOf(key); } catch (IllegalArgumentException e) { return null; }
        }

        /** True for the types that always act on the wielder, whatever the target setting says. */
        boolean selfOnly() {
            // parse ORs this into onSelf, so no target setting can point DASH or LIFE_STEAL at
            // anyone else.
            return this == DASH || this == LIFE_STEAL;
        }
    }

    final Type type;
    /**
     * True for self-only types or a target of "self" or "user"; otherwise the effect goes to the
     * target.
     */
    final boolean onSelf;
    final double seconds;
    final double damage;
    final double hearts;
    final double maxHearts;
    final double strength;
    final double lift;
    final double percent;
    final int level;
    final PotionEffectType potion;
    /**
     * The name as written, read for every type, while potion stays null unless the type is POTION.
     */
    final String potionName;
    final boolean blockPearls;
    final boolean frostOverlay;
    final boolean particles;
    final String command;
    final boolean asConsole;

    private Effect(Type type, boolean onSelf, double seconds, double damage, double hearts, double maxHearts,
            double strength, double lift, double percent, int level, PotionEffectType potion, String potionName,
            boolean blockPearls, boolean frostOverlay, boolean particles, String command, boolean asConsole) {
        this.type = type;
        this.onSelf = onSelf;
        this.seconds = seconds;
        this.damage = damage;
        this.hearts = hearts;
        this.maxHearts = maxHearts;
        this.strength = strength;
        this.lift = lift;
        this.percent = percent;
        this.level = level;
        this.potion = potion;
        this.potionName = potionName;
        this.blockPearls = blockPearls;
        this.frostOverlay = frostOverlay;
        this.particles = particles;
        this.command = command;
        this.asConsole = asConsole;
    }

    /** Reads one effect from its section. Null (with a warning already logged) when its type, potion or command is unusable. */
    static Effect parse(Map<?, ?> raw, String context, Logger log) {
        Type type = Type.of(str(raw, "type", ""));
        if (type == null) {
            log.warning(context + ": effect type '" + str(raw, "type", "") + "' is not one I know - skipped. "
                    + "Known: freeze, lightning, damage, heal, absorption, potion, fire, knockback, pull, launch, dash, life-steal, drain, cleanse, command.");
            return null;
        }

        // target is read first and on only when target is absent; neither gives "", which leaves
        // onSelf false unless the type is self-only.
        String on = str(raw, "target", str(raw, "on", "")).toLowerCase(Locale.ROOT);
        boolean self = type.selfOnly() || on.equals("self") || on.equals("user");
        // The per-type default goes in before the clamp to 0.05 to 600; FREEZE is then capped at
        // 30, so seconds: 90 on a freeze becomes 30.
        double seconds = clamp(num(raw, "seconds", defaultSeconds(type)), 0.05, 600.0);
        if (type == Type.FREEZE) seconds = Math.min(seconds, 30.0);
        // damage falls back to amount, then to the type default (6 for LIGHTNING, 4 otherwise).
        double damage = clamp(num(raw, "damage", num(raw, "amount", defaultDamage(type))), 0.0, 100.0);
        // hearts also falls back to amount, so one amount key feeds both damage and hearts.
        double hearts = clamp(num(raw, "hearts", num(raw, "amount", 4.0)), 0.0, 100.0);
        // The lower bound is hearts itself, so max-hearts never ends below hearts: hearts 6 with
        // max-hearts 4 gives 6, and leaving max-hearts out gives hearts.
        double maxHearts = clamp(num(raw, "max-hearts", hearts), hearts, 100.0);
        // strength falls back to power, then to 1.5 for DASH and 1.0 otherwise, capped at 5.
        double strength = clamp(num(raw, "strength", num(raw, "power", defaultStrength(type))), 0.0, 5.0);
        // The only knob allowed below zero, down to -2; the default is 0.35 for KNOCKBACK and 0.2
        // otherwise.
        double lift = clamp(num(raw, "lift", type == Type.KNOCKBACK ? 0.35 : 0.2), -2.0, 3.0);
        double percent = clamp(num(raw, "percent", type == Type.DRAIN ? 100.0 : 25.0), 0.0, 100.0);
        // The cast truncates after clamping: 2.9 gives 2, and 0 or any negative gives 1.
        int level = (int) clamp(num(raw, "level", 1.0), 1.0, 10.0);

        PotionEffectType potion = null;
        String potionName = str(raw, "effect", str(raw, "potion", ""));
        if (type == Type.POTION) {
            // Only POTION has to resolve; other types keep potion null even when a name is given.
            potion = potion(potionName);
            if (potion == null) {
                log.warning(context + ": potion effect '" + potionName + "' is not known on this server - skipped. "
                        + "Use the vanilla name, e.g. speed, strength, slowness.");
                return null;
            }
        }

        String command = str(raw, "command", "").trim();
        // One leading slash is removed, so "/say hi" is stored as "say hi".
        if (command.startsWith("/")) command = command.substring(1);
        // An empty command is rejected only for COMMAND; other types simply carry "".
        if (type == Type.COMMAND && command.isEmpty()) {
            log.warning(context + ": a command effect without `command:` - skipped.");
            return null;
        }

        // Any value other than "player" (in any case), and a missing key, mean the command runs as
        // console.
        boolean asConsole = !str(raw, "as", "console").equalsIgnoreCase("player");

        // block-pearls, frost-overlay and particles default to true and follow bool's rules, so a
        // written "yes" reads as false.
        return new Effect(type, self, seconds, damage, hearts, maxHearts, strength, lift, percent, level, potion,
                potionName, bool(raw, "block-pearls", true), bool(raw, "frost-overlay", true),
                bool(raw, "particles", true), command, asConsole);
    }

    private static double defaultSeconds(Type type) {
        return switch (type) {
            case FREEZE -> 3.0;
            case ABSORPTION -> 30.0;
            case FIRE -> 4.0;
            case DASH -> 3.0;
            default -> 5.0;
        };
    }

    private static double defaultDamage(Type type) {
        return switch (type) {
            case LIGHTNING -> 6.0;
            case DRAIN -> 4.0;
            default -> 4.0;
        };
    }

    private static double defaultStrength(Type type) {
        return switch (type) {
            case PULL -> 1.0;
            case LAUNCH -> 1.0;
            case DASH -> 1.5;
            default -> 1.0;
        };
    }

    /** A vanilla status effect by how a file spells it. Accepts the plain name and the namespaced one, with the old name lookup as a fallback. */
    static PotionEffectType potion(String raw) {
        // Null or blank returns null without touching the registry.
        if (raw == null || raw.isBlank()) return null;
        String key = raw.trim().toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
        // Stripping the namespace lets "minecraft:speed" and "speed" reach the same key.
        if (key.startsWith("minecraft:")) key = key.substring("minecraft:".length());
        try {
            // NamespacedKey rejects characters outside its key format by throwing, which the catch
            // below treats as no match.
            PotionEffectType type = Registry.EFFECT.get(NamespacedKey.minecraft(key));
            if (type != null) return type;
        } catch (RuntimeException ignored) {
            // A key the registry dislikes is simply not an effect.
        }
        try {
            // The fallback lookup uses the upper-cased name; any exception there also gives null.
            return PotionEffectType.getByName(key.toUpperCase(Locale.ROOT));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String str(Map<?, ?> map, String key, String fallback) {
        Object value = map.get(key);
        // Any non-null value is stringified, so a YAML number 5 comes back as "5".
        return value == null ? fallback : String.valueOf(value);
    }

    static double num(Map<?, ?> map, String key, double fallback) {
        Object value = map.get(key);
        // YAML numbers are used directly; anything else is parsed as text, so "2.5" works, while
        // unparseable text gives the fallback.
        if (value instanceof Number number) return number.doubleValue();
        if (value != null) {
            try { return Double.parseDouble(String.valueOf(value).trim()); } catch (NumberFormatException ignored) { }
        }
        return fallback;
    }

    static boolean bool(Map<?, ?> map, String key, boolean fallback) {
        Object value = map.get(key);
        if (value instanceof Boolean flag) return flag;
        if (value == null) return fallback;
        // Only text equal to "true", ignoring case, gives true, so "yes" or "1" read as false
        // rather than as the fallback.
        return Boolean.parseBoolean(String.valueOf(value).trim());
    }

    static double clamp(double value, double min, double max) {
        // Math.max and Math.min would pass NaN through, so NaN (for example from the text "NaN")
        // is pinned to min.
        if (Double.isNaN(value)) return min;
        return Math.max(min, Math.min(max, value));
    }
}
