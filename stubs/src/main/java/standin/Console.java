// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.block.data.Directional;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

/**
 * The stand-in's start and console: loads plug-ins, then runs one action per line (see
 * STAND-IN.md); tests drive it through the constructor, start, execute and stop.
 */
public final class Console {
    private final StandinServer server;
    /**
     * Set only by start; block and showWorld use it, so lines that touch blocks or the world need
     * start to have run first.
     */
    private StandinWorld world;
    /**
     * Makes stop run shutdown once, since both a "stop" line through execute and the end of main
     * call it.
     */
    private boolean stopped;

    /** A server whose folder is serverDir (plug-ins under serverDir/plugins); all output goes to out. */
    public Console(File serverDir, PrintStream out) {
        server = new StandinServer(serverDir.getAbsoluteFile(), out);
    }

    /** Creates world "world", becomes Bukkit's server, then loads and enables PlaceholderAPI and the given plug-ins (jars or folders). */
    public void start(List<File> plugins) {
        world = server.createWorld("world");
        // Set before any plug-in is created, so constructors and onEnable can already reach the
        // server through Bukkit.
        Bukkit.setServer(server);
        StandinPluginManager pm = server.getPluginManager();
        List<Plugin> loaded = new ArrayList<>();
        try {
            // PlaceholderAPI is added first, with no file; if it fails, the error is logged and
            // the other plug-ins still load.
            loaded.add(pm.add(PlaceholderPlugin.class, PlaceholderPlugin.description(), null));
        } catch (Exception e) {
            server.getLogger().log(Level.SEVERE, "Could not create PlaceholderAPI", e);
        }
        for (File file : plugins) {
            try {
                loaded.add(pm.load(file));
            } catch (Throwable e) {
                server.getLogger().log(Level.SEVERE, "Could not load '" + file + "'", e);
            }
        }
        // Enabling waits until every plug-in is loaded, then goes in load order, PlaceholderAPI
        // first.
        for (Plugin plugin : loaded) {
            pm.enable(plugin);
        }
    }

    /** Disables the plug-ins (onDisable) and cancels their tasks. */
    public void stop() {
        if (!stopped) {
            stopped = true;
            server.shutdown();
        }
    }

    /** Runs one console line. */
    public void execute(String line) {
        // Only leading blanks go, because tab completion reads trailing ones from the raw line.
        line = line.stripLeading();
        if (line.isBlank() || line.startsWith("#")) {
            return;
        }
        try {
            run(line);
        } catch (Exception | LinkageError e) {
            server.getLogger().log(Level.WARNING, "Could not run '" + line.strip() + "'", e);
        }
    }

