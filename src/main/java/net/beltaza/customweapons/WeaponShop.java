/*
 * Loads per-weapon shop offers from configuration, decides which weapons a player may see and buy,
 * and takes payment before handing over a freshly built weapon. load must run after the weapons
 * exist, and it swaps in new settings and a new offer map through volatile fields, so buy,
 * visibleFor and the price text can read them without locks. buy checks its gates in order, then
 * either debits money through the economy hook or passes the sale to payByCommand. lastPurchase
 * and inFlight are shared by both payment paths and keep one buyer from being charged twice. Every
 * refusal goes through refuse, and every sale ends in hand.
 */
package net.beltaza.customweapons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.beltaza.customweapons.lib.economy.EconomyHook;
import net.beltaza.customweapons.lib.item.Items;
import net.beltaza.customweapons.lib.platform.Scheduler;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The shop behind the weapon shop menu: who may buy what, what it costs, and the charge.
 *
 * <p>Opt-in: with the shop disabled nothing is for sale.
 */
final class WeaponShop {

    /** Purchases by the same player within this many milliseconds of the last one are ignored. */
    private static final long PURCHASE_COOLDOWN_MS = 500L;

    private final WeaponsPlugin plugin;
    private final EconomyHook economy;

    /**
     * Rewritten by a reload while clicks may be reading them, hence {@code volatile}.
     */
    private volatile boolean enabled;
    /**
     * Window for the menu's two-click confirmation, in milliseconds; load never sets it below 0,
     * and 0 turns confirmation off in the menu.
     */
    private volatile long confirmMillis = 5_000L;
    /** {@code money-format}; always contains {@code %price%}. */
    private volatile String moneyFormat = "$%price%";
    /** weapon-id -> offer, replaced whole at load so readers never see half of a reload. */
    private volatile Map<String, Offer> offers = Map.of();
    /**
     * Buyer to the time of their last accepted purchase, read by the cooldown check in buy; sweep
     * trims it.
     */
    private final Map<UUID, Long> lastPurchase = new ConcurrentHashMap<>();
    /** Players whose cost-command charge is running: one charge per buyer at a time. */
    private final Set<UUID> inFlight = ConcurrentHashMap.newKeySet();

    /** One weapon for sale. */
    record Offer(String weaponId, double price, String permission,
                 List<String> costCommands, String balancePlaceholder, String currencyName) {

        /**
         * An offer with any cost-command lines is paid through them and never through the economy,
         * whatever its price.
         */
        boolean paysByCommand() {
            return !costCommands.isEmpty();
        }
    }

    WeaponShop(WeaponsPlugin plugin) {
        this.plugin = plugin;
        // The economy hook is created once here, so a reload changes the offers but keeps the same
        // hook.
        this.economy = new EconomyHook(plugin);
    }

    /** Reads the offers off every loaded weapon. The weapons must already be in place. */
    void load(ConfigurationSection config, List<Weapon> weapons) {
        // A missing shop section means closed; the offers are still read below, so offer() and
        // priceText work while the shop is closed.
        this.enabled = config != null && config.getBoolean("enabled", false);
        // Seconds become milliseconds and negatives are clamped: 2.5 gives 2500, -1 gives 0, and
        // no section gives 5000.
        this.confirmMillis = Math.max(0L, (long) ((config == null
                ? 5.0 : config.getDouble("confirm-seconds", 5.0)) * 1000));
        String format = config == null ? null : config.getString("money-format", "$%price%");
        // A format without %price% would drop the amount, so it falls back to the default and the
        // field's rule always holds.
        if (format == null || !format.contains("%price%")) {
            format = "$%price%";
        }
        this.moneyFormat = format;

        // Keeps weapon order while filling; Map.copyOf below then freezes the result before it is
        // published.
        Map<String, Offer> loaded = new LinkedHashMap<>();
        boolean anyMoneyPrice = false;
        for (Weapon weapon : weapons) {
            Offer offer = read(weapon);
            if (offer != null) {
                loaded.put(weapon.id, offer);
                // Only a positive money price needs an economy, so a free weapon or one paid by
                // command does not cause the warning below.
                anyMoneyPrice |= !offer.paysByCommand() && offer.price() > 0;
            }
        }
        // One write replaces the whole map, so a concurrent buy sees either all the old offers or
        // all the new ones.
        this.offers = Map.copyOf(loaded);

        if (!enabled) {
            return;
        }
        plugin.getLogger().info("Weapon shop open: " + loaded.size() + " weapon(s) for sale.");
        // This is only a warning at load; buy refuses those weapons later through the NO_ECONOMY
        // outcome.
        if (anyMoneyPrice && !economy.available()) {
            plugin.getLogger().warning("Weapon shop: weapons are priced in money, but no economy "
                    + "answers through Vault yet - buying them is refused until one does.");
        }
    }

