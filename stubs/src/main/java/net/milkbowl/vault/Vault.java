/* Stand-in for the Vault plug-in (net.milkbowl.vault.Vault), registering an in-memory economy, with the console command eco. */
package net.milkbowl.vault;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Unlike the Vault plug-in, which has no economy of its own and only links plug-ins to one that
 * another plug-in registers, this stub registers its own in-memory Bank and adds an eco command
 * that Vault lacks.
 */
public final class Vault extends JavaPlugin {

    private final Bank bank = new Bank();
    private boolean registered;

    @Override
    public void onEnable() {
        getCommand("eco").setExecutor(this::eco);
        provide(true);
    }

    @Override
    public void onDisable() {
        provide(false);
    }

    /** Registers or unregisters the economy with the services manager. */
    private void provide(boolean on) {
        if (on == registered) return;
        if (on) getServer().getServicesManager().register(Economy.class, bank, this, ServicePriority.Normal);
        else getServer().getServicesManager().unregister(bank);
        registered = on;
    }

    /** eco set <player> <amount> | eco show <player> | eco off | eco on */
    private boolean eco(CommandSender sender, Command command, String label, String[] args) {
        String verb = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "";
        if (args.length == 1 && (verb.equals("on") || verb.equals("off"))) {
            provide(verb.equals("on"));
            sender.sendMessage("Economy " + (registered ? "registered." : "unregistered."));
            return true;
        }
        Player player = args.length > 1 ? getServer().getPlayerExact(args[1]) : null;
        boolean set = verb.equals("set") && args.length == 3 && args[2].matches("\\d{1,15}(\\.\\d+)?");
        if (player == null || !set && !(verb.equals("show") && args.length == 2)) {
            sender.sendMessage(player == null && args.length > 1 ? "Economy: " + args[1] + " is not online."
                    : "Usage: eco set <player> <amount> | eco show <player> | eco off | eco on");
            return false;
        }
        if (set) bank.set(player.getUniqueId(), Double.parseDouble(args[2]));
        double balance = bank.getBalance(player);
        sender.sendMessage(player.getName() + " has " + (balance == Math.rint(balance) ? String.valueOf((long) balance) : balance));
        return true;
    }

    /** The in-memory economy: balances per player id, starting at 0. */
    public final class Bank implements Economy {

        private final Map<UUID, Double> balances = new HashMap<>();

        @Override
        public boolean isEnabled() {
            return Vault.this.isEnabled();
        }

        @Override
        public boolean has(OfflinePlayer player, double amount) {
            return getBalance(player) >= amount;
        }

        @Override
        public synchronized double getBalance(OfflinePlayer player) {
            return balances.getOrDefault(player.getUniqueId(), 0D);
        }

        @Override
        public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            double have = getBalance(player);
            if (!(amount >= 0)) return new EconomyResponse(0, have, ResponseType.FAILURE, "Cannot withdraw negative funds");
            if (have < amount) return new EconomyResponse(0, have, ResponseType.FAILURE, "Insufficient funds");
            balances.put(player.getUniqueId(), have - amount);
            return new EconomyResponse(amount, have - amount, ResponseType.SUCCESS, "");
        }

        synchronized void set(UUID id, double amount) {
            balances.put(id, amount);
        }
    }
}
