/*
 * Takes money through Vault. The economy is asked for anew on every call, so one that registers
 * after this plugin started is still found. Every Vault type sits in the nested Vault class,
 * which is only touched once a plugin named Vault is present, so a server without Vault never
 * loads those classes. A debit checks the balance first and reports its outcome instead of
 * throwing.
 */
package net.beltaza.customweapons.lib.economy;

import java.util.Locale;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Money through Vault's economy service.
 */
public final class EconomyHook {

    /** How a debit ended. */
    public enum Outcome { DONE, NOT_ENOUGH, NO_ECONOMY, FAILED }

    /** The result of a debit. */
    public record Booking(Outcome outcome) { }

    private final Plugin plugin;

    public EconomyHook(Plugin plugin) {
        this.plugin = plugin;
    }

    /** Whether an enabled economy answers through Vault right now. */
    public boolean available() {
        return vault() && Vault.economy() != null;
    }

    /** Takes the amount from the player, if there is an economy and the player has enough. */
    public Booking debit(Player player, double amount) {
        return new Booking(vault() ? Vault.debit(plugin, player, amount) : Outcome.NO_ECONOMY);
    }

    /** The player's balance, or 0 without an economy. */
    public double balance(Player player) {
        return vault() ? Vault.balance(player) : 0;
    }

    /** A plain number: whole amounts without decimals (1500), others with two (12.50). */
    public static String format(double amount) {
        return String.format(Locale.ROOT, amount == Math.rint(amount) ? "%.0f" : "%.2f", amount);
    }

    private static boolean vault() {
        return Bukkit.getPluginManager().getPlugin("Vault") != null;
    }

    /** Everything that names a Vault class. */
    private static final class Vault {

        /** The registered economy if it is enabled, else null. */
        static Economy economy() {
            RegisteredServiceProvider<Economy> registration = Bukkit.getServicesManager().getRegistration(Economy.class);
            Economy economy = registration == null ? null : registration.getProvider();
            return economy != null && economy.isEnabled() ? economy : null;
        }

        static Outcome debit(Plugin plugin, Player player, double amount) {
            Economy economy = economy();
            if (economy == null) {
                return Outcome.NO_ECONOMY;
            }
            try {
                if (!economy.has(player, amount)) {
                    return Outcome.NOT_ENOUGH;
                }
                EconomyResponse response = economy.withdrawPlayer(player, amount);
                if (response != null && response.transactionSuccess()) {
                    return Outcome.DONE;
                }
                plugin.getLogger().warning("The economy refused to take " + format(amount) + " from "
                        + player.getName() + ": " + (response == null ? "no answer" : response.errorMessage));
            } catch (RuntimeException broken) {
                // A broken economy plugin must not take the click handler down with it.
                plugin.getLogger().warning("The economy failed to take " + format(amount) + " from "
                        + player.getName() + ": " + broken);
            }
            return Outcome.FAILED;
        }

        static double balance(Player player) {
            Economy economy = economy();
            return economy == null ? 0 : economy.getBalance(player);
        }
    }
}
