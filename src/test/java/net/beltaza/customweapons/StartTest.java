package net.beltaza.customweapons;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class StartTest extends ServerHarness {

    @Test
    void startWritesFilesAndLoadsTheSamples() throws Exception {
        String log = String.join("\n", server.server().output());
        assertTrue(log.contains("SKCustomWeapons ready - 5 weapon(s), 12 abilities; protection:"), log);
        for (String file : new String[] {"settings.yml", "menu-weapons.yml", "menu-weaponshop.yml", "weapons.yml"}) {
            assertTrue(new File(plugin.getDataFolder(), file).isFile(), file);
        }
    }
}
