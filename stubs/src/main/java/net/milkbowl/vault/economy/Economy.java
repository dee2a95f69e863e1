/* Stand-in for Vault (net.milkbowl.vault.economy.Economy): only what SKCustomWeapons calls. */
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {

    boolean isEnabled();

    boolean has(OfflinePlayer player, double amount);

    double getBalance(OfflinePlayer player);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
}