    /**
     * One weapon's section decides itself:
     *
     * <pre>
     * shop:
     *   enabled: true
     *   price: 1500
     *   permission: skcustomweapons.buy.legendary   # optional - who sees it at all
     *
     *   # OR paid with something that is NOT money, by a command the server runs:
     *   cost-command: points take %player% %price%
     *   balance-placeholder: %playerpoints_points%  # what they can afford, asked first
     * </pre>
     *
     * No {@code price} means not for sale.
     */
    private Offer read(Weapon weapon) {
        ConfigurationSection shop = weapon.section.getConfigurationSection("shop");
        // The weapon's own enabled flag defaults to true, so a shop section with a price is enough
        // to put it on sale.
        if (shop == null || !shop.getBoolean("enabled", true)) {
            return null;
        }
        if (!shop.isSet("price")) {
            return null;
        }
        double price;
        Object raw = shop.get("price");
        // YAML may give an Integer, a Double or a quoted string; numbers are taken as they are and
        // anything else is parsed.
        if (raw instanceof Number number) {
            price = number.doubleValue();
        } else {
            // A value that does not parse becomes NaN, which the finiteness check below rejects.
            price = parse(String.valueOf(raw));
        }
        // Rejects negatives, NaN and infinities; a price of 0 is allowed and means free, since buy
        // only debits above 0.
        if (price < 0 || !Double.isFinite(price)) {
            plugin.getLogger().warning("weapons." + weapon.id + ".shop.price: '" + raw
                    + "' is not a price - the weapon is not for sale.");
            return null;
        }
        // A list of command lines OR one line.
        List<String> costCommands = new ArrayList<>(shop.getStringList("cost-command"));
        if (costCommands.isEmpty()) {
            String single = shop.getString("cost-command", "");
            // getStringList returns an empty list for a single string, so a plain line is taken
            // here; an empty YAML list stays empty.
            if (single != null && !single.isBlank() && !shop.isList("cost-command")) {
                costCommands.add(single);
            }
        }
        String balancePlaceholder = shop.getString("balance-placeholder", "");
        // Without it the balance cannot be checked before the charge.
        if (!costCommands.isEmpty() && (balancePlaceholder == null || balancePlaceholder.isBlank())) {
            plugin.getLogger().warning("weapons." + weapon.id + ".shop: paid with a cost-command"
                    + " but no balance-placeholder - the shop cannot check the balance first."
                    + " Add one.");
        }
        // The command list is made immutable so the offer can be shared by concurrent buys; the
        // placeholder is trimmed so foreignBalance sees it without surrounding spaces.
        return new Offer(weapon.id, price,
                shop.getString("permission", ""), List.copyOf(costCommands),
                balancePlaceholder == null ? "" : balancePlaceholder.trim(),
                shop.getString("currency-name", ""));
    }

