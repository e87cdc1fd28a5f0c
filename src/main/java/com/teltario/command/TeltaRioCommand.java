/*
 * Dispatches the /teltario subcommands. onCommand lowercases the first argument and checks it
 * against a fixed list, printing the usage lines for anything unknown. It then opens one of three
 * GUI screens for editor, create and reward, and handles givekey and reload itself. giveKey works
 * out the crate, the target (a player or "all") and an optional positive amount, builds a single
 * key item, and hands it out through giveKeys in stacks. All text comes from the crate manager by
 * key through msg, with placeholders replaced afterwards. onTabComplete suggests options for the
 * first three arguments and filters them by the typed prefix.
 */
package com.teltario.command;

import com.teltario.TeltaRio;
import com.teltario.crate.Crate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Handles /teltario: editor, create, reward, givekey and reload; anything else prints the usage
 * lines. plugin.yml keeps /teltario to teltario.admin, so the server refuses other senders.
 */
public class TeltaRioCommand implements CommandExecutor, TabCompleter {

    /**
     * The order matters: sendUsage prints one "usage-<name>" message per entry in this order, and
     * tab completion offers the entries as listed. Each name here also needs a case in the switch
     * below.
     */
    private static final List<String> SUBCOMMANDS = Arrays.asList("editor", "create", "reward", "givekey", "reload");

    private final TeltaRio plugin;

    public TeltaRioCommand(TeltaRio plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the result is the empty string, which is not in the list, so a bare
        // /teltario prints the usage. Lowercasing lets "GiveKey" match "givekey".
        String sub = args.length > 0 ? args[0].toLowerCase() : "";
        if (!SUBCOMMANDS.contains(sub)) {
            sendUsage(sender);
            // Returning true, even for bad input, stops Bukkit from also printing the command's
            // plugin.yml usage text.
            return true;
        }

        // The three screens can only be shown to players; givekey and reload also work from the
        // console.
        Player player = sender instanceof Player p ? p : null;
        // player is null for the console, and the three screen cases pass player on. This guard
        // must therefore run before the switch.
        if (player == null && (sub.equals("editor") || sub.equals("create") || sub.equals("reward"))) {
            sender.sendMessage(msg("players-only"));
            return true;
        }

        switch (sub) {
            case "editor" -> plugin.getGuiManager().openEditorMain(player);
            case "create" -> {
                if (args.length < 2) {
                    sendUsage(sender);
                    return true;
                }
                // The name keeps its spaces and colour codes; the crate id is slugified from it later.
                String name = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                // For example, "/teltario create &6Gold Box" passes the name "&6Gold Box".
                plugin.getGuiManager().openCreateGui(player, name);
            }
            case "reward" -> plugin.getGuiManager().openRewardGenGui(player);
            case "givekey" -> giveKey(sender, args);
            case "reload" -> {
                // The config is reloaded first and the holograms are rebuilt after loadAll,
                // because reloadAll walks the crate manager's crate list. The display-effect task
                // is restarted last, so a changed particle setting takes effect, as the reload
                // test checks.
                plugin.reloadConfig();
                plugin.getCrateManager().loadAll();
                plugin.getHologramManager().reloadAll();
                plugin.getEffectManager().startDisplayEffectsTask();
                sender.sendMessage(msg("reloaded"));
            }
        }
        return true;
    }

    /**
     * Expected form: givekey <crate> <player|all> [amount]. With fewer than three arguments the
     * usage is printed and nothing is given.
     */
    private void giveKey(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sendUsage(sender);
            return;
        }

        Crate crate = plugin.getCrateManager().getCrate(args[1]);
        if (crate == null) {
            sender.sendMessage(msg("crate-not-found").replace("%crate%", args[1]));
            return;
        }

        // "all" matches in any case. It is checked before the player lookup, so a player literally
        // named "all" cannot be targeted by name.
        boolean all = args[2].equalsIgnoreCase("all");
        Player target = all ? null : Bukkit.getPlayerExact(args[2]);
        if (!all && target == null) {
            sender.sendMessage(msg("player-not-found").replace("%player%", args[2]));
            return;
        }

        // An omitted amount means one key.
        int amount = 1;
        if (args.length > 3) {
            try {
                amount = Integer.parseInt(args[3]);
            } catch (NumberFormatException e) {
                // A non-number becomes 0 so it falls into the same refusal as zero and negative
                // values. Both "x" and "0" give invalid-amount, as the test checks.
                amount = 0;
            }
            if (amount <= 0) {
                sender.sendMessage(msg("invalid-amount"));
                return;
            }
        }

        // One key item is built here and cloned for each stack in giveKeys, so every recipient
        // gets identical keys.
        ItemStack key = plugin.getCrateManager().createKeyItem(crate);
        if (all) {
            // Every online player is included, the sending player too; the sender gets a single
            // summary message afterwards.
            for (Player online : Bukkit.getOnlinePlayers()) {
                giveKeys(online, key, amount, crate);
            }
            sender.sendMessage(msg("key-given-all")
                    .replace("%amount%", String.valueOf(amount))
                    .replace("%crate%", crate.getDisplayName()));
        } else {
            giveKeys(target, key, amount, crate);
            sender.sendMessage(msg("key-given")
                    .replace("%amount%", String.valueOf(amount))
                    .replace("%crate%", crate.getDisplayName())
                    .replace("%player%", target.getName()));
        }
    }

    /**
     * Gives the keys in stacks of at most 64; whatever does not fit is dropped at the player's
     * feet, as rewards are.
     */
    private void giveKeys(Player target, ItemStack key, int amount, Crate crate) {
        // Each pass hands out at most one full stack. For example, an amount of 150 gives stacks
        // of 64, 64 and 22, and left ends at -42.
        for (int left = amount; left > 0; left -= 64) {
            ItemStack stack = key.clone();
            stack.setAmount(Math.min(left, 64));
            // addItem returns whatever did not fit; each leftover stack is dropped at the player's
            // location.
            for (ItemStack rest : target.getInventory().addItem(stack).values()) {
                target.getWorld().dropItemNaturally(target.getLocation(), rest);
            }
        }
        // One received message per call, whatever the amount.
        target.sendMessage(msg("key-received").replace("%crate%", crate.getDisplayName()));
    }

    private void sendUsage(CommandSender sender) {
        for (String sub : SUBCOMMANDS) {
            sender.sendMessage(msg("usage-" + sub));
        }
    }

    /**
     * Every player-facing text passes through here, so message keys must exist in the crate
     * manager's messages.
     */
    private String msg(String key) {
        return plugin.getCrateManager().getMessage(key);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        // This guard keeps args[args.length - 1] below from indexing an empty array.
        if (args.length == 0) {
            return options;
        }
        if (args.length == 1) {
            options.addAll(SUBCOMMANDS);
        } else if (args[0].equalsIgnoreCase("givekey") && args.length == 2) {
            options.addAll(plugin.getCrateManager().getCrates().keySet());
        } else if (args[0].equalsIgnoreCase("givekey") && args.length == 3) {
            for (Player online : Bukkit.getOnlinePlayers()) {
                options.add(online.getName());
            }
            options.add("all");
        }

        // Only the options starting with what has been typed so far are offered.
        String typed = args[args.length - 1].toLowerCase();
        List<String> matches = new ArrayList<>();
        for (String option : options) {
            // The prefix test ignores case on both sides: typing "GI" still offers "givekey", and
            // a typed "al" offers "all" and any player whose name starts with "Al".
            if (option.toLowerCase().startsWith(typed)) {
                matches.add(option);
            }
        }
        return matches;
    }
}
