/*
 * Gives each weapons plugin the lifecycle and message handling it shares, leaving the weapon logic
 * to start and stop. onLoad runs early and only logs its failures; onEnable loads settings.yml,
 * then calls start, and on any exception logs where the file is and disables the plugin. line and
 * message read the messages section of that loaded file, so they are for use after onEnable. Both
 * treat a leading <actionbar> marker specially.
 */
package net.beltaza.customweapons;

import java.util.Map;

import net.beltaza.customweapons.lib.SKModule;
import net.beltaza.customweapons.lib.config.ConfigFile;
import net.beltaza.customweapons.lib.platform.Startup;
import net.beltaza.customweapons.lib.text.Text;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Everything about a weapons plugin that is not the weapons themselves.
 *
 * <p>Owns {@code settings.yml}, the message plumbing and startup.
 */
public abstract class WeaponsBase extends SKModule {

    /** A value in {@code messages} beginning with this is shown on the action bar, with the prefix ignored. */
    static final String ACTIONBAR = "<actionbar>";

    /**
     * Set in onEnable; line, message and config() depend on it being set.
     */
    private ConfigFile config;

    /** Starts the plugin. Runs after {@code settings.yml} is loaded. */
    protected abstract void start() throws Exception;

    /**
     * Runs in {@code onLoad}, before {@code settings.yml} is loaded. A failure here is logged and
     * startup carries on.
     */
    protected void early() { }

    /** Stops the plugin. */
    protected void stop() { }

    @Override
    public final void onLoad() {
        // Throwable is caught so that even an error in early() cannot stop the plugin from
        // loading.
        try {
            early();
        } catch (Throwable broken) {
            getLogger().warning("Early setup failed, carrying on without it: " + broken);
        }
    }

    @Override
    public final void onEnable() {
        // Loaded before start(), so start can read settings.
        config = new ConfigFile(this, "settings.yml").load(true);
        try {
            start();
            // Runs only when start() returned normally.
            Startup.melde(this);
        } catch (Exception failed) {
            getLogger().severe("Startup failed - check plugins/" + getName()
                    + "/" + config.realPath());
            failed.printStackTrace();
            // A failed start leaves the plugin disabled instead of half running.
            disableSelf();
        }
    }

    @Override
    public final void onDisable() {
        // No try here: what stop() throws is left to the server.
        stop();
    }

    /** The {@code settings.yml} the plugin is configured by. */
    protected ConfigFile config() {
        return config;
    }

    /**
     * A message from {@code settings.yml} with its placeholders filled in, NOT colored and
     * without the action bar marker.
     */
    public String line(String key, Map<String, String> values) {
        // A missing key gives an empty string, and placeholders are still applied to it.
        String raw = config.yaml().getString("messages." + key, "");
        if (raw == null) {
            return "";
        }
        // The marker is removed BEFORE placeholders are replaced.
        if (raw.startsWith(ACTIONBAR)) {
            raw = raw.substring(ACTIONBAR.length());
        }
        return Text.apply(raw, values);
    }

    /**
     * Sends a message in chat, or shows it on the action bar for {@code <actionbar>} values.
     * Empty or missing messages send nothing.
     *
     * @return whether it was shown on a player's action bar (a console gets action bar text in
     *         chat instead)
     */
    public boolean message(CommandSender to, String key, Map<String, String> values) {
        String raw = config.yaml().getString("messages." + key, "");
        // Missing, empty or recipientless messages send nothing and return false.
        if (raw == null || raw.isEmpty() || to == null) {
            return false;
        }

        // The marker sends the line to the action bar - no prefix, no chat.
        if (raw.startsWith(ACTIONBAR)) {
            String plain = Text.apply(raw.substring(ACTIONBAR.length()), values);
            // A value that is only the marker, or fills to nothing, shows nothing.
            if (plain.isEmpty()) {
                return false;
            }
            if (to instanceof Player player) {
                Text.actionBar(player, plain);
                return true;
            }
            // No action bar to show it on: the text goes to chat.
            to.sendMessage(Text.chat(plain));
            return false;
        }

        // Multi-line values get no prefix.
        String prefix = raw.indexOf('\n') >= 0 ? "" : config.yaml().getString("prefix", "");
        to.sendMessage(Text.chat(Text.apply(prefix + raw, values)));
        // Chat messages always return false; only the action bar path returns true.
        return false;
    }

    /** A message that needs no placeholders: the common case of {@link #message(CommandSender, String, Map)}. */
    public boolean message(CommandSender to, String key) {
        return message(to, key, Map.of());
    }
}