    /**
     * Returns NaN instead of throwing, for read to reject: " 12.5 " gives 12.5, while "12 coins"
     * gives NaN.
     */
    private static double parse(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    boolean enabled() {
        return enabled;
    }

    long confirmMillis() {
        return confirmMillis;
    }

    /** Its offer, if it is for sale at all. */
    Offer offer(String weaponId) {
        // A null id yields null instead of a map lookup.
        return weaponId == null ? null : offers.get(weaponId);
    }

    /** For sale AND for this buyer - the menu draws nothing else. */
    List<Weapon> visibleFor(Player buyer) {
        List<Weapon> visible = new ArrayList<>();
        // Walks the plugin's weapons in their order, so the menu lists weapons in the same order,
        // filtered to those with an offer the buyer may buy.
        for (Weapon weapon : plugin.weapons()) {
            Offer offer = offers.get(weapon.id);
            if (offer != null && mayBuy(buyer, offer)) {
                visible.add(weapon);
            }
        }
        return visible;
    }

    private static boolean mayBuy(Player buyer, Offer offer) {
        // A blank permission means the offer is open to everyone with shop access.
        return offer.permission() == null || offer.permission().isBlank()
                || buyer.hasPermission(offer.permission());
    }

    /**
     * The price as players read it: money formatted through the economy hook and
     * {@code money-format}, or a plain number plus the currency-name for a price paid by command.
     */
    String priceText(Offer offer) {
        return amountText(offer, offer.price());
    }

    private String amountText(Offer offer, double amount) {
        // Command-paid prices skip the money format: price 250 with currency-name "points" gives
        // "250 points", and with no currency name just "250".
        if (offer.paysByCommand()) {
            String currency = offer.currencyName() == null || offer.currencyName().isBlank()
                    ? "" : " " + offer.currencyName();
            return number(amount) + currency;
        }
        // Money amounts go through the hook's formatting and then into the money-format template
        // in place of %price%.
        return moneyFormat.replace("%price%", EconomyHook.format(amount));
    }

    private static String number(double amount) {
        // Whole values print without a decimal part (1500.0 gives "1500", 12.5 stays "12.5");
        // values of 1e15 or more keep the double form, so the long cast stays exact.
        return amount == Math.rint(amount) && Math.abs(amount) < 1e15
                ? String.valueOf((long) amount) : String.valueOf(amount);
    }

    /**
     * Takes the price and hands over the weapon. Returns whether it was sold.
     *
     * <p>A second purchase by the same buyer within the cooldown is ignored. Every refusal is a
     * configured message.
     */
    boolean buy(Player buyer, String weaponId) {
        // Checks run from cheapest to costliest, and none of them charges anything.
        if (!enabled) {
            plugin.message(buyer, "shop-disabled");
            return false;
        }
        if (!buyer.hasPermission("skcustomweapons.shop")) {
            plugin.denied(buyer);
            return false;
        }
        Weapon weapon = plugin.weapon(weaponId);
        // The weapon must still be loaded and still have an offer; either missing counts as gone.
        Offer offer = weapon == null ? null : offers.get(weapon.id);
        if (offer == null) {
            // No longer for sale, e.g. after a reload.
            refuse(buyer, "shop-gone", Map.of("weapon", weaponId));
            return false;
        }
        if (!mayBuy(buyer, offer)) {
            refuse(buyer, "shop-locked", Map.of("weapon", plugin.plainName(weapon)));
            return false;
        }

        UUID who = buyer.getUniqueId();
        long now = System.currentTimeMillis();
        Long last = lastPurchase.get(who);
        // A repeat click within 500 ms is dropped silently, without a message: a purchase at
        // t=1000 blocks one at t=1400 but not one at t=1500.
        if (last != null && now - last < PURCHASE_COOLDOWN_MS) {
            return false;
        }
        // This early check gives a quick answer; payByCommand claims the slot atomically with
        // inFlight.add.
        if (inFlight.contains(who)) {
            return false; // a charge for this buyer is still running
        }
        // No free slot, no sale.
        if (Items.freeSlots(buyer) < 1) {
            refuse(buyer, "shop-inventory-full", Map.of());
            return false;
        }
        ItemStack item = weapon.build(plugin); // built before the charge: a broken weapon costs nothing
        if (item == null) {
            refuse(buyer, "weapon-broken", Map.of("weapon", weapon.id));
            return false;
        }
        // Built once and reused by the refusal messages and the thank-you, so each shows the same
        // weapon name and price.
        Map<String, String> placeholders = values(weapon, offer);

        // A command-paid sale returns here and never reaches the economy path below.
        if (offer.paysByCommand()) {
            return payByCommand(buyer, weapon, offer, item, placeholders, now);
        }

        // A price of 0 skips the debit and goes straight to delivery.
        if (offer.price() > 0) {
            EconomyHook.Booking booking = economy.debit(buyer, offer.price());
            switch (booking.outcome()) {
                case DONE -> { }
                // The refusal tells the balance and what is missing.
                case NOT_ENOUGH -> {
                    // The balance is read again after the refused debit, only to fill the message:
                    // price 1500 with balance 1200 reports a missing 300, and missing never drops
                    // below 0.
                    double balance = economy.balance(buyer);
                    Map<String, String> detail = new HashMap<>(placeholders);
                    detail.put("balance", amountText(offer, balance));
                    detail.put("missing", amountText(offer,
                            Math.max(0D, offer.price() - balance)));
                    refuse(buyer, "shop-not-enough", detail);
                    return false;
                }
                case NO_ECONOMY -> {
                    refuse(buyer, "shop-no-economy", placeholders);
                    return false;
                }
                default -> {
                    refuse(buyer, "shop-failed", placeholders);
                    return false;
                }
            }
        }

        // The cooldown starts only after payment succeeded, so refused attempts do not lock the
        // buyer out.
        lastPurchase.put(who, now);
        sweep(now);
        hand(buyer, weapon, item, placeholders);
        return true;
    }

    /**
     * A price in something that is NOT money: the balance is asked for first through the
     * balance-placeholder, and the cost-command lines only run once it is enough.
     *
     * <h2>threading</h2>
     * The balance is asked on the calling thread. On Folia every line of the cost-command is then
     * dispatched in order in one global-scheduler task, stopping at the first line that fails;
     * the weapon is handed over (or the refusal sent) back on the player's region.
     *
     * @return whether the purchase was accepted. On Folia delivery happens later.
     */
    private boolean payByCommand(Player buyer, Weapon weapon, Offer offer,
                                 ItemStack item, Map<String, String> placeholders, long now) {
        // null means nothing to check, so the commands run without a balance check; NaN means the
        // check was impossible.
        Double balance = foreignBalance(buyer, offer);
        if (balance != null && balance.isNaN()) {
            refuse(buyer, "shop-currency-unavailable", placeholders); // cannot be asked -> no charge
            return false;
        }
        // Price 500 with balance 320 is refused with balance 320 and missing 180; an equal balance
        // passes.
        if (balance != null && balance < offer.price()) {
            Map<String, String> detail = new HashMap<>(placeholders);
            detail.put("balance", amountText(offer, balance));
            detail.put("missing", amountText(offer, Math.max(0D, offer.price() - balance)));
            refuse(buyer, "shop-not-enough", detail);
            return false;
        }

        UUID who = buyer.getUniqueId();
        // Only one charge per buyer can hold this slot, and it is released in the finally of the
        // charge task.
        if (!inFlight.add(who)) {
            // Two purchases racing would charge twice for one checked balance.
            return false;
        }
        // The cooldown is recorded when the charge is accepted, before the commands run, because
        // on Folia the charge finishes later.
        lastPurchase.put(who, now);
        sweep(now);

        String player = buyer.getName();
        String uuid = who.toString();
        // Uses the plain number, not the formatted text, so a command such as "points take
        // %player% %price%" receives "points take Steve 500".
        String price = number(offer.price());
        List<String> commands = new ArrayList<>();
        for (String template : offer.costCommands()) {
            commands.add(template.replace("%player%", player)
                    .replace("%uuid%", uuid).replace("%price%", price));
        }

        // Runs on the calling thread off Folia, or later on the global scheduler on Folia; lines
        // run in list order and earlier lines are not undone if a later one fails.
        Runnable charge = () -> {
            try {
                for (String command : commands) {
                    if (!console(command)) {
                        // Stop at the first line that fails.
                        plugin.getLogger().warning("Weapon shop: the cost-command '" + command
                                + "' for " + weapon.id + " failed for " + buyer.getName()
                                + " - nothing was handed over."
                                + (commands.size() > 1
                                    ? " Cost lines before it had already run." : ""));
                        atBuyer(buyer, () -> refuse(buyer, "shop-failed", placeholders));
                        return;
                    }
                }
                // Only checked on Folia, where the player can leave between the accepted click and
                // the end of the charge.
                if (Scheduler.folia() && !buyer.isOnline()) {
                    plugin.getLogger().severe("Weapon shop: " + buyer.getName() + " paid for "
                            + weapon.id + " but left before it was handed over - give it with"
                            + " /weapons give.");
                    return;
                }
                // Delivery goes back to the buyer's region, since Items.give touches the player's
                // inventory.
                atBuyer(buyer, () -> hand(buyer, weapon, item, placeholders));
            } finally {
                // Releases the buyer's slot on every exit, including a failed line, a departed
                // buyer or an exception.
                inFlight.remove(who);
            }
        };

        // The return value says the purchase was accepted, not that it was delivered; on Folia
        // failure or delivery is reported later through atBuyer.
        if (Scheduler.folia()) {
            Scheduler.global(plugin, charge);
        } else {
            charge.run();
        }
        return true;
    }

    /**
     * The other currency's balance, or {@code null} when the weapon is not priced against one.
     *
     * <p>NaN means the buyer may NOT be charged: the balance could not be read, so the purchase
     * is refused rather than given away.
     */
    private Double foreignBalance(Player buyer, Offer offer) {
        String placeholder = offer.balancePlaceholder();
        if (placeholder == null || placeholder.isEmpty()) {
            return null; // no balance to ask about
        }
        // Without PlaceholderAPI the balance cannot be read, so NaN makes payByCommand refuse the
        // sale.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null) {
            plugin.debugOnce("shop-papi", "Weapon shop: a balance-placeholder is set, but "
                    + "PlaceholderAPI is not installed - those weapons are refused rather than "
                    + "given away.");
            return Double.NaN;
        }
        String raw;
        try {
            // LinkageError is caught as well, since a missing or mismatched PlaceholderAPI class
            // fails at link time rather than as an ordinary exception.
            raw = PlaceholderBridge.apply(buyer, placeholder);
        } catch (LinkageError | RuntimeException broken) {
            plugin.debugOnce("shop-papi-error", "Weapon shop: PlaceholderAPI failed on "
                    + placeholder + ": " + broken);
            return Double.NaN;
        }
        // An unchanged or empty answer means nothing handles the placeholder.
        if (raw == null || raw.isBlank() || raw.equals(placeholder)) {
            plugin.debugOnce("shop-papi-" + placeholder, "Weapon shop: nobody answers "
                    + placeholder + " - is the plugin that owns that currency installed?");
            return Double.NaN;
        }
        // Thousands separators and any text are stripped before parsing: "1,234.50 pts" gives
        // "1234.50", which is 1234.5.
        String numberOnly = raw.replace(",", "").replaceAll("[^0-9.-]", "");
        try {
            return Double.parseDouble(numberOnly);
        } catch (NumberFormatException notANumber) {
            plugin.debugOnce("shop-papi-nan-" + placeholder, "Weapon shop: " + placeholder
                    + " answered \"" + raw + "\", which is not a number - those weapons are refused.");
            return Double.NaN;
        }
    }