    /** line has no leading blanks; trailing ones matter only to tab. */
    private void run(String line) {
        String raw = line;
        line = line.strip();
        String[] w = line.split("\\s+");
        int colon = line.indexOf(": ");
        // Chat form: the first word ends with the colon of the first ": ". "Alex: hi there" gives
        // w[0]="Alex:", colon=4=length-1, so Alex chats "hi there"; "Alex:hi" has no ": " and
        // falls through to a command.
        if (w[0].endsWith(":") && colon > 0 && colon == w[0].length() - 1) {
            StandinPlayer p = player(w[0].substring(0, colon));
            if (p != null) {
                p.chat(line.substring(colon + 2));
            }
            return;
        }
        switch (w[0].toLowerCase(Locale.ROOT)) {
            case "join" -> join(w[1], w.length > 2 && w[2].equalsIgnoreCase("op"));
            case "perm" -> with(w[1], p -> p.permissions.add(w[2]));
            case "hold" -> with(w[1], p -> p.getInventory().setHeldItemSlot(Integer.parseInt(w[2])));
            case "click" -> with(w[1], p -> p.click(Integer.parseInt(w[2]),
                    w.length > 3 ? ClickType.valueOf(w[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT));
            case "close" -> with(w[1], StandinPlayer::closeInventory);
            case "place" -> with(w[1], p -> p.place(block(w, 2)));
            // Form is break NAME x y z [sneak], so the sneak flag is the sixth word.
            case "break" -> with(w[1], p -> p.breakBlock(block(w, 2), w.length > 5 && w[5].equalsIgnoreCase("sneak")));
            case "left" -> with(w[1], p -> p.interact(Action.LEFT_CLICK_BLOCK, block(w, 2)));
            case "right" -> with(w[1], p -> {
                // "right NAME x y z" has five words and clicks that block; "right NAME" clicks air
                // with no block.
                if (w.length > 4) {
                    p.interact(Action.RIGHT_CLICK_BLOCK, block(w, 2));
                } else {
                    p.interact(Action.RIGHT_CLICK_AIR, null);
                }
            });
            case "show" -> with(w[1], this::show);
            case "world" -> showWorld();
            case "tick" -> {
                // "tick" alone advances the scheduler once; "tick 20" runs twenty ticks.
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < n; i++) {
                    server.getScheduler().tick();
                }
            }
            case "quit" -> with(w[1], server::removePlayer);
            case "stop" -> stop();
            case "tab" -> with(w[1], p -> {
                // Uses the raw line so trailing blanks survive: "tab Alex /give " completes "give
                // " (slash removed), asking for the next argument rather than the command name.
                String[] parts = raw.split("\\s+", 3);
                String text = parts.length > 2 ? parts[2] : "";
                server.print(server.tabComplete(p, text.startsWith("/") ? text.substring(1) : text).toString());
            });
            case "papi" -> {
                if (w.length > 3 && w[1].equalsIgnoreCase("parse")) {
                    // A limit of 4 keeps the text's own spaces: "papi parse Alex Hi %x%" gives "Hi
                    // %x%".
                    String text = line.split("\\s+", 4)[3];
                    server.print(PlaceholderAPI.setPlaceholders(server.getPlayerExact(w[2]), text));
                } else {
                    server.print("Usage: papi parse <player> <text>");
                }
            }
            // Any other line becomes a console command, with one leading slash removed.
            default -> server.dispatchCommand(server.getConsoleSender(), line.startsWith("/") ? line.substring(1) : line);
        }
    }

    private void join(String name, boolean op) {
        // A name already online is refused, so no second player or join event is made.
        if (server.getPlayerExact(name) != null) {
            server.print(name + " is already online");
            return;
        }
        StandinPlayer player = server.addPlayer(name, op);
        PlayerJoinEvent event = new PlayerJoinEvent(player, "\u00A7e" + name + " joined the game");
        server.getPluginManager().callEvent(event);
        // The join message is printed only when it is non-null after the listeners have run.
        if (event.getJoinMessage() != null) {
            server.print(event.getJoinMessage());
        }
    }

    private StandinPlayer player(String name) {
        StandinPlayer p = (StandinPlayer) server.getPlayerExact(name);
        // Prints the notice and returns null when nobody by that name is online; callers then do
        // nothing.
        if (p == null) {
            server.print("No player named " + name);
        }
        return p;
    }

    private void with(String name, java.util.function.Consumer<StandinPlayer> action) {
        StandinPlayer p = player(name);
        if (p != null) {
            action.accept(p);
        }
    }

    private StandinBlock block(String[] w, int from) {
        // Reads the three words from index from on as x, y and z, so callers need from+2 inside
        // the line.
        return (StandinBlock) world.getBlockAt(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    /** MATERIAL xAMOUNT "name" [lore | lore] */
    static String describe(ItemStack item) {
        // Builds e.g. DIAMOND x3 "Gem" [first | second], with colour codes stripped from name and
        // lore; item must be non-null, and a null meta or absent name or lore simply omits that
        // part.
        StringBuilder sb = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        if (meta != null && meta.hasDisplayName()) {
            sb.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
        }
        if (meta != null && meta.hasLore()) {
            sb.append(" [").append(ChatColor.stripColor(String.join(" | ", meta.getLore()))).append(']');
        }
        return sb.toString();
    }

    private void show(StandinPlayer p) {
        StandinView view = p.openView();
        // Null means only the player's own inventory is shown, with no top view.
        if (view == null) {
            server.print("VIEW none (own inventory)");
        } else {
            server.print("VIEW \"" + view.getTitle() + "\" (" + view.top.getSize() + " slots)");
            ItemStack[] top = view.top.getContents();
            for (int i = 0; i < top.length; i++) {
                if (top[i] != null) {
                    server.print("  slot " + i + ": " + describe(top[i]));
                }
            }
        }
        server.print("INVENTORY of " + p.getName() + " (held slot " + p.getInventory().getHeldItemSlot() + ")");
        ItemStack[] inv = p.getInventory().getContents();
        for (int i = 0; i < inv.length; i++) {
            if (inv[i] != null) {
                // Only non-empty slots are printed; the index OFF_HAND is labelled "off hand".
                server.print("  " + (i == StandinPlayerInventory.OFF_HAND ? "off hand" : "slot " + i) + ": " + describe(inv[i]));
            }
        }
        server.print("CURSOR " + (p.cursor() == null ? "empty" : describe(p.cursor())));
        server.print("HEALTH " + p.getHealth());
    }

    private void showWorld() {
        for (StandinBlock b : world.solidBlocks()) {
            String facing = b.data instanceof Directional d ? " facing=" + d.getFacing() : "";
            server.print("BLOCK " + b.x + " " + b.y + " " + b.z + " " + b.getType() + facing + (b.open ? " open" : ""));
        }
        // Iterates a copy, so changes to world.entities during printing do not disturb the loop.
        for (StandinEntity e : new ArrayList<>(world.entities)) {
            String name = e.getCustomName() == null ? "" : " \"" + ChatColor.stripColor(e.getCustomName()) + "\"";
            String item = e instanceof StandinItem i ? " " + describe(i.getItemStack()) : "";
            server.print(String.format(Locale.ROOT, "ENTITY %s %.2f %.2f %.2f%s%s", e.getType(), e.location.getX(), e.location.getY(), e.location.getZ(), name, item));
        }
        server.print("PARTICLES" + counts(world.particles));
        server.print("SOUNDS" + counts(world.sounds));
    }

    private static String counts(Map<String, Integer> counts) {
        StringBuilder sb = new StringBuilder();
        counts.forEach((k, v) -> sb.append(' ').append(k).append('=').append(v));
        // Drains the map, so each "world" reports only the particles and sounds since the previous
        // one; {flame=3} gives " flame=3", an empty map " none".
        counts.clear();
        return sb.length() == 0 ? " none" : sb.toString();
    }

    /** In the current folder: loads plugins/*.jar, then runs standard input line by line until "stop" or its end. */
    public static void main(String[] args) throws Exception {
        Console console = new Console(new File("."), System.out);
        // listFiles gives null when there is no plugins folder, which becomes an empty list.
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        List<File> files = jars == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(jars));
        // Natural File order, by path, so the load order does not depend on the order listFiles
        // returns.
        files.sort(null);
        console.start(files);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // A "stop" line (any case, blanks around it) ends the loop without being executed; stop is
        // called after it, as at end of input.
        for (String line; (line = in.readLine()) != null && !line.strip().equalsIgnoreCase("stop"); ) {
            if (!line.isBlank()) {
                System.out.println("> " + line.strip());
            }
            console.execute(line);
        }
        System.out.println("> stop");
        console.stop();
        System.out.flush();
        // Exits the JVM even if plug-ins left threads running.
        System.exit(0);
    }
}
