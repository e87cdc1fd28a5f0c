/*
 * Holds one crate's settings, with defaults set in the field initialisers and the display name
 * starting out equal to the id. Besides plain getters and setters, it keeps a duplicate-free list
 * of player UUID strings for one-time crates. selectReward makes a weighted random draw over the
 * item list using each item's chance, counting only positive chances. getTotalChance instead sums
 * every chance as stored.
 */
package com.teltario.crate;

import com.teltario.gui.animation.AnimationType;
import com.teltario.gui.animation.CrateDisplayEffect;
import com.teltario.gui.animation.CrateEffectType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * A crate and its settings. The locations, items and opened players are the crate's own live
 * lists; callers change them directly and then save the crate through the crate manager.
 */
public class Crate {

    /**
     * Final and set only by the constructor; the display name can change but the id cannot.
     */
    private final String id;
    private String displayName;
    private Material icon = Material.CHEST;
    private AnimationType animationType = AnimationType.CSGO;
    private CrateEffectType effectType = CrateEffectType.FIREWORK;
    private CrateDisplayEffect displayEffect = CrateDisplayEffect.HALO;
    private String hologramColor = "&b&l";
    /**
     * An empty or null value means no permission is needed: the interact listener skips the check
     * in both cases.
     */
    private String requiredPermission = "";
    private ItemStack customKey;
    private boolean oneTimeCrate;
    private boolean limitedTime;
    /**
     * Compared with System.currentTimeMillis() in the hologram countdown, so it is epoch
     * milliseconds. It only matters while limitedTime is true.
     */
    private long expirationTime;
    private boolean selectiveCrate;
    private final List<Location> locations = new ArrayList<>();
    private final List<CrateItem> items = new ArrayList<>();
    /**
     * Only consulted when oneTimeCrate is set.
     */
    private final List<String> openedPlayers = new ArrayList<>();

    public Crate(String id) {
        this.id = id;
        this.displayName = id;
    }

    public String getId() { return id; }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public Material getIcon() { return icon; }
    public void setIcon(Material icon) { this.icon = icon; }

    public AnimationType getAnimationType() { return animationType; }
    public void setAnimationType(AnimationType animationType) { this.animationType = animationType; }

    public CrateEffectType getEffectType() { return effectType; }
    public void setEffectType(CrateEffectType effectType) { this.effectType = effectType; }

    public CrateDisplayEffect getDisplayEffect() { return displayEffect; }
    public void setDisplayEffect(CrateDisplayEffect displayEffect) { this.displayEffect = displayEffect; }

    public String getHologramColor() { return hologramColor; }
    public void setHologramColor(String hologramColor) { this.hologramColor = hologramColor; }

    public String getRequiredPermission() { return requiredPermission; }
    public void setRequiredPermission(String requiredPermission) { this.requiredPermission = requiredPermission; }

    public ItemStack getCustomKey() { return customKey; }
    public void setCustomKey(ItemStack customKey) { this.customKey = customKey; }

    public boolean isOneTimeCrate() { return oneTimeCrate; }
    public void setOneTimeCrate(boolean oneTimeCrate) { this.oneTimeCrate = oneTimeCrate; }

    public boolean isLimitedTime() { return limitedTime; }
    public void setLimitedTime(boolean limitedTime) { this.limitedTime = limitedTime; }

    public long getExpirationTime() { return expirationTime; }
    public void setExpirationTime(long expirationTime) { this.expirationTime = expirationTime; }

    public boolean isSelectiveCrate() { return selectiveCrate; }
    public void setSelectiveCrate(boolean selectiveCrate) { this.selectiveCrate = selectiveCrate; }

    public List<Location> getLocations() { return locations; }
    public void addLocation(Location location) { locations.add(location); }

    public List<CrateItem> getItems() { return items; }
    public void addItem(CrateItem item) { items.add(item); }

    /**
     * UUIDs as strings, so the list saves to YAML as it is.
     */
    public List<String> getOpenedPlayers() { return openedPlayers; }

    /**
     * Repeated opens by the same player add nothing. The check is a linear scan of the list.
     */
    public void addOpenedPlayer(String uuid) {
        if (!openedPlayers.contains(uuid)) {
            openedPlayers.add(uuid);
        }
    }

    /**
     * Counts zero and negative chances as well, unlike selectReward. With chances 50 and -10 this
     * returns 40, while selectReward draws over 50.
     */
    public double getTotalChance() {
        double total = 0;
        for (CrateItem item : items) {
            total += item.getChance();
        }
        return total;
    }

    /**
     * Draws one item weighted by chance. Items at 0 or below are never drawn; null when no item
     * has a chance above 0.
     */
    public CrateItem selectReward() {
        // Only positive chances add to the weight, so zero or negative items take up no range of
        // the roll.
        double total = 0;
        for (CrateItem item : items) {
            if (item.getChance() > 0) total += item.getChance();
        }
        if (total <= 0) return null;

        // The roll falls in [0, total). With chances 50 and 50 and a roll of 70: after the first
        // item the roll is 20, after the second it is -30, so the second item is returned.
        double roll = ThreadLocalRandom.current().nextDouble(total);
        CrateItem last = null;
        for (CrateItem item : items) {
            if (item.getChance() <= 0) continue;
            roll -= item.getChance();
            last = item;
            // The test is strict, so a boundary value belongs to the later item: with chances 50
            // and 50, a roll of exactly 50 gives the second item.
            if (roll < 0) return item;
        }
        // Rounding can leave the roll a hair above the sum; the last drawable item takes it.
        return last;
    }
}
