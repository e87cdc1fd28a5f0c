/*
 * Boots the plugin on enable. It fills in missing config keys, builds the six managers, and wires
 * up the PlaceholderAPI expansion, metrics, the teltario command and the event listeners. It then
 * schedules delayed and repeating work on the server scheduler. The managers are built before any
 * listener, command or task that is handed this plugin instance, and the getters below expose them
 * to those objects. One second after startup a delayed task resolves crate worlds and rebuilds
 * holograms, and a one-second timer removes limited-time crates whose expiration has passed. On
 * disable, holograms are removed and statistics are saved to file.
 */
package com.teltario;

import org.bstats.bukkit.Metrics;
import com.teltario.command.TeltaRioCommand;
import com.teltario.crate.Crate;
import com.teltario.crate.CrateManager;
import com.teltario.effect.CrateEffectManager;
import com.teltario.gui.GuiManager;
import com.teltario.gui.animation.AnimationManager;
import com.teltario.hologram.HologramManager;
import com.teltario.hook.TeltaRioExpansion;
import com.teltario.listener.ChatListener;
import com.teltario.listener.CrateInteractListener;
import com.teltario.listener.CratePlaceListener;
import com.teltario.listener.GuiListener;
import com.teltario.listener.RewardItemListener;
import com.teltario.stats.StatisticsManager;
import com.teltario.util.UpdateChecker;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class TeltaRio extends JavaPlugin {

    private CrateManager crateManager;
    private GuiManager guiManager;
    private AnimationManager animationManager;
    private HologramManager hologramManager;
    private CrateEffectManager effectManager;
    private StatisticsManager statisticsManager;
    private Metrics metrics;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Runs after saveDefaultConfig, so config.yml always exists here. On a first run the file
        // was just copied from the bundled default, no key is missing, and nothing is rewritten.
        updateConfig();

        crateManager = new CrateManager(this);
        guiManager = new GuiManager(this);
        animationManager = new AnimationManager(this);
        hologramManager = new HologramManager(this);
        effectManager = new CrateEffectManager(this);
        statisticsManager = new StatisticsManager(this);

        // PlaceholderAPI
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new TeltaRioExpansion(this).register();
        }

        // bStats metrics
        int bStatsServiceId = 30507;
        metrics = new Metrics(this, bStatsServiceId);

        // Crates are loaded before the command and listeners are registered, so the first command
        // or event already sees the full crate map.
        crateManager.loadAll();

        // Commands
        TeltaRioCommand cmdHandler = new TeltaRioCommand(this);
        getCommand("teltario").setExecutor(cmdHandler);
        getCommand("teltario").setTabCompleter(cmdHandler);

        // Listeners
        getServer().getPluginManager().registerEvents(new GuiListener(this), this);
        getServer().getPluginManager().registerEvents(new CratePlaceListener(this), this);
        getServer().getPluginManager().registerEvents(new CrateInteractListener(this), this);
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        getServer().getPluginManager().registerEvents(new RewardItemListener(this), this);
        getServer().getPluginManager().registerEvents(hologramManager, this);

        // Refresh crates and holograms after 1 second so that worlds loaded later are resolved
        getServer().getScheduler().runTaskLater(this, () -> {
            // Worlds are refreshed first so the block, orphan-cleanup and hologram steps that
            // follow work on crate locations whose worlds are now resolved.
            crateManager.refreshWorlds();
            crateManager.ensureBlocksExist();
            hologramManager.cleanupOrphanedHolograms();
            hologramManager.reloadAll();
        }, 20L);

        // Start effect tasks
        effectManager.startDisplayEffectsTask();
        hologramManager.startAnimationTask();

        // Periodic expiration checker
        getServer().getScheduler().runTaskTimer(this, () -> {
            // Expired crates are collected first and deleted in a second pass, so deleteCrate is
            // never called while getCrates().values() is being iterated. For example, a crate
            // whose expiration time is 1000 ms earlier than now is collected, unless one of its
            // locations still has no world; in that case a later run deletes it once the world
            // resolves.
            long now = System.currentTimeMillis();
            List<String> toDelete = new ArrayList<>();
            for (Crate crate : crateManager.getCrates().values()) {
                if (crate.isLimitedTime() && now >= crate.getExpirationTime()) {
                    // Safety check: skip expiration if any world is still unresolved
                    boolean allWorldsResolved = true;
                    for (Location loc : crate.getLocations()) {
                        if (loc.getWorld() == null) {
                            allWorldsResolved = false;
                            break;
                        }
                    }
                    if (allWorldsResolved) {
                        toDelete.add(crate.getId());
                    }
                }
            }
            for (String id : toDelete) {
                Crate crate = crateManager.getCrate(id);
                if (crate != null) {
                    // Iterates over a copy of the location list, so any change the untag or delete
                    // calls make to the crate's own list cannot disturb this loop.
                    for (Location loc : new ArrayList<>(crate.getLocations())) {
                        if (loc.getWorld() != null) {
                            loc.getBlock().setType(Material.AIR);
                            crateManager.untagBlock(loc.getBlock());
                        }
                    }

                    // Close any opened crate menus for this specific crate ONLY
                    for (Player onlinePlayer : getServer().getOnlinePlayers()) {
                        String openCrateId = guiManager.getSelectedCrate(onlinePlayer);
                        // A player with no selected crate yields null, and equalsIgnoreCase
                        // returns false for null, so that player's inventory stays open.
                        if (id.equalsIgnoreCase(openCrateId)) {
                            onlinePlayer.closeInventory();
                            guiManager.clearPlayer(onlinePlayer);
                        }
                    }

                    // The crate record is deleted only after its blocks are cleared and its menus
                    // closed, because both of those steps need the crate and its id.
                    crateManager.deleteCrate(id);
                    getLogger().info("Limited-time crate '" + id + "' has expired and was deleted.");
                }
            }
        }, 100L, 20L); // Run every second (20 ticks), starting 5 seconds (100 ticks) later

        // Check for updates on startup
        try {
            new UpdateChecker(this).check();
        } catch (Exception | NoClassDefFoundError e) {
            getLogger().warning("Update checker could not start: " + e.getMessage());
        }

        getLogger().info("TeltaRio v" + getDescription().getVersion() + " enabled!");
    }

    @Override
    public void onDisable() {
        // The null checks cover a disable that follows an onEnable which failed before these
        // managers were assigned.
        if (hologramManager != null) {
            hologramManager.removeAll();
        }
        if (statisticsManager != null) {
            statisticsManager.saveFile();
        }
        getLogger().info("TeltaRio disabled.");
    }

    public CrateManager getCrateManager() {
        return crateManager;
    }

    public GuiManager getGuiManager() {
        return guiManager;
    }

    public AnimationManager getAnimationManager() {
        return animationManager;
    }

    public HologramManager getHologramManager() {
        return hologramManager;
    }

    public CrateEffectManager getEffectManager() {
        return effectManager;
    }

    public StatisticsManager getStatisticsManager() {
        return statisticsManager;
    }

    /**
     * Copies every leaf key that the bundled config.yml has and the file on disk lacks, and never
     * overwrites values already set. Section keys are skipped because getKeys(true) lists both
     * sections and leaves, and setting a leaf creates its parent sections. Example: the default
     * has settings.debug and settings.particle-enabled, and the disk file lacks settings.debug, so
     * only that key is added and the file is saved. If the file does not exist, nothing happens.
     */
    private void updateConfig() {
        java.io.File configFile = new java.io.File(getDataFolder(), "config.yml");
        if (configFile.exists()) {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
            java.io.InputStream defaultStream = getResource("config.yml");
            if (defaultStream != null) {
                try (java.io.InputStreamReader reader = new java.io.InputStreamReader(defaultStream, StandardCharsets.UTF_8)) {
                    YamlConfiguration defaultConfig = YamlConfiguration.loadConfiguration(reader);
                    boolean changed = false;
                    for (String key : defaultConfig.getKeys(true)) {
                        if (!defaultConfig.isConfigurationSection(key) && !config.contains(key)) {
                            config.set(key, defaultConfig.get(key));
                            changed = true;
                        }
                    }
                    if (changed) {
                        config.save(configFile);
                        getLogger().info("Successfully updated config.yml with missing configuration keys.");
                        // Reloads so the plugin's cached configuration matches the file just
                        // written with the added keys.
                        reloadConfig();
                    }
                } catch (Exception e) {
                    getLogger().log(Level.SEVERE, "Failed to check/update missing keys in config.yml", e);
                }
            }
        }
    }
}
