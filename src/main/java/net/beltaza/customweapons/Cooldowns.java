/*
 * Keeps, per player, a deadline in milliseconds for each ability key, in nested concurrent maps.
 * left reads the wait and prunes an expired entry, and claim does the check and the new deadline
 * in one atomic step. start sets a deadline unconditionally, of gives a sorted snapshot, and reset
 * clears one weapon's entries or all of them. Callers pass now, so a single clock reading is used
 * throughout one check.
 */
package net.beltaza.customweapons;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Who may use what, and when they may next.
 *
 * <p>Cooldowns live on the player, never on the item.
 */
final class Cooldowns {

    /** Keyed by {@link Ability#key}: "weapon:ability". */
    private final Map<UUID, Map<String, Long>> until = new ConcurrentHashMap<>();

    /** Milliseconds still to wait, or 0. */
    long left(UUID player, String abilityKey, long now) {
        Map<String, Long> mine = until.get(player);
        if (mine == null) {
            return 0;
        }
        Long deadline = mine.get(abilityKey);
        if (deadline == null) {
            return 0;
        }
        // A deadline of 10000 with now at 7500 leaves 2500.
        long remaining = deadline - now;
        if (remaining <= 0) {
            mine.remove(abilityKey, deadline);   // only if it was not renewed under us
            return 0;
        }
        return remaining;
    }

    /** Starts a wait. A zero duration is no wait at all and leaves no trace. */
    void start(UUID player, String abilityKey, long millis, long now) {
        // Zero or negative durations leave the map untouched.
        if (millis <= 0) {
            return;
        }
        // Overwrites any running deadline, unlike claim.
        until.computeIfAbsent(player, key -> new ConcurrentHashMap<>())
                .put(abilityKey, now + millis);
    }

    /**
     * Starts the ability's wait if it is ready, atomically.
     *
     * <p>Checking {@link #left} and then {@link #start} leaves a window between them in which two
     * uses both see the cooldown as clear, so both fire. A compute does not have that window.
     *
     * @return {@code true} when the player was clear and the ability is now cooling down
     */
    boolean claim(UUID player, String abilityKey, long millis, long now) {
        // Creating the player's map here keeps compute working even on a first use.
        Map<String, Long> mine = until.computeIfAbsent(player, key -> new ConcurrentHashMap<>());
        // A one-element array, because the lambda cannot assign a local variable.
        boolean[] taken = new boolean[1];
        mine.compute(abilityKey, (key, current) -> {
            // A deadline equal to now counts as clear, matching left, where zero remaining means
            // no wait.
            if (current != null && current > now) {
                return current;                  // still waiting out the last one
            }
            taken[0] = true;
            // A zero duration still succeeds, but returning null removes the key, so no entry is
            // left behind.
            return millis <= 0 ? null : now + millis;
        });
        return taken[0];
    }

    /** Every wait still running on a player, as milliseconds left, sorted by key. */
    Map<String, Long> of(UUID player, long now) {
        Map<String, Long> mine = until.get(player);
        // A TreeMap sorts the keys and is a new map, so callers never see the live one.
        Map<String, Long> remaining = new TreeMap<>();
        if (mine != null) {
            mine.forEach((key, deadline) -> {
                // Expired entries are skipped here but not removed.
                if (deadline > now) {
                    remaining.put(key, deadline - now);
                }
            });
        }
        return remaining;
    }

    /** Clears the waits under one key prefix, or all of them. Returns how many were cleared. */
    int reset(UUID player, String abilityKey) {
        Map<String, Long> mine = until.get(player);
        if (mine == null) {
            return 0;
        }
        // A null key clears the player entirely; the count includes entries that had already
        // expired.
        if (abilityKey == null) {
            int count = mine.size();
            until.remove(player);
            return count;
        }
        int[] count = new int[1];
        // An Ability key is "weapon:ability", so one weapon is a prefix to strip.
        mine.keySet().removeIf(key -> {
            // The colon keeps "sword" from matching "swordfish:slash" while still matching
            // "sword:slash".
            boolean clear = key.startsWith(abilityKey + ":");
            if (clear) {
                count[0]++;
            }
            return clear;
        });
        return count[0];
    }
}
