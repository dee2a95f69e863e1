/*
 * The text helpers of the SK plugins: %key% placeholders, & colour codes turned into the section
 * sign the client reads, colour codes stripped for plain names, item lore, and the action bar.
 * The action bar goes through the bungeecord-chat components; reich tells whether this server has
 * them, asked once when the class loads.
 */
package net.beltaza.customweapons.lib.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

/**
 * Placeholders, colours and the action bar.
 */
public final class Text {

    /** The characters that may follow a colour sign, as in Bukkit's ChatColor. */
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";
    private static final Pattern CODE = Pattern.compile("(?i)[&§][0-9a-fk-orx]");
    private static final boolean REICH = present("net.md_5.bungee.api.ChatMessageType")
            && present("net.md_5.bungee.api.chat.TextComponent");

    private Text() {
    }

    /** Fills the %key% placeholders; null text gives "". */
    public static String apply(String text, Map<String, String> values) {
        if (text == null) {
            return "";
        }
        String out = text;
        for (Map.Entry<String, String> value : values.entrySet()) {
            out = out.replace("%" + value.getKey() + "%", Objects.toString(value.getValue(), ""));
        }
        return out;
    }

    /** Fills the placeholders of every line. */
    public static List<String> apply(List<String> lines, Map<String, String> values) {
        List<String> out = new ArrayList<>(lines.size());
        for (String line : lines) {
            out.add(apply(line, values));
        }
        return out;
    }

    /** Turns & colour codes into § ones: "&aHi" becomes "§aHi", while "Tom & Jerry" stays. */
    public static String chat(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == '&' && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = '§';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    /** Removes & and § colour codes. */
    public static String strip(String text) {
        return CODE.matcher(text).replaceAll("");
    }

    /** Coloured lore lines; a line holding \n becomes several lines. */
    public static List<String> lore(List<String> lines) {
        List<String> out = new ArrayList<>(lines.size());
        for (String line : lines) {
            for (String part : line.split("\n", -1)) {
                out.add(chat(part));
            }
        }
        return out;
    }

    /** Shows the coloured text on the player's action bar. */
    public static void actionBar(Player player, String text) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(chat(text)));
    }

    /** Whether this server can show action-bar text: the chat-component classes are there. */
    public static boolean reich() {
        return REICH;
    }

    private static boolean present(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException | LinkageError missing) {
            return false;
        }
    }
}
