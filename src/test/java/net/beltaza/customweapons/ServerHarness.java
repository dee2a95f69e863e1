/*
 * Test helper: starts the stand-in server in a fresh folder with the plug-in from its plugin.yml on the class
 * path, as the start command does with the jar, and runs typed lines against it.
 */
package net.beltaza.customweapons;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

abstract class ServerHarness {

    @TempDir
    Path folder;
    StandInServer server;
    WeaponsPlugin plugin;

    @BeforeEach
    void startServer() throws Exception {
        server = StandInServer.start(folder.toFile(), true);
        plugin = (WeaponsPlugin) server.server().getPluginManager().getPlugin("SKCustomWeapons");
    }

    @AfterEach
    void stopServer() {
        if (server.running()) server.stop();
    }

    /** Runs the lines and gives everything they printed, one line per entry. */
    List<String> run(String... lines) throws InterruptedException {
        List<String> printed = new ArrayList<>();
        for (String line : lines) printed.addAll(server.run(line));
        return printed;
    }

    /** The same, as one text. */
    String out(String... lines) throws InterruptedException {
        return String.join("\n", run(lines));
    }

    Player player(String name) {
        return server.server().getPlayerExact(name);
    }

    /** Changes one value in a file of the plug-in's data folder and reloads the plug-in. */
    void set(String file, String path, Object value) throws Exception {
        File data = new File(plugin.getDataFolder(), file);
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(data);
        yaml.set(path, value);
        yaml.save(data);
        run("weapons reload");
    }
}
