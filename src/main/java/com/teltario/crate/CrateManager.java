/*
 * Keeps every crate in memory under its lowercase id and stores each one as its own YAML file in
 * the crates folder. It maps placed block locations to their crates, tags items and blocks with
 * two persistent-data keys, and keeps opening statistics in stats.yml. It also resolves localized
 * messages, with built-in fallbacks for each language. The constructor loads the statistics;
 * loadAll then fills the maps, and refreshWorlds must run later to activate locations whose world
 * was not loaded at that time. serializeLocation reads unresolvedLocations, so the maps it shares
 * with loading and saving have to stay in step.
 */
package com.teltario.crate;

import com.teltario.TeltaRio;
import com.teltario.gui.animation.AnimationType;
import com.teltario.gui.animation.CrateDisplayEffect;
import com.teltario.gui.animation.CrateEffectType;
import com.teltario.util.ColorUtil;
import com.teltario.util.ItemBuilder;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.persistence.PersistentDataType;

/**
 * Manages crate lifecycle: loading, saving, creation, deletion, and lookups.
 */
public class CrateManager {

    /**
     * Used for the data folder, the logger, config.yml, namespaced keys and the hologram manager.
     */
    private final TeltaRio plugin;
    /**
     * Keys are always lowercased ids, while each Crate keeps the id's original case for its file
     * name. The linked map keeps crates in the order they were loaded or created.
     */
    private final Map<String, Crate> crates;
    /**
     * Holds only locations whose world was resolved; getCrateAtLocation answers from this map
     * alone.
     */
    private final Map<Location, Crate> activeCrateLocations;
    private final File cratesFolder;

    /**
     * Shared by crate items and tagged crate blocks, so a placed block and the item that made it
     * carry the same id under the same key.
     */
    private NamespacedKey crateKey;
    /**
     * Marks key items with the lowercase crate id; getCrateIdFromKey reads it back.
     */
    private NamespacedKey keyKey;

    /**
     * Epoch-millisecond open times, pruned to the last 24 hours whenever a crate is logged or the
     * count is read.
     */
    private final List<Long> openTimestamps = new ArrayList<>();
    private String lastOpenedCrate = "None";
    private int totalOpened = 0;

    /**
     * Locations read from files whose world was not loaded yet, mapped to the world name from the
     * file. They stay here until refreshWorlds finds the world, and serializeLocation uses the
     * name so saving keeps it.
     */
    private final Map<Location, String> unresolvedLocations = new HashMap<>();

    /**
     * Logs a crate opening for dashboard statistics.
     */
    public void logCrateOpen(String crateName) {
        // Records the opening in memory and saves stats.yml at once, so every call writes to disk.
        this.lastOpenedCrate = crateName;
        this.totalOpened++;
        this.openTimestamps.add(System.currentTimeMillis());
        
        // Clean up timestamps older than 24 hours to save memory
        long cutoff = System.currentTimeMillis() - (24L * 60L * 60L * 1000L);
        // 24 × 60 × 60 × 1000 = 86,400,000 ms. Any timestamp earlier than now minus that is
        // dropped.
        this.openTimestamps.removeIf(t -> t < cutoff);
        
        saveStats();
    }

    /**
     * Prunes before counting, so an old entry still in the list after a reload is not counted.
     */
    public int getOpenedLast24h() {
        long cutoff = System.currentTimeMillis() - (24L * 60L * 60L * 1000L);
        this.openTimestamps.removeIf(t -> t < cutoff);
        return this.openTimestamps.size();
    }

    public String getLastOpenedCrate() {
        return lastOpenedCrate;
    }

    public int getTotalOpened() {
        return totalOpened;
    }

    /**
     * Overwrites stats.yml with the current name, total and pruned timestamp list. A write failure
     * is only printed and the in-memory stats are kept.
     */
    public void saveStats() {
        File file = new File(plugin.getDataFolder(), "stats.yml");
        YamlConfiguration config = new YamlConfiguration();
        config.set("last-opened-crate", lastOpenedCrate);
        config.set("total-opened", totalOpened);
        config.set("open-timestamps", openTimestamps);
        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once from the constructor. Timestamps are appended, so calling it again would add the
     * same entries twice. Missing keys fall back to "None" and 0.
     */
    public void loadStats() {
        File file = new File(plugin.getDataFolder(), "stats.yml");
        if (file.exists()) {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
            this.lastOpenedCrate = config.getString("last-opened-crate", "None");
            this.totalOpened = config.getInt("total-opened", 0);
            List<Long> list = config.getLongList("open-timestamps");
            if (list != null) {
                this.openTimestamps.addAll(list);
            }
        }
    }

    /**
     * The crates folder is created up front so that listFiles in loadAll and the writes in
     * saveCrate have a directory to use.
     */
    public CrateManager(TeltaRio plugin) {
        this.plugin = plugin;
        this.crates = new LinkedHashMap<>();
        this.activeCrateLocations = new HashMap<>();
        this.cratesFolder = new File(plugin.getDataFolder(), "crates");
        if (!cratesFolder.exists()) {
            cratesFolder.mkdirs();
        }
        this.crateKey = new NamespacedKey(plugin, "crate_id");
        this.keyKey = new NamespacedKey(plugin, "crate_key");
        loadStats();
    }

    // ================================================================
    //  LOADING & SAVING
    // ================================================================

    /**
     * Loads all crates from the crates directory.
     */
    public void loadAll() {
        // Clears all three maps before reading, so a reload replaces the whole in-memory state
        // instead of merging into it.
        crates.clear();
        activeCrateLocations.clear();
        unresolvedLocations.clear();

        // A null result (for example, the path is not a readable directory) leaves the manager
        // empty.
        File[] files = cratesFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) return;

        for (File file : files) {
            try {
                // The file name without ".yml" becomes the id in its original case. Only the map
                // key is lowercased, so "Gold.yml" is found by getCrate("gold") and is still saved
                // back as Gold.yml.
                String id = file.getName().replace(".yml", "");
                Crate crate = loadCrate(file, id);
                if (crate != null) {
                    crates.put(id.toLowerCase(), crate);
                }
            } catch (Exception e) {
                // Any exception skips that single crate, including a NumberFormatException from a
                // malformed location, and the other files still load.
                plugin.getLogger().log(Level.WARNING, "Failed to load crate: " + file.getName(), e);
            }
        }
        
        plugin.getLogger().info("Loaded " + crates.size() + " crates.");
    }

