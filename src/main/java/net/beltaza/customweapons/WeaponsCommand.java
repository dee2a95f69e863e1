/*
 * Handles three commands in one executor. cooldown lists a player's running cooldowns, weaponshop
 * opens the shop, and every other command name is treated as the main command, whose first
 * argument picks a subcommand: menu, give, reload, list, info or reset. Each branch checks its own
 * permission node and answers through plugin.message keys with placeholder maps. The actual work
 * is passed to WeaponsPlugin, its cooldown store and its item tags. Tab completion repeats the
 * same permission checks, so senders are only offered subcommands and names they can use.
 */
package net.beltaza.customweapons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

final class WeaponsCommand implements CommandExecutor, TabCompleter {

    private final WeaponsPlugin plugin;

    WeaponsCommand(WeaponsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The command name is checked before any arguments, so cooldown and weaponshop never reach
        // the subcommand switch. Every path returns true, so Bukkit never prints its own usage
        // line.
        if (cmd.getName().equalsIgnoreCase("cooldown")) {
            cooldown(sender, args);
            return true;
        }
        if (cmd.getName().equalsIgnoreCase("weaponshop")) {
            if (sender instanceof Player player) {
                if (!player.hasPermission("skcustomweapons.shop")) {
                    plugin.denied(player);
                } else {
                    plugin.openShop(player);
                }
            } else {
                plugin.message(sender, "players-only");
            }
            return true;
        }
        // With no arguments, a player with menu permission gets the menu. Anyone else gets usage
        // text, and only senders who may give see the fuller version.
        if (args.length == 0) {
            if (sender instanceof Player player && player.hasPermission("skcustomweapons.menu")) {
                plugin.openMenu(player);
            } else {
                plugin.message(sender, sender.hasPermission("skcustomweapons.give") ? "usage" : "usage-player");
            }
            return true;
        }
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "menu", "gui" -> {
                if (!sender.hasPermission("skcustomweapons.menu")) {
                    plugin.denied(sender);
                    // break leaves the switch and reaches the return true below, which has the
                    // same result as the early return inside reload.
                    break;
                }
                if (sender instanceof Player player) {
                    plugin.openMenu(player);
                } else {
                    plugin.message(sender, "players-only");
                }
            }
            case "give" -> give(sender, args);
            case "reload" -> {
                if (!sender.hasPermission("skcustomweapons.reload")) {
                    plugin.denied(sender);
                    return true;
                }
                // reload returns the number of weapons loaded, and that number fills the weapons
                // placeholder of the reply.
                int count = plugin.reload();
                plugin.message(sender, "reloaded", Map.of("weapons", String.valueOf(count)));
            }
            case "list" -> list(sender);
            case "info" -> info(sender, args);
            case "reset" -> reset(sender, args);
            // An unknown subcommand shows the same permission-dependent usage as the empty
            // command.
            default -> plugin.message(sender, sender.hasPermission("skcustomweapons.give") ? "usage" : "usage-player");
        }
        return true;
    }

    /**
     * Accepts two shapes: give <weapon> gives one to the sending player, and give <player>
     * <weapon> [amount] gives to a named online player.
     */
    private void give(CommandSender sender, String[] args) {
        if (!sender.hasPermission("skcustomweapons.give")) {
            plugin.denied(sender);
            return;
        }
        if (args.length < 2) {
            plugin.message(sender, "usage");
            return;
        }
        Weapon given = plugin.weapon(args[1]);
        // A second argument that matches a weapon counts as a self-give only when it is the last
        // argument. So give sword is a self-give, but give sword dash treats sword as a player
        // name.
        if (given != null && args.length == 2) {
            if (sender instanceof Player player) {
                plugin.give(sender, player, given, 1);
            } else {
                plugin.message(sender, "players-only");
            }
            return;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            // With exactly two arguments the word could have been a weapon or a player, so
            // weapon-not-found is sent and both placeholders get the same text.
            plugin.message(sender, args.length == 2 ? "weapon-not-found" : "player-not-found",
                    Map.of("player", args[1], "weapon", args[1]));
            return;
        }
        // A found player with no weapon after the name, as in give Steve, only gets the usage
        // text.
        if (args.length < 3) {
            plugin.message(sender, "usage");
            return;
        }
        Weapon weapon = plugin.weapon(args[2]);
        if (weapon == null) {
            plugin.message(sender, "weapon-not-found", Map.of("weapon", args[2]));
            return;
        }
        int amount = 1;
        if (args.length > 3) {
            try {
                amount = Integer.parseInt(args[3]);
            } catch (NumberFormatException ignored) {
                // A non-number becomes -1 so it fails the same range check as 0 or 65. Only 1 to
                // 64 passes: give Steve sword 5 gives five, while abc or 100 gets invalid-amount.
                amount = -1;
            }
            if (amount < 1 || amount > 64) {
                plugin.message(sender, "invalid-amount", Map.of("amount", args[3]));
                return;
            }
        }
        plugin.give(sender, target, weapon, amount);
    }

    /**
     * Describes the weapon named by id or, with no id, the weapon in the player's main hand. The
     * console has no hand, so it must name a weapon.
     */
    private void info(CommandSender sender, String[] args) {
        Weapon weapon;
        if (args.length > 1) {
            weapon = plugin.weapon(args[1]);
            if (weapon == null) {
                plugin.message(sender, "weapon-not-found", Map.of("weapon", args[1]));
                return;
            }
        } else if (sender instanceof Player player) {
            weapon = plugin.tags().weapon(player.getInventory().getItemInMainHand());
            if (weapon == null) {
                plugin.message(sender, "not-holding");
                return;
            }
        } else {
            plugin.message(sender, "usage");
            return;
        }
        plugin.describe(sender, weapon);
    }

    private void list(CommandSender sender) {
        List<String> ids = new ArrayList<>();
        for (Weapon weapon : plugin.weapons()) ids.add(weapon.id);
        // With no weapons the count is 0 and the list shows "-" instead of joined ids.
        plugin.message(sender, "list", Map.of(
                "count", String.valueOf(ids.size()),
                "weapons", ids.isEmpty() ? "-" : String.join(", ", ids)));
    }

    /**
     * Resets cooldowns of an online player, optionally narrowed to one weapon, and reports the
     * count returned by the cooldown store.
     */
    private void reset(CommandSender sender, String[] args) {
        if (!sender.hasPermission("skcustomweapons.reset")) {
            plugin.denied(sender);
            return;
        }
        if (args.length < 2) {
            plugin.message(sender, "usage");
            return;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            plugin.message(sender, "player-not-found", Map.of("player", args[1]));
            return;
        }
        // weaponId stays null when no weapon is named; otherwise it is set to the matched weapon's
        // id field.
        String weaponId = null;
        if (args.length > 2) {
            Weapon weapon = plugin.weapon(args[2]);
            if (weapon == null) {
                plugin.message(sender, "weapon-not-found", Map.of("weapon", args[2]));
                return;
            }
            weaponId = weapon.id;
        }
        int count = plugin.cooldowns().reset(target.getUniqueId(), weaponId);
        plugin.message(sender, "reset", Map.of("player", target.getName(), "count", String.valueOf(count)));
    }

    /**
     * Viewing another player's cooldowns needs the reset permission, not the cooldown one. With no
     * argument a player sees their own, and the console must name a player.
     */
    private void cooldown(CommandSender sender, String[] args) {
        Player target;
        if (args.length > 0) {
            if (!sender.hasPermission("skcustomweapons.reset")) {
                plugin.denied(sender);
                return;
            }
            target = Bukkit.getPlayerExact(args[0]);
            if (target == null) {
                plugin.message(sender, "player-not-found", Map.of("player", args[0]));
                return;
            }
        } else if (sender instanceof Player self) {
            if (!self.hasPermission("skcustomweapons.cooldown")) {
                plugin.denied(sender);
                return;
            }
            target = self;
        } else {
            plugin.message(sender, "players-only");
            return;
        }
        // The values in this map are later passed to formatMillis as milliseconds, measured
        // against the current time.
        Map<String, Long> left = plugin.cooldowns().of(target.getUniqueId(), System.currentTimeMillis());
        if (left.isEmpty()) {
            plugin.message(sender, "cooldown-none", Map.of("player", target.getName()));
            return;
        }
        plugin.message(sender, "cooldown-header", Map.of(
                "player", target.getName(), "count", String.valueOf(left.size())));
        for (Map.Entry<String, Long> entry : left.entrySet()) {
            // keys are "weaponId:abilityId"
            String[] keyParts = entry.getKey().split(":", 2);
            // The split limit of 2 keeps any further colons inside the ability part. If the weapon
            // is not loaded, its raw id is shown. If the ability is not found, its raw id is
            // shown, or the whole key when there is no colon.
            Weapon weapon = plugin.weapon(keyParts[0]);
            Ability ability = weapon == null || keyParts.length < 2 ? null : weapon.ability(keyParts[1]);
            Map<String, String> values = new HashMap<>();
            values.put("weapon", weapon == null ? keyParts[0] : plugin.plainName(weapon));
            values.put("ability", ability == null ? keyParts.length > 1 ? keyParts[1] : entry.getKey() : ability.name);
            values.put("time", plugin.time().formatMillis(entry.getValue()));
            plugin.message(sender, "cooldown-line", values);
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        // weaponshop takes no arguments, so it always completes to an empty list.
        List<String> options = new ArrayList<>();
        if (cmd.getName().equalsIgnoreCase("weaponshop")) {
            return options;
        }
        if (cmd.getName().equalsIgnoreCase("cooldown")) {
            // Player names are offered for cooldown only as the first argument and only to senders
            // who may look up other players.
            if (args.length == 1 && sender.hasPermission("skcustomweapons.reset")) {
                options.addAll(visible(sender));
            }
            return filter(options, args[args.length - 1]);
        }
        if (args.length == 1) {
            options.add("info");
            options.add("list");
            if (sender.hasPermission("skcustomweapons.give")) options.add("give");
            if (sender.hasPermission("skcustomweapons.menu")) options.add("menu");
            if (sender.hasPermission("skcustomweapons.reset")) options.add("reset");
            if (sender.hasPermission("skcustomweapons.reload")) options.add("reload");
        } else {
            String sub = args[0].toLowerCase(Locale.ROOT);
            if (sub.equals("give") && sender.hasPermission("skcustomweapons.give")) {
                if (args.length == 2) {
                    // The second give argument may be a weapon or a player, so both weapon ids and
                    // visible names are offered, matching give's two shapes.
                    options.addAll(ids());
                    options.addAll(visible(sender));
                } else if (args.length == 3) {
                    options.addAll(ids());
                } else if (args.length == 4) {
                    // These amounts are only suggestions; give accepts any value from 1 to 64.
                    options.addAll(List.of("1", "2", "5"));
                }
            } else if (sub.equals("info") && args.length == 2) {
                options.addAll(ids());
            } else if (sub.equals("reset") && sender.hasPermission("skcustomweapons.reset")) {
                if (args.length == 2) {
                    options.addAll(visible(sender));
                } else if (args.length == 3) {
                    options.addAll(ids());
                }
            }
        }
        // Only options that begin with the word being typed are kept.
        return filter(options, args[args.length - 1]);
    }

    /**
     * Matching is a case-insensitive prefix check that keeps each option's own case; an empty
     * argument keeps every option.
     */
    private static List<String> filter(List<String> options, String argument) {
        String prefix = argument.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(prefix)) out.add(option);
        }
        return out;
    }

    private List<String> ids() {
        List<String> out = new ArrayList<>();
        for (Weapon weapon : plugin.weapons()) out.add(weapon.id);
        return out;
    }

    /**
     * Players that a player sender cannot see are left out of completion. A non-player sender gets
     * every online name.
     */
    private static List<String> visible(CommandSender sender) {
        List<String> out = new ArrayList<>();
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (sender instanceof Player seer && !seer.canSee(online)) continue;
            out.add(online.getName());
        }
        return out;
    }
}
