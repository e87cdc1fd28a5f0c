/*
 * Keeps crate-opening statistics in memory and mirrors them to statistics.yml in the plugin data
 * folder. It tracks a global total, the last opened crate's display name, a per-millisecond
 * history of recent openings, and per-player totals and per-crate counts. The constructor loads
 * the file once. After that, addCrateOpened updates the maps and schedules saveFile on an async
 * task, which rebuilds the global and players sections from memory. History older than 24 hours is
 * pruned on load, before each save and before the 24-hour sum is read.
 */
package com.teltario.stats;

import com.teltario.TeltaRio;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class StatisticsManager {
    private final TeltaRio plugin;
    private File file;
    private FileConfiguration config;
    private int globalTotalOpened = 0;
    /**
     * Keys are System.currentTimeMillis() values of openings and values are the number of openings
     * in that millisecond; cleanOldHistory keeps only entries from the last 24 hours.
     */
    private final Map<Long, Integer> openedTimestamps = new ConcurrentHashMap<>();
    private String lastOpenedCrateName = "Yok";
    private final Map<UUID, Integer> playerTotalOpened = new ConcurrentHashMap<>();
    /**
     * Keyed by "<uuid>:<crateId>"; saveFile writes an entry only when that key splits on ':' into
     * exactly two parts.
     */
    private final Map<String, Integer> playerCrateOpened = new ConcurrentHashMap<>();

    public StatisticsManager(TeltaRio plugin) {
        this.plugin = plugin;
        loadFile();
    }

    private void loadFile() {
        // The folder must exist before createNewFile below can create statistics.yml inside it.
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }
        file = new File(plugin.getDataFolder(), "statistics.yml");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not create statistics.yml", e);
            }
        }
        // A new, empty file holds no keys, so every read below falls back to its default: 0 for
        // counts and "Yok" for the last-opened name.
        config = YamlConfiguration.loadConfiguration(file);
        
        // Load global
        globalTotalOpened = config.getInt("global.total-opened", 0);
        lastOpenedCrateName = config.getString("global.last-opened", "Yok");
        
        if (config.contains("global.history")) {
            // History keys are millisecond timestamps stored as strings; a key that does not parse
            // as a long is skipped.
            for (String key : config.getConfigurationSection("global.history").getKeys(false)) {
                try {
                    long time = Long.parseLong(key);
                    int count = config.getInt("global.history." + key);
                    openedTimestamps.put(time, count);
                } catch (NumberFormatException ignored) {}
            }
        }

        // Load players
        if (config.contains("players")) {
            // A key that is not a valid UUID throws in UUID.fromString and is skipped by the
            // catch, together with its crate counts.
            for (String uuidStr : config.getConfigurationSection("players").getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidStr);
                    int total = config.getInt("players." + uuidStr + ".total", 0);
                    playerTotalOpened.put(uuid, total);
                    
                    if (config.contains("players." + uuidStr + ".crates")) {
                        for (String crateId : config.getConfigurationSection("players." + uuidStr + ".crates").getKeys(false)) {
                            int crateTotal = config.getInt("players." + uuidStr + ".crates." + crateId, 0);
                            // Rebuilds the composite in-memory key, so players.<uuid>.crates.gold:
                            // 3 becomes "<uuid>:gold" -> 3.
                            playerCrateOpened.put(uuidStr + ":" + crateId, crateTotal);
                        }
                    }
                } catch (Exception ignored) {}
            }
        }
        
        // Drops history read from disk that has already aged past the 24-hour window.
        cleanOldHistory();
    }

    /**
     * Synchronized so overlapping async saves, one per addCrateOpened call, write the shared
     * config and file one at a time.
     */
    public synchronized void saveFile() {
        cleanOldHistory();
        
        config.set("global.total-opened", globalTotalOpened);
        config.set("global.last-opened", lastOpenedCrateName);
        
        // Clearing the section first removes timestamps pruned since the last save; without this
        // they would stay in the file and be reloaded.
        config.set("global.history", null);
        for (Map.Entry<Long, Integer> entry : openedTimestamps.entrySet()) {
            config.set("global.history." + entry.getKey(), entry.getValue());
        }
        
        // The whole players section is rebuilt, so totals are written first and the crate counts
        // are then added under the same player nodes.
        config.set("players", null);
        for (Map.Entry<UUID, Integer> entry : playerTotalOpened.entrySet()) {
            String uuidStr = entry.getKey().toString();
            config.set("players." + uuidStr + ".total", entry.getValue());
        }
        
        for (Map.Entry<String, Integer> entry : playerCrateOpened.entrySet()) {
            String[] parts = entry.getKey().split(":");
            if (parts.length == 2) {
                config.set("players." + parts[0] + ".crates." + parts[1], entry.getValue());
            }
        }
        
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save statistics.yml", e);
        }
    }

    public void cleanOldHistory() {
        // 24*60*60*1000 = 86,400,000 ms, which fits in an int; entries strictly older than this
        // cutoff are removed and an entry exactly at it is kept.
        long twentyFourHoursAgo = System.currentTimeMillis() - (24 * 60 * 60 * 1000);
        Iterator<Map.Entry<Long, Integer>> iterator = openedTimestamps.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getKey() < twentyFourHoursAgo) {
                iterator.remove();
            }
        }
    }

    public void addCrateOpened(UUID playerUUID, String crateId, String crateDisplayName) {
        long now = System.currentTimeMillis();
        
        // Global
        globalTotalOpened++;
        lastOpenedCrateName = crateDisplayName;
        // Two openings in the same millisecond share one key, whose count becomes 2.
        openedTimestamps.put(now, openedTimestamps.getOrDefault(now, 0) + 1);
        
        // Player
        playerTotalOpened.put(playerUUID, playerTotalOpened.getOrDefault(playerUUID, 0) + 1);
        String pCrateKey = playerUUID.toString() + ":" + crateId;
        playerCrateOpened.put(pCrateKey, playerCrateOpened.getOrDefault(pCrateKey, 0) + 1);
        
        // Save asynchronously
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, this::saveFile);
    }

    public int getGlobalTotalOpened() {
        return globalTotalOpened;
    }

    /**
     * Sums the counts that survive pruning; entries of 1, 1 and 2 give 4.
     */
    public int getGlobalOpenedLast24h() {
        cleanOldHistory();
        return openedTimestamps.values().stream().mapToInt(Integer::intValue).sum();
    }

    public String getLastOpenedCrateName() {
        return lastOpenedCrateName;
    }

    public int getPlayerTotalOpened(UUID uuid) {
        return playerTotalOpened.getOrDefault(uuid, 0);
    }

    public int getPlayerCrateOpened(UUID uuid, String crateId) {
        // Uses the same "<uuid>:<crateId>" key that addCrateOpened builds and returns 0 for a
        // crate this player never opened.
        return playerCrateOpened.getOrDefault(uuid.toString() + ":" + crateId, 0);
    }
}
