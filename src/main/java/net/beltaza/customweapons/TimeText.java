/*
 * Holds four text formats read once from a config section, each with a built-in default when the
 * section or key is missing. It fills them through Text.apply with a duration split into hours,
 * minutes and seconds. formatMillis rounds up to whole seconds first, so any remaining time never
 * shows as zero.
 */
package net.beltaza.customweapons;

import java.util.HashMap;
import java.util.Map;

import net.beltaza.customweapons.lib.text.Text;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Turns a duration into the text a cooldown shows: the hours format when there are hours, the minutes format when
 * there are minutes, else the seconds format, filled with h, m, s and the zero-padded mm and ss. "ready" is the
 * text for a cooldown that has run out.
 */
final class TimeText {

    private final String hours;
    private final String minutes;
    private final String seconds;
    private final String ready;

    TimeText(ConfigurationSection time) {
        this.hours = read(time, "hours", "%h%h %mm%m");
        this.minutes = read(time, "minutes", "%m%m %ss%s");
        this.seconds = read(time, "seconds", "%s%s");
        this.ready = read(time, "ready", "ready");
    }

    private static String read(ConfigurationSection section, String key, String fallback) {
        return section == null ? fallback : section.getString(key, fallback);
    }

    /** The text for a whole number of seconds; a negative count is taken as zero. */
    String format(long seconds) {
        long s = Math.max(0, seconds);
        long h = s / 3600;
        // Minutes within the hour: 3725 seconds gives h 1, m 2, sec 5.
        long m = s % 3600 / 60;
        long sec = s % 60;
        // Picks by the largest non-zero unit: 3725 takes hours, 125 takes minutes and 59 takes
        // seconds; mm and ss then give "02" and "05" for 3725.
        String pattern = h > 0 ? hours : m > 0 ? minutes : this.seconds;
        Map<String, String> values = new HashMap<>(8);
        values.put("h", String.valueOf(h));
        values.put("m", String.valueOf(m));
        values.put("s", String.valueOf(sec));
        values.put("mm", m < 10 ? "0" + m : String.valueOf(m));
        values.put("ss", sec < 10 ? "0" + sec : String.valueOf(sec));
        return Text.apply(pattern, values);
    }

    /** Same, for the millisecond figure the cooldown map keeps; a started second counts as a whole one still waiting. */
    String formatMillis(long millis) {
        // Adding 999 before dividing rounds up: 1 ms and 1000 ms both give 1 second, 1001 ms gives
        // 2, and a negative figure gives 0.
        return format((Math.max(0, millis) + 999) / 1000);
    }

    /** The text for a cooldown that has run out. */
    String ready() {
        return this.ready;
    }
}