    /**
     * Builds a Crate from one file. Each setting that cannot be parsed falls back to a default
     * rather than failing. If the file predates version 3, it is rewritten at the end.
     */
    private Crate loadCrate(File file, String id) {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        Crate crate = new Crate(id);

        // Config version migration
        int configVersion = config.getInt("config-version", 0);

        // A missing name shows the id itself.
        crate.setDisplayName(config.getString("name", id));
        String iconStr = config.getString("icon", "CHEST");
        try {
            // Uppercasing lets "chest" or "Chest" parse. An unknown name throws
            // IllegalArgumentException, and CHEST is used instead.
            crate.setIcon(Material.valueOf(iconStr.toUpperCase()));
        } catch (Exception e) {
            crate.setIcon(Material.CHEST);
        }
        String animStr = config.getString("animation", "CSGO");
        try {
            crate.setAnimationType(AnimationType.valueOf(animStr.toUpperCase()));
        } catch (Exception e) {
            crate.setAnimationType(AnimationType.CSGO);
        }

        String effectStr = config.getString("effect", "FIREWORK");
        try {
            crate.setEffectType(CrateEffectType.valueOf(effectStr.toUpperCase()));
        } catch (Exception e) {
            crate.setEffectType(CrateEffectType.FIREWORK);
        }

        // The stored value "POSEIDON" is rewritten to "AURORA" before parsing, so older files keep
        // a working display effect.
        String displayEffStr = config.getString("display-effect", "HALO");
        if ("POSEIDON".equalsIgnoreCase(displayEffStr)) {
            displayEffStr = "AURORA";
        }
        try {
            crate.setDisplayEffect(CrateDisplayEffect.valueOf(displayEffStr.toUpperCase()));
        } catch (Exception e) {
            crate.setDisplayEffect(CrateDisplayEffect.HALO);
        }

        crate.setHologramColor(config.getString("hologram-color", "&b&l"));
        crate.setRequiredPermission(config.getString("required-permission", ""));

        // Load locations — worlds are resolved immediately, deferred safely if not ready
        List<String> locationStrs = config.getStringList("locations");
        for (String locStr : locationStrs) {
            // The expected format is "world,x,y,z" with integer block coordinates, as written by
            // serializeLocation. Entries with any other number of parts are skipped without
            // notice.
            String[] parts = locStr.split(",");
            if (parts.length == 4) {
                org.bukkit.World world = org.bukkit.Bukkit.getWorld(parts[0]);
                // The Location is built even when the world is null, so its coordinates are kept
                // until refreshWorlds attaches the world.
                Location loc = new Location(
                        world,
                        Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]),
                        Integer.parseInt(parts[3])
                );
                // The crate list and unresolvedLocations hold the same Location object. Because of
                // this, setting its world in refreshWorlds also updates the crate's own entry.
                if (world == null) {
                    // World not loaded yet — store in map but don't add to activeCrateLocations yet
                    unresolvedLocations.put(loc, parts[0]);
                } else {
                    // World is loaded — ready immediately
                    activeCrateLocations.put(loc, crate);
                }
                // IMPORTANT: ALWAYS add to crate instance
                crate.addLocation(loc);
            }
        }

        // Load items
        ConfigurationSection itemsSection = config.getConfigurationSection("items");
        if (itemsSection != null) {
            // Only direct child sections count as items. Their keys (usually "1", "2", …) set the
            // order but are not kept, because saveCrate numbers items again from 1.
            for (String key : itemsSection.getKeys(false)) {
                ConfigurationSection itemSection = itemsSection.getConfigurationSection(key);
                if (itemSection == null) continue;

                ItemStack itemStack = deserializeItemStack(itemSection);
                // An item without a chance gets 10.0.
                double chance = itemSection.getDouble("chance", 10.0);
                crate.addItem(new CrateItem(itemStack, chance));
            }
        }

        // Load custom key if exists
        ConfigurationSection keySection = config.getConfigurationSection("custom-key");
        if (keySection != null) {
            crate.setCustomKey(deserializeItemStack(keySection));
        }

        // Load advanced toggles
        crate.setOneTimeCrate(config.getBoolean("one-time-crate", false));
        crate.setLimitedTime(config.getBoolean("limited-time", false));
        crate.setExpirationTime(config.getLong("expiration-time", 0L));
        crate.setSelectiveCrate(config.getBoolean("selective-crate", false));

        // Load opened players for one-time crate
        List<String> opened = config.getStringList("opened-players");
        if (opened != null) {
            for (String uuid : opened) {
                crate.addOpenedPlayer(uuid);
            }
        }

        // Migrate: re-save if old config version
        if (configVersion < 3) {
            plugin.getLogger().info("Migrating crate '" + id + "' from config v" + configVersion + " to v3");
            saveCrate(crate);
        }

        return crate;
    }

    /**
     * Saves a single crate to disk.
     */
    public void saveCrate(Crate crate) {
        // Each save builds a new configuration from the Crate's state, so any key in the old file
        // that is not written below is dropped.
        File file = new File(cratesFolder, crate.getId() + ".yml");
        YamlConfiguration config = new YamlConfiguration();

        config.set("config-version", 3);
        config.set("name", crate.getDisplayName());
        config.set("icon", crate.getIcon().name());
        config.set("animation", crate.getAnimationType().name());
        config.set("effect", crate.getEffectType().name());
        config.set("display-effect", crate.getDisplayEffect().name());
        config.set("hologram-color", crate.getHologramColor());
        config.set("required-permission", crate.getRequiredPermission());

        List<String> locationStrs = new ArrayList<>();
        for (Location loc : crate.getLocations()) {
            locationStrs.add(serializeLocation(loc));
        }
        // Built through serializeLocation, so locations in worlds not yet loaded keep the world
        // name they were loaded with.
        config.set("locations", locationStrs);

        for (int i = 0; i < crate.getItems().size(); i++) {
            CrateItem crateItem = crate.getItems().get(i);
            // Items are written as items.1, items.2, … in list order. For example, a crate with
            // two items writes items.1 and items.2 whatever keys the file used before.
            String path = "items." + (i + 1);
            serializeItemStack(config, path, crateItem.getItemStack());
            config.set(path + ".chance", crateItem.getChance());
        }

        if (crate.getCustomKey() != null) {
            serializeItemStack(config, "custom-key", crate.getCustomKey());
        } else {
            // Setting null removes the section, so clearing a crate's custom key also removes it
            // from the file.
            config.set("custom-key", null);
        }

        config.set("one-time-crate", crate.isOneTimeCrate());
        config.set("limited-time", crate.isLimitedTime());
        config.set("expiration-time", crate.getExpirationTime());
        config.set("selective-crate", crate.isSelectiveCrate());
        config.set("opened-players", crate.getOpenedPlayers());

        try {
            config.save(file);
        } catch (IOException e) {
            // On failure the file on disk keeps its previous contents while memory holds the newer
            // state.
            plugin.getLogger().log(Level.SEVERE, "Failed to save crate: " + crate.getId(), e);
        }
    }

    /**
     * Processes any locations that were waiting for their world to be ready.
     */
    public void refreshWorlds() {
        // For each pending location whose world is now loaded, attaches the world and registers it
        // with the first crate that lists it. The location then leaves the pending map. Locations
        // whose world is still missing stay pending for the next call.
        if (unresolvedLocations.isEmpty()) return;
        java.util.Iterator<Map.Entry<Location, String>> it = unresolvedLocations.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Location, String> entry = it.next();
            org.bukkit.World world = org.bukkit.Bukkit.getWorld(entry.getValue());
            if (world != null) {
                Location loc = entry.getKey();
                // This changes the object in place, so the crate's location list sees the world
                // too. That is why the contains check below finds it.
                loc.setWorld(world);
                for (Crate c : crates.values()) {
                    if (c.getLocations().contains(loc)) {
                        activeCrateLocations.put(loc, c);
                        break;
                    }
                }
                // The entry is removed through the iterator, which is the only way to remove
                // during this loop without a ConcurrentModificationException.
                it.remove();
            }
        }
        // Runs on every call that had pending entries, including when none of them were resolved.
        ensureBlocksExist();
    }

    /**
     * Ensures every registered crate location in a loaded chunk actually has the crate block.
     */
    public void ensureBlocksExist() {
        // Goes through every location of every crate, pending or active. Locations whose world is
        // still null are skipped by the check below.
        for (Crate crate : crates.values()) {
            for (Location loc : crate.getLocations()) {
                // Shifting right by 4 gives the chunk coordinate, rounding toward negative
                // infinity. For example, block x 37 → chunk 2 and x −1 → chunk −1. Only chunks
                // already loaded are touched, so this check never loads a chunk.
                if (loc.getWorld() != null && loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
                    Block block = loc.getBlock();
                    // Only an empty block is replaced; any other solid block is left as it is.
                    if (block.getType() == Material.AIR || block.getType() == Material.CAVE_AIR || block.getType() == Material.VOID_AIR) {
                        // Try to set the base block
                        block.setType(crate.getIcon(), false);
                        // Apply tag
                        tagBlock(block, crate);
                    }
                }
            }
        }
    }

    /**
     * Tags a block with crate ID (visual-independent).
     */
    public void tagBlock(Block block, Crate crate) {
        // A BlockState is a snapshot. The tag is written into the snapshot, and update() copies it
        // back to the world. The tag can only be stored when the block type has a persistent data
        // holder state (a tile entity); for other types nothing is stored.
        org.bukkit.block.BlockState state = block.getState();
        if (state instanceof PersistentDataHolder) {
            PersistentDataContainer container = ((PersistentDataHolder) state).getPersistentDataContainer();
            container.set(crateKey, PersistentDataType.STRING, crate.getId().toLowerCase());
            state.update();
        }
    }

    /**
     * Removes crate tag from block.
     */
    public void untagBlock(Block block) {
        // update(true, false) forces the write even if the block type changed since the snapshot,
        // and applies no physics.
        org.bukkit.block.BlockState state = block.getState();
        if (state instanceof PersistentDataHolder) {
            PersistentDataContainer container = ((PersistentDataHolder) state).getPersistentDataContainer();
            container.remove(crateKey);
            state.update(true, false);
        }
    }

    /**
     * Deletes a crate by ID, including its file.
     */
    public void deleteCrate(String id) {
        // Ids are matched case-insensitively. The crate's locations are removed from the active
        // map and their holograms are removed, and then its file is deleted.
        Crate crate = crates.remove(id.toLowerCase());
        if (crate != null) {
            // Remove from active locations
            for (Location loc : crate.getLocations()) {
                activeCrateLocations.remove(loc);
                plugin.getHologramManager().removeHologram(loc);
            }

            // The file name uses the id as stored on the crate, matching the name it was loaded
            // from, whatever case the caller passed.
            File file = new File(cratesFolder, crate.getId() + ".yml");
            // delete() reports failure only through its return value, which is ignored here.
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Creates a new crate from GUI creation flow.
     */
    public Crate createCrate(String fullName, List<ItemStack> items) {
        // For example, "Gold Box!" becomes "gold_box". A name with no usable characters falls back
        // to a timestamp id such as "crate_" followed by the current milliseconds.
        String id = slugify(fullName);
        if (id.isEmpty()) {
            id = "crate_" + System.currentTimeMillis();
        }
        Crate crate = new Crate(id);

        crate.setDisplayName(fullName);

        String defaultIcon = plugin.getConfig().getString("settings.default-crate-icon", "CHEST");
        String defaultAnim = plugin.getConfig().getString("settings.default-animation", "CSGO");
        // The win effect falls back first to settings.default-open-effect and then to FIREWORK.
        String defaultEffect = plugin.getConfig().getString("settings.default-win-effect", plugin.getConfig().getString("settings.default-open-effect", "FIREWORK"));
        String defaultDisplayEffect = plugin.getConfig().getString("settings.default-display-effect", "HALO");

        try {
            // Unlike loadCrate, these names are not uppercased, so config defaults must be written
            // in the enum's exact case or the fallback is used.
            crate.setIcon(Material.valueOf(defaultIcon));
        } catch (Exception e) {
            crate.setIcon(Material.CHEST);
        }
        try {
            crate.setAnimationType(AnimationType.valueOf(defaultAnim));
        } catch (Exception e) {
            crate.setAnimationType(AnimationType.CSGO);
        }
        try {
            crate.setEffectType(CrateEffectType.valueOf(defaultEffect));
        } catch (Exception e) {
            crate.setEffectType(CrateEffectType.FIREWORK);
        }
        try {
            crate.setDisplayEffect(CrateDisplayEffect.valueOf(defaultDisplayEffect));
        } catch (Exception e) {
            // A creation default that cannot be parsed gives NONE here, while an unparseable value
            // in a crate file gives HALO.
            crate.setDisplayEffect(CrateDisplayEffect.NONE);
        }

        // Auto-distribute chances
        double chancePerItem = items.isEmpty() ? 0 : Math.round((100.0 / items.size()) * 100.0) / 100.0;
        double remaining = 100.0;
        for (int i = 0; i < items.size(); i++) {
            double chance;
            if (i == items.size() - 1) {
                // Last item gets remaining to ensure exact 100%
                chance = Math.round(remaining * 100.0) / 100.0;
            } else {
                chance = chancePerItem;
                remaining -= chancePerItem;
            }
            crate.addItem(new CrateItem(items.get(i), chance));
        }

        // A crate whose lowercase id already exists is replaced in the map, and its file is
        // overwritten by the save below.
        crates.put(id.toLowerCase(), crate);
        saveCrate(crate);
        return crate;
    }

    /**
     * Converts a display name to a safe filename ID.
     * Turkish characters are transliterated, spaces become underscores.
     */
    private String slugify(String input) {
        // After color stripping, the listed accented letters map to plain lowercase letters and
        // spaces become underscores. Everything else outside a–z, 0–9 and _ is removed, so the
        // result can be empty.
        if (input == null) return "";
        // Strip color codes
        String s = ColorUtil.stripColor(input);
        // Replace Turkish characters
        s = s.replace("ü", "u").replace("ö", "o").replace("ı", "i")
             .replace("ğ", "g").replace("ç", "c").replace("ş", "s")
             .replace("Ü", "u").replace("Ö", "o").replace("İ", "i")
             .replace("Ğ", "g").replace("Ç", "c").replace("Ş", "s");
        // Lowercase and replace spaces with underscores
        s = s.toLowerCase().replace(" ", "_");
        // Remove any remaining non-alphanumeric characters except underscore
        s = s.replaceAll("[^a-z0-9_]", "");
        return s;
    }

    // ================================================================
    //  ITEM SERIALIZATION
    // ================================================================

    private void serializeItemStack(YamlConfiguration config, String path, ItemStack item) {
        // High-fidelity base64 serialization first
        try {
            // Writes the whole ItemStack as Java-serialized bytes in Base64 under item-base64.
            // deserializeItemStack prefers this, and uses the readable fields written below only
            // when this is missing or cannot be read.
            java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
            org.bukkit.util.io.BukkitObjectOutputStream boos = new org.bukkit.util.io.BukkitObjectOutputStream(bos);
            boos.writeObject(item);
            boos.close();
            String base64 = java.util.Base64.getEncoder().encodeToString(bos.toByteArray());
            config.set(path + ".item-base64", base64);
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Failed to serialize item to base64", e);
        }

        // Legacy/Simple serialization (kept for readability and fallback)
        config.set(path + ".material", item.getType().name());
        if (item.getAmount() > 1) {
            config.set(path + ".amount", item.getAmount());
        }

        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (meta.hasDisplayName()) {
                // The section-sign color character is turned back into '&' so the YAML stays
                // editable by hand and colorizes again on load.
                config.set(path + ".name", meta.getDisplayName().replace("§", "&"));
            }
            if (meta.hasLore()) {
                List<String> lore = new ArrayList<>();
                for (String line : meta.getLore()) {
                    lore.add(line.replace("§", "&"));
                }
                config.set(path + ".lore", lore);
            }
            if (meta.hasEnchants()) {
                for (Map.Entry<Enchantment, Integer> entry : meta.getEnchants().entrySet()) {
                    // Only the enchantment key's path is written (for example "unbreaking").
                    // Loading looks it up in the minecraft namespace.
                    config.set(path + ".enchantments." + entry.getKey().getKey().getKey(), entry.getValue());
                }
            }
            // Errors from the custom-model-data accessors are swallowed, so the rest of the meta
            // is still written.
            try {
                if (meta.hasCustomModelData()) {
                    config.set(path + ".custom-model-data", meta.getCustomModelData());
                }
            } catch (Exception ignored) {}

            // Save reward commands
            NamespacedKey cmdKey = new NamespacedKey(plugin, "reward_cmd");
            if (meta.getPersistentDataContainer().has(cmdKey, PersistentDataType.STRING)) {
                String cmd = meta.getPersistentDataContainer().get(cmdKey, PersistentDataType.STRING);
                config.set(path + ".reward-cmd", cmd);
            }

            // Extract and save skull texture if this is a PLAYER_HEAD with a custom texture
            if (item.getType() == Material.PLAYER_HEAD && meta instanceof org.bukkit.inventory.meta.SkullMeta skullMeta) {
                String base64 = extractSkullBase64(skullMeta);
                if (base64 != null && !base64.isEmpty()) {
                    config.set(path + ".skull-texture", base64);
                }
            }
        }
    }

    /**
     * Extracts the base64 texture value from a SkullMeta's PlayerProfile.
     * Returns null if no custom texture is found.
     */
    private String extractSkullBase64(org.bukkit.inventory.meta.SkullMeta skullMeta) {
        // Bukkit profile API approach
        try {
            // First tries the Bukkit profile API. It builds a {"textures":{"SKIN":{"url":…}}} JSON
            // around the skin URL and Base64-encodes it in UTF-8. If this gives nothing, or any
            // Throwable occurs, the reflective path below runs.
            org.bukkit.profile.PlayerProfile profile = skullMeta.getOwnerProfile();
            if (profile != null) {
                org.bukkit.profile.PlayerTextures textures = profile.getTextures();
                URL skinUrl = textures.getSkin();
                if (skinUrl != null) {
                    // Encode the texture URL as a properly formatted JSON → base64 payload
                    String json = "{\"textures\":{\"SKIN\":{\"url\":\"" + skinUrl.toString() + "\"}}}";
                    return java.util.Base64.getEncoder().encodeToString(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
            }
        } catch (Throwable ignored) {}

        // Reflection fallback
        try {
            // Reads the meta's private "profile" field directly. A null profile means the head has
            // no texture, so null is returned.
            java.lang.reflect.Field profileField = skullMeta.getClass().getDeclaredField("profile");
            profileField.setAccessible(true);
            Object profileObj = profileField.get(skullMeta);
            if (profileObj == null) return null;

            // GameProfile / ResolvableProfile — try PropertyMap
            try {
                // If the field holds a wrapper that exposes gameProfile(), it is unwrapped.
                // Otherwise the object is used as it is.
                java.lang.reflect.Method gameProfileMethod = profileObj.getClass().getMethod("gameProfile");
                profileObj = gameProfileMethod.invoke(profileObj);
            } catch (Throwable ignored2) {
                // profileObj may already be the GameProfile
            }

            // Looks up properties under the name "textures" through reflection and returns the
            // value() of the first one. If there is no collection or it is empty, execution falls
            // through to null.
            java.lang.reflect.Method getProperties = profileObj.getClass().getMethod("getProperties");
            Object propertyMap = getProperties.invoke(profileObj);
            java.lang.reflect.Method get = propertyMap.getClass().getMethod("get", Object.class);
            Object values = get.invoke(propertyMap, "textures");

            if (values instanceof java.util.Collection<?> collection) {
                for (Object prop : collection) {
                    java.lang.reflect.Method valueMethod = prop.getClass().getMethod("value");
                    return (String) valueMethod.invoke(prop);
                }
            }
        } catch (Throwable ignored) {}

        return null;
    }

    /**
     * Reads either layout written by serializeItemStack. When the Base64 blob is present and
     * decodes to an item, it wins. If the blob is missing, fails to decode, or decodes to null,
     * the item is rebuilt from the readable fields instead.
     */
    private ItemStack deserializeItemStack(ConfigurationSection section) {
        // Try high-fidelity base64 first
        if (section.contains("item-base64")) {
            try {
                String base64 = section.getString("item-base64");
                byte[] bytes = java.util.Base64.getDecoder().decode(base64);
                java.io.ByteArrayInputStream bis = new java.io.ByteArrayInputStream(bytes);
                org.bukkit.util.io.BukkitObjectInputStream bois = new org.bukkit.util.io.BukkitObjectInputStream(bis);
                ItemStack item = (ItemStack) bois.readObject();
                bois.close();
                if (item != null) {
                    // A separate reward-cmd entry overrides the one stored in the item's meta
                    if (section.contains("reward-cmd")) {
                        ItemMeta meta = item.getItemMeta();
                        if (meta != null) {
                            NamespacedKey rewardKey = new NamespacedKey(plugin, "reward_cmd");
                            meta.getPersistentDataContainer().set(rewardKey, PersistentDataType.STRING, section.getString("reward-cmd"));
                            item.setItemMeta(meta);
                        }
                    }
                    return item;
                }
            } catch (Exception e) {
                // A decode failure only logs a warning. The legacy fields below still produce an
                // item.
                plugin.getLogger().log(Level.WARNING, "Failed to deserialize base64 item, falling back to legacy...", e);
            }
        }

        // A missing or unknown material gives STONE, so a broken entry still yields an item
        // instead of failing the crate.
        String materialStr = section.getString("material", "STONE");
        Material material;
        try {
            material = Material.valueOf(materialStr.toUpperCase());
        } catch (Exception e) {
            material = Material.STONE;
        }

        int amount = section.getInt("amount", 1);
        ItemBuilder builder = new ItemBuilder(material, amount);

        if (section.contains("name")) {
            builder.name(section.getString("name"));
        }
        if (section.contains("lore")) {
            builder.lore(section.getStringList("lore"));
        }
        if (section.contains("enchantments")) {
            ConfigurationSection enchSection = section.getConfigurationSection("enchantments");
            if (enchSection != null) {
                for (String key : enchSection.getKeys(false)) {
                    try {
                        // Keys are resolved only in the minecraft namespace. Unknown keys, or
                        // lookup errors, skip that enchantment alone.
                        Enchantment ench = Enchantment.getByKey(NamespacedKey.minecraft(key));
                        if (ench != null) {
                            builder.enchant(ench, enchSection.getInt(key));
                        }
                    } catch (Exception ignored) {}
                }
            }
        }
        if (section.contains("custom-model-data")) {
            builder.customModelData(section.getInt("custom-model-data"));
        }

        // Restore skull texture for PLAYER_HEAD items
        if (material == Material.PLAYER_HEAD && section.contains("skull-texture")) {
            String skullBase64 = section.getString("skull-texture");
            builder.skullBase64(skullBase64);
        }

        ItemStack item = builder.build();
        
        // Restore reward-cmd if present
        if (section.contains("reward-cmd")) {
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                NamespacedKey rewardKey = new NamespacedKey(plugin, "reward_cmd");
                meta.getPersistentDataContainer().set(rewardKey, PersistentDataType.STRING, section.getString("reward-cmd"));
                item.setItemMeta(meta);
            }
        }
        
        return item;
    }

    // ================================================================
    //  KEY CREATION
    // ================================================================

    private String serializeLocation(Location loc) {
        // Writes "world,x,y,z" with block coordinates, which is the format loadCrate parses. A
        // location without a world uses the name it was loaded with from unresolvedLocations.
        // "unknown_world" is used only when no name was recorded.
        String worldName;
        if (loc.getWorld() != null) {
            worldName = loc.getWorld().getName();
        } else {
            worldName = unresolvedLocations.get(loc);
            if (worldName == null) worldName = "unknown_world";
        }
        return worldName + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
    }

    /**
     * Creates a physical key ItemStack for a given crate.
     */
    public ItemStack createKeyItem(Crate crate) {
        // A crate with a custom key uses a clone, so renaming and tagging here do not change the
        // stored template.
        if (crate.getCustomKey() != null) {
            ItemStack key = crate.getCustomKey().clone();
            ItemMeta meta = key.getItemMeta();
            if (meta != null) {
                // Texts come from messages-<language>.key-name and key-lore, with %crate% replaced
                // by the display name. When key-name is missing, the fixed fallback string given
                // here is used instead of getDefaultMsg.
                String lang = plugin.getConfig().getString("language", "tr");
                String prefix = "messages-" + lang + ".";
                String keyName = plugin.getConfig().getString(prefix + "key-name", "&b%crate% &7Anahtari").replace("%crate%", crate.getDisplayName());
                meta.setDisplayName(ColorUtil.colorize(keyName));

                List<String> keyLore = plugin.getConfig().getStringList(prefix + "key-lore");
                List<String> processedLore = new ArrayList<>();
                for (String line : keyLore) {
                    processedLore.add(ColorUtil.colorize(line.replace("%crate%", crate.getDisplayName())));
                }
                meta.setLore(processedLore);

                try {
                    Enchantment glowEnchant = Enchantment.getByKey(NamespacedKey.minecraft("unbreaking"));
                    if (glowEnchant != null) {
                        meta.addEnchant(glowEnchant, 1, true);
                    }
                } catch (Exception ignored) {}
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                // Marks the item with the lowercase crate id under crate_key. This tag is what
                // getCrateIdFromKey checks, so it identifies the item as a key.
                meta.getPersistentDataContainer().set(keyKey, PersistentDataType.STRING, crate.getId().toLowerCase());
                key.setItemMeta(meta);
            }
            return key;
        }

        // Without a custom key, a glowing tripwire hook is built. The name and lore are passed to
        // ItemBuilder still holding '&' codes.
        String lang = plugin.getConfig().getString("language", "tr");
        String prefix = "messages-" + lang + ".";
        String keyName = plugin.getConfig().getString(prefix + "key-name", "&b%crate% &7Anahtari").replace("%crate%", crate.getDisplayName());
        List<String> keyLore = plugin.getConfig().getStringList(prefix + "key-lore");
        List<String> processedLore = new ArrayList<>();
        for (String line : keyLore) {
            processedLore.add(line.replace("%crate%", crate.getDisplayName()));
        }

        ItemStack key = new ItemBuilder(Material.TRIPWIRE_HOOK)
                .name(keyName)
                .lore(processedLore)
                .glow()
                .build();

        ItemMeta meta = key.getItemMeta();
        if (meta != null) {
            meta.getPersistentDataContainer().set(keyKey, PersistentDataType.STRING, crate.getId().toLowerCase());
            key.setItemMeta(meta);
        }

        return key;
    }

    /**
     * Creates the physical crate block item for giving to players.
     */
    public ItemStack createCrateItem(Crate crate) {
        // The name comes from messages-<language>.crate-name with %crate% replaced. The fallback
        // is used only when that path is missing.
        String lang = plugin.getConfig().getString("language", "tr");
        String prefix = "messages-" + lang + ".";
        String crateName = plugin.getConfig().getString(prefix + "crate-name", "&b%crate% &7Crate").replace("%crate%", crate.getDisplayName());
        
        List<String> crateLore = plugin.getConfig().getStringList(prefix + "crate-lore");
        List<String> processedLore = new ArrayList<>();
        for (String line : crateLore) {
            processedLore.add(line.replace("%crate%", crate.getDisplayName()));
        }

        ItemStack item = new ItemBuilder(crate.getIcon())
                .name(crateName)
                .lore(processedLore)
                .glow()
                .build();

        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // Uses crateKey, the same key tagBlock writes on placed blocks, so
            // getCrateIdFromCrateItem returns the lowercase crate id.
            meta.getPersistentDataContainer().set(crateKey, PersistentDataType.STRING, crate.getId().toLowerCase());
            item.setItemMeta(meta);
        }
        return item;
    }

    // ================================================================
    //  LOOKUPS
    // ================================================================

    public Crate getCrate(String id) {
        // The id must not be null, since it is lowercased before the lookup. Lookups ignore case.
        return crates.get(id.toLowerCase());
    }

    public Map<String, Crate> getCrates() {
        // This is a read-only view of the live map, so it reflects later loads, creations and
        // deletions.
        return Collections.unmodifiableMap(crates);
    }

    public boolean crateExists(String id) {
        return crates.containsKey(id.toLowerCase());
    }

    /**
     * Returns the crate id stored on a key item, or null for a null item, an item without meta, or
     * an item that lacks the tag. The id is not checked against the loaded crates.
     */
    public String getCrateIdFromKey(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        
        return meta.getPersistentDataContainer().get(keyKey, PersistentDataType.STRING);
    }

    public String getCrateIdFromCrateItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        
        return meta.getPersistentDataContainer().get(crateKey, PersistentDataType.STRING);
    }

    public Crate getCrateAtLocation(Location location) {
        // Finds a crate only by an equal Location, which means same world, x, y, z, yaw and pitch.
        // Loaded entries have whole-number coordinates and zero yaw and pitch, so a block's own
        // location matches them. Locations still waiting for their world are never found here.
        return activeCrateLocations.get(location);
    }

    /**
     * Adds the location to both the crate and the active map, then saves the crate file
     * immediately.
     */
    public void registerLocation(Location loc, Crate crate) {
        crate.addLocation(loc);
        activeCrateLocations.put(loc, crate);
        saveCrate(crate);
    }

    public void unregisterLocation(Location loc, Crate crate) {
        // Removes the location straight from the crate's own list and from the active map, then
        // saves so the file no longer lists it.
        crate.getLocations().remove(loc);
        activeCrateLocations.remove(loc);
        saveCrate(crate);
    }

    public NamespacedKey getCrateKey() { return crateKey; }
    public NamespacedKey getKeyKey() { return keyKey; }

    // ================================================================
    //  BILINGUAL MESSAGES
    // ================================================================

    /**
     * Default messages for all supported languages.
     */
    private String getDefaultMsg(String key, String lang) {
        // Built-in texts used when config.yml has no messages entry for a key. "tr" (in any case)
        // gets the first text and every other language gets the second. An unknown key returns the
        // key itself.
        boolean isTr = lang.equalsIgnoreCase("tr");
        switch (key) {
            case "crate-name": 
                return isTr ? "&b%crate% &7Kasasi" : "&b%crate% &7Crate";
            case "key-name": 
                return isTr ? "&b%crate% &7Anahtari" : "&b%crate% &7Key";
            case "hologram-preview": 
                return isTr ? "&eSol Tikla: Onizleme" : "&eLeft Click: Preview";
            case "hologram-open": 
                return isTr ? "&aSag Tikla: Ac" : "&aRight Click: Open";

            // GUI Titles
            case "create-gui-title": 
                return isTr ? "&8Kasa Olustur: &b%crate%" : "&8Create Crate: &b%crate%";
            case "editor-title": 
                return isTr ? "&8TeltaRio Editor" : "&8TeltaRio Editor";
            case "crate-list-title": 
                return isTr ? "&8Kasalar" : "&8Crates";
            case "key-list-title": 
                return isTr ? "&8Anahtarlar" : "&8Keys";
            case "settings-title": 
                return isTr ? "&8Kasa Ayarlari: &b%crate%" : "&8Crate Settings: &b%crate%";
            case "chance-title": 
                return isTr ? "&8Item Duzenleme: &b%crate%" : "&8Item Editor: &b%crate%";
            case "animation-title": 
                return isTr ? "&8Animasyon Secimi: &b%crate%" : "&8Animation Select: &b%crate%";
            case "icon-title": 
                return isTr ? "&8Ikon Degistir: &b%crate%" : "&8Change Icon: &b%crate%";
            case "effect-title": 
                return isTr ? "&8Kazanma Efekti: &b%crate%" : "&8Win Effect: &b%crate%";
            case "display-effect-title": 
                return isTr ? "&8Sergi Efekti: &b%crate%" : "&8Display Effect: &b%crate%";
            case "confirm-delete-title": 
                return isTr ? "&8Kasayi Sil?" : "&8Delete Crate?";
            case "amount-title": 
                return isTr ? "&8Anahtar Miktari: &b%crate%" : "&8Key Amount: &b%crate%";
            case "preview-title": 
                return isTr ? "&8Onizleme: &b%crate%" : "&8Preview: &b%crate%";
            case "color-select-title": 
                return isTr ? "&8Renk Secimi: &b%crate%" : "&8Color Select: &b%crate%";

            // Button names — shared
            case "btn-confirm": 
                return isTr ? "&a&lOnayla" : "&a&lConfirm";
            case "btn-cancel": 
                return isTr ? "&c&lIptal" : "&c&lCancel";
            case "btn-close": 
                return isTr ? "&c&lKapat" : "&c&lClose";
            case "btn-back": 
                return isTr ? "&e&lGeri" : "&e&lBack";

            // Editor buttons
            case "btn-crates": 
                return isTr ? "&b&lKasalar" : "&b&lCrates";
            case "btn-keys": 
                return isTr ? "&6&lAnahtarlar" : "&6&lKeys";
            case "btn-settings": 
                return isTr ? "&d&lKasa Ayarlari" : "&d&lCrate Settings";
            case "btn-chances": 
                return isTr ? "&e&lItem Duzenleme" : "&e&lItem Editor";
            case "btn-icon": 
                return isTr ? "&a&lIkon Degistir" : "&a&lChange Icon";
            case "btn-animation": 
                return isTr ? "&c&lAnimasyon Secimi" : "&c&lSelect Animation";
            case "btn-effect": 
                return isTr ? "&5&lKazanma Efekti" : "&5&lWin Effect";
            case "btn-display-effect": 
                return isTr ? "&3&lSergi Efekti" : "&3&lDisplay Effect";
            case "btn-permission": 
                return isTr ? "&e&lGereken Yetki" : "&e&lRequired Permission";
            case "btn-hologram-color": 
                return isTr ? "&b&lHologram Rengi" : "&b&lHologram Color";
            case "btn-auto-distribute": 
                return isTr ? "&a&lOtomatik Dagit" : "&a&lAuto Distribute";

            // Item editor
            case "chance-info": 
                return isTr ? "&7Sans: &b%chance%%" : "&7Chance: &b%chance%%";
            case "left-click-info": 
                return isTr ? "&aSol Tikla: &7+1%" : "&aLeft Click: &7+1%";
            case "right-click-info": 
                return isTr ? "&cSag Tikla: &7-1%" : "&cRight Click: &7-1%";
            case "shift-left-info": 
                return isTr ? "&aShift+Sol: &7+10%" : "&aShift+Left: &7+10%";
            case "shift-right-info": 
                return isTr ? "&cShift+Sag: &7-10%" : "&cShift+Right: &7-10%";
            case "middle-click-remove": 
                return isTr ? "&cOrta Tikla: &7Esyayi Sil" : "&cMiddle Click: &7Remove Item";
            case "total-chance": 
                return isTr ? "&7Toplam: &e%total%%" : "&7Total: &e%total%%";

            // Editor items
            case "selected": 
                return isTr ? "&a&l[SECILI]" : "&a&l[SELECTED]";
            case "click-to-select": 
                return isTr ? "&eTikla secmek icin" : "&eClick to select";
            case "click-to-get": 
                return isTr ? "&eTikla almak icin" : "&eClick to get";
            case "right-click-settings": 
                return isTr ? "&dSağ Tikla: Ayarlar" : "&dRight Click: Settings";
            case "shift-click-delete": 
                return isTr ? "&cShift+Tikla silmek icin" : "&cShift+Click to delete";
            case "click-for-amount": 
                return isTr ? "&eShift+Tikla miktar icin" : "&eShift+Click for amount";
            case "permission-none": 
                return isTr ? "&7Yok" : "&7None";
            case "permission-info": 
                return isTr ? "&7Mevcut: &b%perm%" : "&7Current: &b%perm%";
            case "permission-left-click": 
                return isTr ? "&aSol Tikla: Yetkiyi Belirle" : "&aLeft Click: Set Permission";
            case "permission-right-click": 
                return isTr ? "&cSag Tikla: Yetkiyi Sifirla" : "&cRight Click: Reset Permission";
            case "type-permission-chat": 
                return isTr ? "&eLutfen chate gereken yetkiyi yazin (Iptal etmek icin 'iptal' yazin)." : "&ePlease type the required permission in chat (Type 'cancel' to abort).";
            case "permission-set": 
                return isTr ? "&aYetki basariyla ayarlandi: &b%perm%" : "&aPermission successfully set: &b%perm%";
            case "permission-reset": 
                return isTr ? "&aYetki basariyla sifirlandi." : "&aPermission successfully reset.";
            case "action-cancelled": 
                return isTr ? "&cIslem iptal edildi." : "&cAction cancelled.";
                
            case "crate-no-permission":
                return isTr ? "&cBu kasayi acmak icin &b%perm% &cyetkisine ihtiyacin var!" : "&cYou need the &b%perm% &cpermission to open this crate!";
            case "tutorial-book-received":
                return isTr ? "&aKasa olusturma rehberi envanterinize eklendi!" : "&aCrate creation tutorial book added to your inventory!";
            case "key-customizer-title":
                return isTr ? "&8Anahtar Ozellestirme: &b%crate%" : "&8Key Customizer: &b%crate%";
            case "btn-key-customizer":
                return isTr ? "&3&lAnahtar Ozellestirme" : "&3&lKey Customizer";
            case "key-customizer-instruction":
                return isTr ? "&eKasa anahtarini degistirmek icin yeni kasa anahtarini buraya surukle" : "&eDrag a new key here to change the crate key";
            case "btn-special-settings":
                return isTr ? "&c&lOzel Ayarlar" : "&c&lSpecial Settings";
            case "special-settings-title":
                return isTr ? "&8Ozel Ayarlar: &b%crate%" : "&8Special Settings: &b%crate%";
            case "status-label":
                return isTr ? "&7Durum: " : "&7Status: ";
            case "btn-one-time":
                return isTr ? "&6&lTek Seferlik Kasa" : "&6&lOne-Time Crate";
            case "one-time-desc":
                return isTr ? "&7Eger bu secenegi acarsaniz bir oyuncu bu kasayi sadece bir kere acabilir." : "&7If you enable this option, a player can only open this crate once.";
            case "btn-selective":
                return isTr ? "&3&lSecimli Kasa" : "&3&lSelective Crate";
            case "selective-desc":
                return isTr ? "&7Oyuncu kasayi acarken icinden istedigi esyayi secebilir." : "&7Player can select any item from the crate when opening.";
            case "status-enabled":
                return isTr ? "&aAcik" : "&aEnabled";
            case "status-disabled":
                return isTr ? "&cKapali" : "&cDisabled";

            case "one-time-error":
                return isTr ? "&cBu kasayi zaten daha once actin!" : "&cYou have already opened this crate!";
            case "btn-preferences":
                return isTr ? "&e&lTercihler" : "&e&lPreferences";
            case "preferences-title":
                return isTr ? "&8Tercihler" : "&8Preferences";
            case "btn-gui-preference":
                return isTr ? "&e&lGUI TERCIHLER" : "&e&lGUI PREFERENCE";
            case "preference-classic":
                return isTr ? "&7Mevcut: &aKLASIK" : "&7Current: &aCLASSIC";
            case "preference-simple":
                return isTr ? "&7Mevcut: &aBASIT" : "&7Current: &aSIMPLE";
            case "click-to-toggle":
                return isTr ? "&7Tikla degistir" : "&7Click to toggle";
            case "key-given-all":
                return isTr ? "&aHerkese &e%amount% &aadet &b%crate% &aanahtari verildi." : "&aSuccessfully gave &e%amount%x &b%crate% &akey(s) to everyone online.";
            default: 
                return key;
        }
    }

    /**
     * Gets a formatted message string with prefix from the language config
     * based on the language set in config.yml.
     */
    public String getMessage(String key) {
        // A value under messages-<language>.<key> in config.yml takes priority over the built-in
        // default. The prefix is joined to the message before colorizing, so color codes in the
        // prefix carry into the message.
        String lang = plugin.getConfig().getString("language", "tr");
        String prefix = plugin.getConfig().getString("prefix", "&8[&bTeltaRio&8] &7");
        
        String msg = plugin.getConfig().getString(
                "messages-" + lang + "." + key, 
                getDefaultMsg(key, lang)
        );
        return ColorUtil.colorize(prefix + msg);
    }

    /**
     * Gets a formatted message string WITHOUT prefix from the language config
     * based on the language set in config.yml.
     */
    public String getMessageRaw(String key) {
        // Same lookup as getMessage but without the prefix. The result is colorized, so '&' codes
        // become section-sign codes.
        String lang = plugin.getConfig().getString("language", "tr");
        String msg = plugin.getConfig().getString(
                "messages-" + lang + "." + key, 
                getDefaultMsg(key, lang)
        );
        return ColorUtil.colorize(msg);
    }

    /**
     * Gets a GUI title from the language config based on config.yml.
     */
    public String getGuiTitle(String key) {
        // Same lookup and colorizing as getMessageRaw, kept under a separate name for inventory
        // titles.
        String lang = plugin.getConfig().getString("language", "tr");
        String msg = plugin.getConfig().getString(
                "messages-" + lang + "." + key, 
                getDefaultMsg(key, lang)
        );
        return ColorUtil.colorize(msg);
    }
}
