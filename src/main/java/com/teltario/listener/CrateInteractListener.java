/*
 * Handles main-hand clicks on blocks the crate manager knows as crates. A left click opens the
 * preview unless a sneaking admin is breaking the crate. A right click runs a chain of checks:
 * permission, one-time use, a matching key in either hand, then whether the crate is already in
 * use. Only after all checks pass is one key taken and the animation started; selective crates
 * instead open their choice screen with the key still in hand. A second handler cancels damage
 * dealt by any entity that carries the win firework's metadata.
 */
package com.teltario.listener;

import com.teltario.TeltaRio;
import com.teltario.crate.Crate;
import com.teltario.util.SoundUtil;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Left click on a placed crate previews it; right click with its key opens it. The block's own
 * inventory never opens.
 */
public class CrateInteractListener implements Listener {

    private final TeltaRio plugin;

    public CrateInteractListener(TeltaRio plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Bukkit can fire the interact event once for each hand. Keeping only the main-hand event
        // stops one click from being handled twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Block block = event.getClickedBlock();
        if (block == null) return;

        Location loc = block.getLocation();
        // Clicks on blocks that are not crates pass through untouched.
        Crate crate = plugin.getCrateManager().getCrateAtLocation(loc);
        if (crate == null) return;

        Player player = event.getPlayer();
        if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            // A sneaking admin's left click is left alone, so the crate can be broken.
            if (player.isSneaking() && player.hasPermission("teltario.admin")) return;
            // Cancelling stops the player from damaging or breaking the crate while previewing.
            event.setCancelled(true);
            plugin.getGuiManager().openPreview(player, crate, 0);
            return;
        }
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        // Cancelled before any check, so even a refused click never opens the block's own
        // inventory.
        event.setCancelled(true);

        // Permission and one-time checks come before the key check and take nothing. A refused
        // player keeps all their keys, as the test with two keys shows.
        String perm = crate.getRequiredPermission();
        if (perm != null && !perm.isEmpty() && !player.hasPermission(perm)) {
            player.sendMessage(plugin.getCrateManager().getMessage("crate-no-permission").replace("%perm%", perm));
            SoundUtil.playDeny(player);
            return;
        }
        if (crate.isOneTimeCrate() && crate.getOpenedPlayers().contains(player.getUniqueId().toString())) {
            player.sendMessage(plugin.getCrateManager().getMessage("one-time-error"));
            SoundUtil.playDeny(player);
            return;
        }

        ItemStack mainHand = player.getInventory().getItemInMainHand();
        ItemStack offHand = player.getInventory().getItemInOffHand();
        // getCrateIdFromKey's result is compared with equalsIgnoreCase, which is false for null,
        // so a non-key never matches. When both hands hold a matching key, the main hand is used.
        boolean inMainHand = crate.getId().equalsIgnoreCase(plugin.getCrateManager().getCrateIdFromKey(mainHand));
        if (!inMainHand && !crate.getId().equalsIgnoreCase(plugin.getCrateManager().getCrateIdFromKey(offHand))) {
            player.sendMessage(plugin.getCrateManager().getMessage("no-key"));
            SoundUtil.playDeny(player);
            return;
        }

        // The key of a selective crate is taken when the reward is chosen (GuiListener).
        if (crate.isSelectiveCrate()) {
            // The selective path neither checks isCrateInUse nor takes a key here.
            plugin.getGuiManager().openSelectiveCrate(player, crate.getId(), 0);
            return;
        }
        // Checked before the key is taken, so a click on a busy crate costs nothing.
        if (plugin.getAnimationManager().isCrateInUse(loc)) {
            SoundUtil.playDeny(player);
            return;
        }

        ItemStack key = inMainHand ? mainHand : offHand;
        // A stack loses one key; a single key empties its hand slot instead.
        if (key.getAmount() > 1) {
            key.setAmount(key.getAmount() - 1);
        } else if (inMainHand) {
            player.getInventory().setItemInMainHand(null);
        } else {
            player.getInventory().setItemInOffHand(null);
        }

        // The player is recorded and the crate saved before the animation starts, so the one-time
        // entry is already saved even if the animation does not finish.
        if (crate.isOneTimeCrate()) {
            crate.addOpenedPlayer(player.getUniqueId().toString());
            plugin.getCrateManager().saveCrate(crate);
        }
        SoundUtil.playOpen(player);
        plugin.getAnimationManager().startAnimation(player, crate, loc);
    }

    /**
     * The win firework carries this metadata, so it never hurts anyone.
     */
    @EventHandler
    public void onFireworkDamage(EntityDamageByEntityEvent event) {
        // Applies to any damaging entity with this metadata, not only fireworks.
        if (event.getDamager().hasMetadata("teltario_no_damage")) {
            event.setCancelled(true);
        }
    }
}
