/* Stand-in for the Bukkit API (org.bukkit.configuration.file.FileConfiguration): only what SKCustomWeapons calls. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemoryConfiguration;

/** A configuration that can be loaded from and saved to text (UTF-8 files). */
public abstract class FileConfiguration extends MemoryConfiguration {
    public FileConfiguration() {
        super();
    }

    /** Writes {@link #saveToString()} to the file, creating its parent folders. */
    public void save(File file) throws IOException {
        Files.createDirectories(file.getAbsoluteFile().toPath().getParent());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public abstract String saveToString();

    public void load(File file) throws IOException, InvalidConfigurationException {
        load(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
    }

    /** Reads the whole reader (then closes it) and loads the text. */
    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringWriter text = new StringWriter();
        try (reader) {
            reader.transferTo(text);
        }
        loadFromString(text.toString());
    }

    /** Replaces the contents with those parsed from the text. */
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
