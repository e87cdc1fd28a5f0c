package com.teltario;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.teltario.crate.Crate;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import standin.Console;

/**
 * Starts the stand-in server in a folder of its own and loads TeltaRio from target/classes, the
 * way the server loads it; console lines go in, the printed lines come back.
 */
public class TestServer implements AutoCloseable {

    private final Path dir;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Console console;

    public TestServer(Path dir) {
        this.dir = dir;
    }

    /** Writes a file into plugins/TeltaRio/ before the start. */
    public TestServer file(String path, String text) throws IOException {
        Path file = dir.resolve("plugins/TeltaRio").resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
        return this;
    }

    /** English messages; the start fills in every other key of config.yml. */
    public TestServer english() throws IOException {
        return file("config.yml", "language: en\n");
    }

    public TestServer start() {
        console = new Console(dir.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        console.start(List.of(new File("target/classes")));
        return this;
    }

    /** Runs console lines and returns what they printed. */
    public String run(String... lines) {
        int from = log().length();
        for (String line : lines) {
            console.execute(line);
        }
        return log().substring(from);
    }

    public String log() {
        return output.toString(StandardCharsets.UTF_8);
    }

    public TeltaRio plugin() {
        return (TeltaRio) Bukkit.getPluginManager().getPlugin("TeltaRio");
    }

    public Player player(String name) {
        return Bukkit.getPlayerExact(name);
    }

    /** The title of the player's open view, colour codes stripped. */
    public String title(String name) {
        return ChatColor.stripColor(player(name).getOpenInventory().getTitle());
    }

    /** An item of the player's open view (raw slot). */
    public ItemStack slot(String name, int rawSlot) {
        return player(name).getOpenInventory().getTopInventory().getItem(rawSlot);
    }

    /** How many items of a material the player carries. */
    public int count(String name, Material material) {
        int count = 0;
        for (ItemStack item : player(name).getInventory().getContents()) {
            if (item != null && item.getType() == material) count += item.getAmount();
        }
        return count;
    }

    public Crate crate(String id) {
        return plugin().getCrateManager().getCrate(id);
    }

    public Path dataFile(String path) {
        return dir.resolve("plugins/TeltaRio").resolve(path);
    }

    /**
     * The way an admin makes and places a crate: Alex (op) puts 2 diamonds and 1 gold ingot into
     * the create screen of "Box", confirms, and places the crate item at 5 64 5.
     */
    public String placedCrate() {
        return run("join Alex op", "give Alex diamond 2", "give Alex gold_ingot 1",
                "Alex: /teltario create Box", "click Alex 54 SHIFT_LEFT", "click Alex 55 SHIFT_LEFT",
                "click Alex 53", "place Alex 5 64 5");
    }

    @Override
    public void close() {
        if (console != null) console.stop();
    }
}