    /** Hands the paid-for weapon over and says thanks. */
    private void hand(Player buyer, Weapon weapon, ItemStack item, Map<String, String> placeholders) {
        // Called only after payment succeeded, or for a price of 0.
        Items.give(buyer, item);
        plugin.message(buyer, "shop-bought", placeholders);
        plugin.playSound(buyer, "bought");
        // The log uses the formatted price text from values, not the raw number.
        plugin.getLogger().info(buyer.getName() + " bought " + weapon.id + " for "
                + placeholders.get("price") + ".");
    }

    /**
     * The shared placeholder map: weapon and price are what players read, while weapon_id and
     * price_raw give the bare id and number.
     */
    private Map<String, String> values(Weapon weapon, Offer offer) {
        Map<String, String> values = new HashMap<>();
        values.put("weapon", plugin.plainName(weapon));
        values.put("weapon_id", weapon.id);
        values.put("price", priceText(offer));
        values.put("price_raw", number(offer.price()));
        return values;
    }

    private void refuse(Player buyer, String key, Map<String, String> values) {
        plugin.message(buyer, key, values);
        plugin.playSound(buyer, "denied");
    }

    /** Forgets purchase timestamps older than the cooldown once the map grows. */
    private void sweep(long now) {
        // Sweeps only past 128 entries, and then removes only entries older than the cooldown,
        // which can no longer block a purchase.
        if (lastPurchase.size() > 128) {
            lastPurchase.entrySet().removeIf(e -> now - e.getValue() > PURCHASE_COOLDOWN_MS);
        }
    }

    /** Runs one cost-command line as console. Returns whether it succeeded. */
    private boolean console(String line) {
        try {
            // dispatchCommand returns false for a line no command handles; both that and a thrown
            // exception count as failure and stop the charge.
            return Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line);
        } catch (RuntimeException broken) {
            plugin.getLogger().warning("Weapon shop: '" + line + "' threw " + broken);
            return false;
        }
    }

    /** Runs the action on the buyer's region (Folia), or right away elsewhere. */
    private void atBuyer(Player buyer, Runnable action) {
        // Off Folia the charge already runs on the thread that called buy, so the action runs
        // right away.
        if (!Scheduler.folia()) {
            action.run();
            return;
        }
        try {
            // On Folia, scheduling can throw once the player has left; that is logged and the
            // action is dropped.
            Scheduler.atEntity(plugin, buyer, action);
        } catch (RuntimeException gone) {
            plugin.getLogger().warning("Weapon shop: could not get back to " + buyer.getName()
                    + ": " + gone);
        }
    }
}
