// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.Plugin;
import org.bukkit.profile.PlayerProfile;

/** The server: players, worlds, plug-ins, commands, scheduler; everything it prints goes to one stream. */
final class StandinServer implements Server {
    static final String NO_PERMISSION = "\u00A7cI'm sorry, but you do not have permission to perform this command."
            + " Please contact the server administrators if you believe that this is in error.";
    private final PrintStream out;
    final File pluginsFolder;
    private final Logger logger;
    private final StandinPluginManager pluginManager = new StandinPluginManager(this);
    private final StandinScheduler scheduler = new StandinScheduler(this);
    private final StandinConsoleSender console = new StandinConsoleSender(this);
    private final StandinItemFactory itemFactory = new StandinItemFactory();
    private final List<StandinPlayer> players = new CopyOnWriteArrayList<>();
    private final List<World> worlds = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    StandinServer(File serverDir, PrintStream out) {
        this.out = out;
        this.pluginsFolder = new File(serverDir, "plugins");
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);
        logger.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel().getName() + ": ";
                print(level + formatter.formatMessage(record));
                for (Throwable t = record.getThrown(); t != null; t = t.getCause()) {
                    print((t == record.getThrown() ? "  " : "  Caused by: ") + t
                            + (t.getStackTrace().length > 0 ? " at " + t.getStackTrace()[0] : ""));
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        StandinEnchantment.registerAll();
    }

    /** Prints one line (colour codes stripped). */
    void print(String line) {
        out.println(ChatColor.stripColor(line));
    }

    StandinWorld createWorld(String name) {
        StandinWorld world = new StandinWorld(this, name);
        worlds.add(world);
        return world;
    }

    StandinPlayer addPlayer(String name, boolean op) {
        StandinPlayer player = new StandinPlayer(this, name, op, new Location(worlds.get(0), 0.5, 64, 0.5, 0, 0));
        players.add(player);
        return player;
    }

    void removePlayer(StandinPlayer player) {
        player.quit();
        players.remove(player);
    }

    List<StandinPlayer> onlinePlayers() {
        return players;
    }

    /** The default of a permission as some plugin.yml declares it; undeclared ones are for ops. */
    PermissionDefault permissionDefault(String name) {
        for (Plugin plugin : pluginManager.getPlugins()) {
            for (Permission perm : plugin.getDescription().getPermissions()) {
                if (perm.getName().equalsIgnoreCase(name)) {
                    return perm.getDefault();
                }
            }
        }
        return Permission.DEFAULT_PERMISSION;
    }

    void registerCommands(Plugin plugin) {
        String prefix = plugin.getName().toLowerCase(Locale.ENGLISH) + ":";
        for (Command c : PluginCommandYamlParser.parse(plugin)) {
            PluginCommand command = (PluginCommand) c;
            List<String> labels = new ArrayList<>();
            labels.add(command.getName());
            labels.addAll(command.getAliases());
            for (String label : labels) {
                commands.putIfAbsent(label.toLowerCase(Locale.ENGLISH), command);
                commands.putIfAbsent(prefix + label.toLowerCase(Locale.ENGLISH), command);
            }
        }
    }

    void shutdown() {
        List<Plugin> list = new ArrayList<>(Arrays.asList(pluginManager.getPlugins()));
        Collections.reverse(list);
        for (Plugin plugin : list) {
            pluginManager.disable(plugin);
        }
        scheduler.cancelTasks(null);
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "standin-1.20.4 (MC: 1.20.4)";
    }

    @Override
    public boolean getOnlineMode() {
        // Fixed at false here, whereas a real server reports the online-mode setting from its
        // configuration.
        return false;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(new ArrayList<>(players));
    }

    @Override
    public Player getPlayerExact(String name) {
        for (StandinPlayer p : players) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public World getWorld(String name) {
        for (World w : worlds) {
            if (w.getName().equalsIgnoreCase(name)) {
                return w;
            }
        }
        return null;
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    @Override
    public StandinPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandinScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ENGLISH));
    }

    /** Runs a command line (without "/"): a plug-in's command by name or alias, or the server's give. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" ");
        String label = parts[0].toLowerCase(Locale.ENGLISH);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        PluginCommand command = getPluginCommand(label);
        // Only plug-in commands and give are known here; any other label, vanilla commands
        // included, is printed as unknown to the server output rather than sent to the sender as a
        // real server does.
        if (command == null) {
            // give runs for any sender here, with no check for operator status or permission,
            // unlike the vanilla command.
            if (label.equals("give") || label.equals("minecraft:give")) {
                give(sender, args);
                return true;
            }
            print("Unknown command: " + commandLine);
            return false;
        }
        // The fixed NO_PERMISSION text is always sent, even when plugin.yml gives the command its
        // own permission-message, which a real server would show instead.
        if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage(NO_PERMISSION);
            return true;
        }
        try {
            command.execute(sender, label, args);
        } catch (CommandException e) {
            sender.sendMessage("\u00A7cAn internal error occurred while attempting to perform this command");
            logger.log(Level.SEVERE, "null", e);
        }
        return true;
    }

    /** give PLAYER MATERIAL [AMOUNT]: what does not fit is dropped at the player's feet. */
    private void give(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage("Usage: give <player> <material> [amount]");
            return;
        }
        StandinPlayer player = (StandinPlayer) getPlayerExact(args[0]);
        Material material;
        int amount;
        try {
            material = Material.valueOf(args[1].toUpperCase(Locale.ROOT).replace("MINECRAFT:", ""));
            amount = args.length > 2 ? Integer.parseInt(args[2]) : 1;
        } catch (IllegalArgumentException e) {
            sender.sendMessage("Unknown item or amount: " + String.join(" ", args));
            return;
        }
        if (player == null) {
            sender.sendMessage("No player was found");
            return;
        }
        // Items go in chunks of at most 64, so 130 gives 64, 64, 2; an amount of zero or less adds
        // nothing yet is still reported as given, where vanilla give rejects amounts below 1.
        for (int left = amount; left > 0; left -= 64) {
            for (ItemStack rest : player.getInventory().addItem(new ItemStack(material, Math.min(64, left))).values()) {
                player.world().dropItem(player.getLocation(), rest);
            }
        }
        sender.sendMessage("Gave " + amount + " [" + material + "] to " + player.getName());
    }

    /** The completions for a command line (without "/"), as a player's client would get them. */
    List<String> tabComplete(CommandSender sender, String text) {
        String[] parts = text.split(" ", -1);
        List<String> result = new ArrayList<>();
        if (parts.length == 1) {
            // Every registered label and give are offered whatever the sender's permissions, while
            // a real client is sent only the commands it may use.
            List<String> labels = new ArrayList<>(commands.keySet());
            labels.add("give");
            for (String label : labels) {
                if (label.startsWith(parts[0].toLowerCase(Locale.ENGLISH))) {
                    result.add(label);
                }
            }
            return result;
        }
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null || command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            return result;
        }
        List<String> list = command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return list == null ? result : list;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new StandinInventory(InventoryType.CHEST, size, title, owner);
    }

    @Override
    public ItemFactory getItemFactory() {
        return itemFactory;
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID uniqueId) {
        return new StandinProfile(uniqueId, null);
    }
}
