/*
 * Picks a crate reward, stores it with the crate under the player's UUID, and starts one of five
 * animation classes chosen by the crate's animation type. The animation later calls
 * giveRewardInstantly, which removes both stored entries and then logs and counts the opening,
 * announces the reward and gives the item. startAnimation must therefore run before delivery, and
 * removal makes each delivery happen once. Separately, a concurrent set tracks crate block
 * locations marked busy through setCrateInUse and checked with isCrateInUse.
 */
package com.teltario.gui.animation;

import com.teltario.TeltaRio;
import com.teltario.crate.Crate;
import com.teltario.crate.CrateItem;
import com.teltario.util.SoundUtil;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Manages crate animations and reward delivery.
 * Tracks pending rewards and crate locations currently in use.
 */
public class AnimationManager {

    /**
     * Used for messages, the manager lookups and, in the animations, scheduling.
     */
    private final TeltaRio plugin;

    // UUID → pending CrateItem (reward chosen but not yet delivered)
    private final Map<UUID, CrateItem> pendingRewards = new ConcurrentHashMap<>();
    // UUID → crate being animated (for config info when delivering reward)
    private final Map<UUID, Crate> pendingCrates = new ConcurrentHashMap<>();
    /**
     * Membership depends on Location equality, so callers must query with the same location they
     * marked.
     */
    private final Set<Location> activeCrateLocations = ConcurrentHashMap.newKeySet();

    public AnimationManager(TeltaRio plugin) {
        this.plugin = plugin;
    }

    /**
     * If selectReward gives null, the player gets the crate-not-found message and nothing is
     * stored or started.
     */
    public void startAnimation(Player player, Crate crate, Location crateLocation) {
        CrateItem reward = crate.selectReward();
        if (reward == null) {
            player.sendMessage(plugin.getCrateManager().getMessage("crate-not-found").replace("%crate%", crate.getDisplayName()));
            return;
        }

        // Store reward and crate for later delivery
        pendingRewards.put(player.getUniqueId(), reward);
        // Both maps are filled before the animation starts, so delivery finds them however fast it
        // finishes; a second start for the same player overwrites the earlier entries.
        pendingCrates.put(player.getUniqueId(), crate);

        // Only FLOAT_SPIN receives the crate location; any constant without its own case falls
        // back to the CSGO animation.
        switch (crate.getAnimationType()) {
            case SLOT_SLIDE:
                new SlotSlideAnimation(plugin, player, crate, reward).start();
                break;
            case CSGO:
                new CSGOAnimation(plugin, player, crate, reward).start();
                break;
            case METEOR:
                new MeteorRainAnimation(plugin, player, crate, reward).start();
                break;
            case FIREWORK_BURST:
                new FireworkBurstAnimation(plugin, player, crate, reward).start();
                break;
            case FLOAT_SPIN:
                new FloatingSpinAnimation(plugin, player, crate, reward, crateLocation).start();
                break;
            default:
                new CSGOAnimation(plugin, player, crate, reward).start();
                break;
        }
    }

    /**
     * Check if a player has a pending reward waiting to be delivered.
     */
    public boolean hasPendingReward(Player player) {
        // True only between startAnimation and delivery; CSGOAnimation checks this so the reward
        // is not delivered twice.
        return pendingRewards.containsKey(player.getUniqueId());
    }

    /**
     * Deliver pending reward instantly.
     */
    public void giveRewardInstantly(Player player) {
        // Both entries are removed before anything else, so a repeated call finds nulls and
        // returns on the next line.
        CrateItem reward = pendingRewards.remove(player.getUniqueId());
        Crate crate = pendingCrates.remove(player.getUniqueId());
        if (reward == null || crate == null) return;

        // Log crate opening
        plugin.getCrateManager().logCrateOpen(crate.getDisplayName());
        plugin.getStatisticsManager().addCrateOpened(player.getUniqueId(), crate.getId(), crate.getDisplayName());

        // Play win sound & message
        SoundUtil.playWin(player);
        // Uses the item's custom display name if its meta has one, otherwise the material's enum
        // name, e.g. DIAMOND_SWORD.
        String rewardName = reward.getItemStack().hasItemMeta() && reward.getItemStack().getItemMeta().hasDisplayName()
                ? reward.getItemStack().getItemMeta().getDisplayName()
                : reward.getItemStack().getType().name();
        player.sendMessage(plugin.getCrateManager().getMessage("reward-won").replace("%reward%", rewardName));

        // Give item
        if (player.getInventory().firstEmpty() != -1) {
            player.getInventory().addItem(reward.getItemStack());
        } else {
            player.getWorld().dropItemNaturally(player.getLocation(), reward.getItemStack());
        }
        // Pushes the changed inventory to the client.
        player.updateInventory();

        // Win effect
        plugin.getEffectManager().playWinEffect(player.getLocation(), crate.getEffectType());
    }

    /**
     * A null location is never reported as in use.
     */
    public boolean isCrateInUse(Location loc) {
        if (loc == null) return false;
        return activeCrateLocations.contains(loc);
    }

    /**
     * Null is ignored; true adds the location, false removes it.
     */
    public void setCrateInUse(Location loc, boolean inUse) {
        if (loc == null) return;
        if (inUse) {
            activeCrateLocations.add(loc);
        } else {
            activeCrateLocations.remove(loc);
        }
    }
}
