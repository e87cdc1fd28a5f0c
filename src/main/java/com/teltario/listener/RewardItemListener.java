/*
 * Handles right clicks with an item whose persistent data holds a command under the reward_cmd
 * key. It cancels the click and takes one item from the hand. It then strips a leading slash,
 * fills in %player% and runs the command as the console. Clicks on crate blocks are left to the
 * crate listener.
 */
package com.teltario.listener;

import com.teltario.TeltaRio;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Runs the command stored on a reward paper from the console and uses the paper up.
 */
public class RewardItemListener implements Listener {

    private final TeltaRio plugin;
    private final NamespacedKey rewardKey;

    public RewardItemListener(TeltaRio plugin) {
        this.plugin = plugin;
        this.rewardKey = new NamespacedKey(plugin, "reward_cmd");
    }

    @EventHandler
    public void onUse(PlayerInteractEvent event) {
        // Left clicks and physical actions never trigger a reward.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        // A click on a crate block is CrateInteractListener's.
        if (event.getClickedBlock() != null
                && plugin.getCrateManager().getCrateAtLocation(event.getClickedBlock().getLocation()) != null) return;

        ItemStack item = event.getItem();
        if (item == null || !item.hasItemMeta()) return;
        ItemMeta meta = item.getItemMeta();
        String command = meta.getPersistentDataContainer().get(rewardKey, PersistentDataType.STRING);
        // Items without the tag pass through untouched.
        if (command == null) return;

        event.setCancelled(true);
        // The paper is used up before the command runs, so it is gone even if the command fails.
        if (item.getAmount() > 1) {
            item.setAmount(item.getAmount() - 1);
        } else if (event.getHand() == EquipmentSlot.OFF_HAND) {
            event.getPlayer().getInventory().setItemInOffHand(null);
        } else {
            event.getPlayer().getInventory().setItemInMainHand(null);
        }
        if (command.startsWith("/")) command = command.substring(1);
        // For example, "/give %player% diamond 3" used by Alex runs "give Alex diamond 3".
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%player%", event.getPlayer().getName()));
    }
}
