// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.command;

import java.util.List;
import org.bukkit.plugin.Plugin;

/** A command from plugin.yml, run by its executor and completed by its tab completer. */
public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    protected PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
    }

    /**
     * No permission test runs here, so a sender without the command's permission still reaches the
     * executor; Bukkit's execute calls testPermission first and returns without running it when
     * that fails. Only RuntimeException is wrapped in CommandException here, where Bukkit wraps
     * any Throwable.
     */
    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!owningPlugin.isEnabled()) {
            throw new CommandException("Cannot execute command '" + commandLabel + "' in plugin " + owningPlugin.getName() + " - plugin is disabled.");
        }
        CommandExecutor target = executor != null ? executor : (owningPlugin instanceof CommandExecutor ? (CommandExecutor) owningPlugin : null);
        boolean success;
        try {
            success = target != null && target.onCommand(sender, this, commandLabel, args);
        } catch (RuntimeException ex) {
            throw new CommandException("Unhandled exception executing command '" + commandLabel + "' in plugin " + owningPlugin.getName(), ex);
        }
        if (!success && !usageMessage.isEmpty()) {
            for (String line : usageMessage.replace("<command>", commandLabel).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return success;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public Plugin getPlugin() {
        return owningPlugin;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) throws IllegalArgumentException {
        List<String> completions = null;
        TabCompleter target = completer != null ? completer : (owningPlugin instanceof TabCompleter ? (TabCompleter) owningPlugin : null);
        if (target != null) {
            completions = target.onTabComplete(sender, this, alias, args);
        }
        return completions == null ? super.tabComplete(sender, alias, args) : completions;
    }
}
