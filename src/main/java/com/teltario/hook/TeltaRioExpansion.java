/*
 * Answers PlaceholderAPI requests for crate statistics. Four global values come from the crate
 * manager for any player, even a null one, while keys_<crateId> counts key items in an online
 * player's inventory.
 */
package com.teltario.hook;

import com.teltario.TeltaRio;
import com.teltario.crate.Crate;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;

/**
 * PlaceholderAPI expansion under the "teltario" prefix. Global counters answer for any player.
 * Per-player values need an online player.
 */
public class TeltaRioExpansion extends PlaceholderExpansion {

    private final TeltaRio plugin;

    public TeltaRioExpansion(TeltaRio plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "teltario";
    }

    @Override
    public String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // Global names match case-insensitively, whereas the keys_ prefix below matches
        // case-sensitively.
        if (params.equalsIgnoreCase("total_crates")) {
            return String.valueOf(plugin.getCrateManager().getCrates().size());
        }
        if (params.equalsIgnoreCase("global_opened")) {
            return String.valueOf(plugin.getCrateManager().getTotalOpened());
        }
        if (params.equalsIgnoreCase("global_opened_24h")) {
            return String.valueOf(plugin.getCrateManager().getOpenedLast24h());
        }
        if (params.equalsIgnoreCase("global_last_opened")) {
            return plugin.getCrateManager().getLastOpenedCrate();
        }

        // Only names not matched above reach here; a null return leaves the placeholder
        // unresolved.
        if (player == null || !player.isOnline()) {
            return null;
        }

        if (params.startsWith("keys_")) {
            String crateId = params.substring("keys_".length());
            Crate crate = plugin.getCrateManager().getCrate(crateId);
            if (crate == null) return "0";

            // A fresh key item is the template; isSimilar compares everything but stack size and
            // the amounts are summed, so stacks of 16 and 3 give "19". An unknown crate id gives
            // "0" rather than null.
            ItemStack keyItem = plugin.getCrateManager().createKeyItem(crate);
            int count = 0;
            for (ItemStack item : player.getPlayer().getInventory().getContents()) {
                if (item != null && item.isSimilar(keyItem)) {
                    count += item.getAmount();
                }
            }
            return String.valueOf(count);
        }

        return null;
    }
}
