/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.command;

import org.bukkit.Bukkit;

/** The console: every permission. */
public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) { Bukkit.getServer().print("[Console] " + message); }

    @Override
    public boolean hasPermission(String node) { return true; }

    @Override
    public String getName() { return "CONSOLE"; }
}
