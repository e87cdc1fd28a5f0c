/*
 * Ties crate blocks to the world. Placing a crate item registers its location with the crate
 * manager, tags the block, turns it to face the player and adds a hologram. Breaking a registered
 * crate block undoes those steps. Both actions need the teltario.admin permission, and breaking
 * also needs the player to sneak; otherwise the event is cancelled.
 */
package com.teltario.listener;

import com.teltario.TeltaRio;
import com.teltario.crate.Crate;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;

public class CratePlaceListener implements Listener {

    private final TeltaRio plugin;

    public CratePlaceListener(TeltaRio plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItemInHand();
        String crateId = plugin.getCrateManager().getCrateIdFromCrateItem(item);
        // Items that are not crate items, or that name a crate that no longer exists, are placed
        // as ordinary blocks.
        if (crateId == null) return;

        Crate crate = plugin.getCrateManager().getCrate(crateId);
        if (crate == null) return;

        if (!player.hasPermission("teltario.admin")) {
            event.setCancelled(true);
            return;
        }

        Location loc = event.getBlock().getLocation();
        plugin.getCrateManager().registerLocation(loc, crate);
        
        // Tag the block so it keeps its crate identity
        Block block = event.getBlock();
        // The placed block becomes the crate's icon material with physics off, so neighbouring
        // blocks are not updated by the swap.
        block.setType(crate.getIcon(), false);
        plugin.getCrateManager().tagBlock(block, crate);
        
        // Align the block orientation to the placing player's facing
        setBlockDirection(block, player);
        
        plugin.getHologramManager().createCrateHologram(loc, crate);
        player.sendMessage(plugin.getCrateManager().getMessage("crate-placed"));
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Location loc = event.getBlock().getLocation();
        
        Crate crate = plugin.getCrateManager().getCrateAtLocation(loc);
        if (crate == null) return;

        // The sneak check comes before the permission check, so even admins must sneak to remove a
        // crate.
        if (!player.isSneaking()) {
            event.setCancelled(true);
            return;
        }

        if (!player.hasPermission("teltario.admin")) {
            event.setCancelled(true);
            return;
        }

        // Unregister the crate location
        plugin.getCrateManager().unregisterLocation(loc, crate);
        plugin.getCrateManager().untagBlock(event.getBlock());
        plugin.getHologramManager().removeHologram(loc);
        // Drops are suppressed, so removing a crate yields no item.
        event.setDropItems(false);
        player.sendMessage(plugin.getCrateManager().getMessage("crate-removed"));
    }
    
    // Helper method to set the block face direction relative to the player's looking angle
    private void setBlockDirection(Block block, Player player) {
        try {
            BlockData data = block.getBlockData();
            // Blocks without a facing are left as placed. Any exception while setting data is
            // ignored, leaving the block as it is.
            if (!(data instanceof Directional directional)) {
                return;
            }
            
            // Shulker boxes face UP when supported
            boolean isShulkerBox = block.getType().name().endsWith("SHULKER_BOX");
            if (isShulkerBox && directional.getFaces().contains(BlockFace.UP)) {
                directional.setFacing(BlockFace.UP);
                block.setBlockData(directional);
                return;
            }
            
            BlockFace playerFace = getPlayerFacing(player);
            // Example: a player looking south (yaw 0) gives SOUTH, so the block faces NORTH, back
            // toward the player. If that face is not allowed, the block falls back to the player's
            // own direction; otherwise it keeps its facing.
            BlockFace opposite = playerFace.getOppositeFace(); // Front of the box faces the player
            
            if (directional.getFaces().contains(opposite)) {
                directional.setFacing(opposite);
            } else if (directional.getFaces().contains(playerFace)) {
                directional.setFacing(playerFace);
            }
            
            block.setBlockData(directional);
        } catch (Exception e) {
            // Ignore if block does not support directional binding
        }
    }

    private BlockFace getPlayerFacing(Player player) {
        float yaw = player.getLocation().getYaw();
        // The modulo pair maps any yaw into 0 to 360, so -90 becomes 270, which is EAST. Each
        // 90-degree sector is centred on the direction it returns.
        yaw = (yaw % 360 + 360) % 360;
        if (yaw >= 315 || yaw < 45) return BlockFace.SOUTH;
        if (yaw >= 45 && yaw < 135) return BlockFace.WEST;
        if (yaw >= 135 && yaw < 225) return BlockFace.NORTH;
        return BlockFace.EAST;
    }
}
