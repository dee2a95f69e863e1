/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
