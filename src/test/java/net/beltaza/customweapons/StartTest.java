/*
 * Checks the plugin's first start: the hook messages, the sample count, the data files written and
 * the commands bound to the plugin. It then stops the server with a menu open and starts a new
 * server on the same folder after broken weapon entries have been appended. Entries that cannot be
 * read are skipped with warnings, while the rest of the file still loads.
 */
package net.beltaza.customweapons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** Job 1: the first start, stopping with a menu open, and a restart that skips broken weapon entries. */
class StartTest extends ServerHarness {

    @Test
    void startWritesFilesAndLoadsTheSamples() throws Exception {
        String log = String.join("\n", server.server().output());
        assertTrue(log.contains("WorldGuard flag 'sk-weapon-abilities' registered (default allow)."), log);
        assertTrue(log.contains("Created weapons.yml from content/EN/weapons.yml"), log);
        assertTrue(log.contains("PlaceholderAPI hooked"), log);
        assertTrue(log.contains("SKCustomWeapons ready - 5 weapon(s), 12 abilities; protection:"), log);
        for (String file : new String[] {"settings.yml", "menu-weapons.yml", "menu-weaponshop.yml", "weapons.yml"}) {
            assertTrue(new File(plugin.getDataFolder(), file).isFile(), file);
        }
        for (String command : new String[] {"weapons", "cooldown", "weaponshop"}) {
            assertSame(plugin, server.server().getPluginCommand(command).getPlugin(), command);
        }
    }

    @Test
    void stopClosesMenusAndRestartSkipsBrokenEntries() throws Exception {
        run("join Steve", "op Steve", "Steve: /weapons");
        Player steve = player("Steve");
        // While the menu is open, the top inventory is not the player's own inventory.
        assertNotSame(steve.getInventory(), steve.getOpenInventory().getTopInventory());
        File weapons = new File(plugin.getDataFolder(), "weapons.yml");
        // Appends a weapon with an unknown material and a weapon with three abilities, of which
        // only "pat" can be used.
        Files.writeString(weapons.toPath(), Files.readString(weapons.toPath()) + """
                  rock:
                    material: NOT_A_THING
                  odd:
                    material: STICK
                    abilities:
                      wiggle: {trigger: wiggle, effects: [{type: heal}]}
                      boom: {trigger: hit, effects: [{type: explode}]}
                      pat: {trigger: hit, effects: [{type: heal}]}
                """);
        server.stop();
        // Stopping the server closed the menu, so the view's top inventory is the player's own
        // again.
        assertSame(steve.getInventory(), steve.getOpenInventory().getTopInventory());

        // The new server keeps the same folder, so the edited weapons.yml is the file that gets
        // loaded.
        server = StandInServer.start(folder.toFile(), true);
        String log = String.join("\n", server.server().output());
        assertTrue(log.contains("[WARNING] [SKCustomWeapons] weapons.rock: material 'NOT_A_THING' is not an item"), log);
        assertTrue(log.contains("[WARNING] [SKCustomWeapons] weapons.odd.abilities.wiggle: trigger 'wiggle' is not one I know"), log);
        assertTrue(log.contains("[WARNING] [SKCustomWeapons] weapons.odd.abilities.boom: effect type 'explode' is not one I know"), log);
        assertTrue(log.contains("[WARNING] [SKCustomWeapons] weapons.odd.abilities.boom: no usable effects - ability skipped."), log);
        // The rock is dropped and only pat is kept, so the counts rise by one each, from 5 to 6
        // weapons and from 12 to 13 abilities.
        assertTrue(log.contains("SKCustomWeapons ready - 6 weapon(s), 13 abilities"), log);
        // The plugin is fetched again because the new server created a new plugin instance.
        plugin = (WeaponsPlugin) server.server().getPluginManager().getPlugin("SKCustomWeapons");
        assertEquals(1, plugin.weapon("odd").abilities.size());
    }
}
