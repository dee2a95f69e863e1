/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
