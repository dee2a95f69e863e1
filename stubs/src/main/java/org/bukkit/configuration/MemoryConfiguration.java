/* Stand-in for the Bukkit API (org.bukkit.configuration.MemoryConfiguration): only what SKCustomWeapons calls. */
package org.bukkit.configuration;

/** A configuration kept in memory: the root section. */
public class MemoryConfiguration extends MemorySection {
    public MemoryConfiguration() {
        super();
    }
}
