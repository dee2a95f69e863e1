/* Stand-in for PlaceholderAPI (me.clip.placeholderapi.PlaceholderAPI): only what SKCustomWeapons calls. */
package me.clip.placeholderapi;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%\\s]+?)%");
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    private PlaceholderAPI() {
    }

    /** Fills every %identifier_params% a registered expansion answers; the others stay as they are. */
    public static String setPlaceholders(Player player, String text) {
        if (text == null) return null;
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String body = m.group(1);
            int cut = body.indexOf('_');
            PlaceholderExpansion expansion = cut > 0 ? EXPANSIONS.get(body.substring(0, cut).toLowerCase(Locale.ROOT)) : null;
            String value = expansion == null ? null : expansion.onRequest(player, body.substring(cut + 1));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        return m.appendTail(out).toString();
    }

    /** Registers an expansion; false when its identifier is taken. */
    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        String id = expansion.getIdentifier();
        return id != null && !id.isBlank() && EXPANSIONS.putIfAbsent(id.toLowerCase(Locale.ROOT), expansion) == null;
    }

    /** Forgets every expansion (PlaceholderAPI disabled). */
    static void clearExpansions() {
        EXPANSIONS.clear();
    }
}
