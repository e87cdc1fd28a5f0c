/*
 * Keeps floating text above each placed crate as a column of invisible marker armor stands,
 * recorded in a map from block location to its stands. createCrateHologram always clears the
 * location's old column first, so every other method rebuilds simply by calling it. reloadAll,
 * recreateCrateHolograms and the chunk-load handler each decide which locations to rebuild. Every
 * stand carries a persistent tag holding the crate id. cleanupOrphanedHolograms uses that tag to
 * find stands the map does not hold. A repeating task rewrites the fourth line of limited-time
 * crates with the time left.
 */
package com.teltario.hologram;

import com.teltario.TeltaRio;
import com.teltario.crate.Crate;
import com.teltario.util.ColorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.persistence.PersistentDataType;

/**
 * Floating text above placed crates, one invisible marker armor stand a line. The stands are
 * tagged and not saved with the world, so they are rebuilt when their chunk loads.
 */
public class HologramManager implements Listener {

    /**
     * The vertical gap between two text lines, in blocks.
     */
    private static final double LINE_HEIGHT = 0.25;

    private final TeltaRio plugin;
    private final NamespacedKey hologramKey;
    /**
     * Lookups rely on Location.equals, which compares the world, the coordinates, yaw and pitch. A
     * location must therefore match the one stored in the crate exactly to find its stands.
     */
    private final Map<Location, List<ArmorStand>> holograms = new HashMap<>();

    public HologramManager(TeltaRio plugin) {
        this.plugin = plugin;
        this.hologramKey = new NamespacedKey(plugin, "hologram");
    }

    public void createCrateHologram(Location loc, Crate crate) {
        // Clearing first means a rebuild never leaves two columns at one spot, and an old column
        // is removed even when the world turns out to be null.
        removeHologram(loc);
        if (loc.getWorld() == null) return;

        List<String> lines = new ArrayList<>();
        lines.add(ColorUtil.colorize(crate.getHologramColor() + crate.getDisplayName()));
        lines.add(plugin.getCrateManager().getMessageRaw("hologram-preview"));
        lines.add(plugin.getCrateManager().getMessageRaw("hologram-open"));
        if (crate.isLimitedTime()) {
            lines.add(getRemainingLine(crate));
        }

        // The first line is the highest; each further line sits one step lower.
        List<ArmorStand> stands = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            Location lineLoc = loc.clone().add(0.5, 1.0 + (lines.size() - 1 - i) * LINE_HEIGHT, 0.5);
            ArmorStand stand = loc.getWorld().spawn(lineLoc, ArmorStand.class);
            stand.setVisible(false);
            stand.setMarker(true);
            stand.setGravity(false);
            stand.setInvulnerable(true);
            stand.setPersistent(false);
            stand.setCustomName(lines.get(i));
            stand.setCustomNameVisible(true);
            // The tag is what cleanupOrphanedHolograms looks for. Only its presence is checked
            // there; the lowercased id value is not read in this class.
            stand.getPersistentDataContainer().set(hologramKey, PersistentDataType.STRING, crate.getId().toLowerCase());
            stands.add(stand);
        }
        // Replaces any earlier entry for the location; the earlier stands were already removed at
        // the start.
        holograms.put(loc, stands);
    }

    public void removeHologram(Location loc) {
        List<ArmorStand> stands = holograms.remove(loc);
        if (stands != null) {
            stands.forEach(ArmorStand::remove);
        }
    }

    /**
     * Only locations whose chunk is loaded are rebuilt; the rest wait for onChunkLoad. Shifting
     * right by 4 gives the chunk coordinate: block x 37 is chunk 2, and block x -1 is chunk -1.
     */
    public void recreateCrateHolograms(Crate crate) {
        for (Location loc : crate.getLocations()) {
            if (loc.getWorld() != null && loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
                createCrateHologram(loc, crate);
            }
        }
    }

    /**
     * Unlike recreateCrateHolograms, this does not check whether the chunk is loaded; it rebuilds
     * every location whose world is set.
     */
    public void reloadAll() {
        removeAll();
        for (Crate crate : plugin.getCrateManager().getCrates().values()) {
            for (Location loc : crate.getLocations()) {
                if (loc.getWorld() != null) {
                    createCrateHologram(loc, crate);
                }
            }
        }
    }

    public void removeAll() {
        for (List<ArmorStand> stands : holograms.values()) {
            stands.forEach(ArmorStand::remove);
        }
        holograms.clear();
    }

    /**
     * Removes tagged stands that no hologram holds, such as those left by an earlier run.
     */
    public void cleanupOrphanedHolograms() {
        // Gathers all stands currently in the map; each tagged stand found in the worlds is then
        // checked against this list.
        List<ArmorStand> held = new ArrayList<>();
        holograms.values().forEach(held::addAll);
        for (World world : Bukkit.getWorlds()) {
            for (ArmorStand stand : world.getEntitiesByClass(ArmorStand.class)) {
                // Untagged armor stands are never touched.
                if (stand.getPersistentDataContainer().has(hologramKey, PersistentDataType.STRING) && !held.contains(stand)) {
                    stand.remove();
                }
            }
        }
    }

    /**
     * Keeps the remaining-time lines of limited-time crates current, once a second.
     */
    public void startAnimationTask() {
        // Runs on the main thread every 20 ticks, starting after 20. The returned task is not
        // kept, so nothing here stops it, and each call schedules one more timer.
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            for (Map.Entry<Location, List<ArmorStand>> entry : holograms.entrySet()) {
                Crate crate = plugin.getCrateManager().getCrateAtLocation(entry.getKey());
                // The size check makes sure the fourth line exists. A crate made limited-time
                // after its hologram was built has only three stands, so it is skipped until the
                // hologram is rebuilt.
                if (crate != null && crate.isLimitedTime() && entry.getValue().size() > 3) {
                    entry.getValue().get(3).setCustomName(getRemainingLine(crate));
                }
            }
        }, 20L, 20L);
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        Chunk chunk = event.getChunk();
        // Every location of every crate is checked on each chunk load. The world comparison comes
        // first, so equal chunk coordinates in another world do not match.
        for (Crate crate : plugin.getCrateManager().getCrates().values()) {
            for (Location loc : crate.getLocations()) {
                if (chunk.getWorld().equals(loc.getWorld())
                        && loc.getBlockX() >> 4 == chunk.getX() && loc.getBlockZ() >> 4 == chunk.getZ()) {
                    createCrateHologram(loc, crate);
                }
            }
        }
    }

    /**
     * The time left in the words of the special-settings screen.
     */
    private String getRemainingLine(Crate crate) {
        // Negative once the crate has expired.
        long remainingMillis = crate.getExpirationTime() - System.currentTimeMillis();
        // The time left is cut into whole hours and leftover whole minutes. For example, 5,430,000
        // ms (90 minutes 30 seconds) gives 1 hour and 30 minutes. After expiry, integer division
        // truncates towards zero or below it, and Math.max turns any negative result into 0, so
        // the line reads 0h 0m.
        long hours = Math.max(0, remainingMillis / (1000 * 60 * 60));
        long minutes = Math.max(0, (remainingMillis % (1000 * 60 * 60)) / (1000 * 60));
        // The Turkish wording is used when the language key is missing.
        if (plugin.getConfig().getString("language", "tr").equalsIgnoreCase("tr")) {
            return ColorUtil.colorize("&7Kalan Süre: &e" + hours + " sa. " + minutes + " dk.");
        }
        return ColorUtil.colorize("&7Remaining: &e" + hours + "h " + minutes + "m");
    }
}
