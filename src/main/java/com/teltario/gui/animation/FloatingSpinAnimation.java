/*
 * Runs a crate opening in the world: the crate block's lid opens and a dropped item floats above
 * it, cycling through the crate's items before settling on the reward. Without a crate location,
 * the pending reward is granted at once with no animation. Otherwise start marks the location in
 * use, and every later return releases it again and closes a lidded block. A one-tick timer moves
 * the item and swaps its displayed stack, then at tick 120 removes it and grants the pending
 * reward.
 */
package com.teltario.gui.animation;

import com.teltario.TeltaRio;
import com.teltario.crate.Crate;
import com.teltario.crate.CrateItem;
import com.teltario.util.SoundUtil;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.BlockState;
import org.bukkit.block.Lidded;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class FloatingSpinAnimation {

    private final TeltaRio plugin;
    private final Player player;
    private final Crate crate;
    private final CrateItem reward;
    private final Location crateLocation;

    public FloatingSpinAnimation(TeltaRio plugin, Player player, Crate crate, CrateItem reward, Location crateLocation) {
        this.plugin = plugin;
        this.player = player;
        this.crate = crate;
        this.reward = reward;
        this.crateLocation = crateLocation;
    }

    public void start() {
        if (crateLocation == null) {
            plugin.getAnimationManager().giveRewardInstantly(player);
            return;
        }
        // Marked before anything opens or spawns; each return after this point clears the flag.
        plugin.getAnimationManager().setCrateInUse(crateLocation, true);
        
        // Open Crate
        crateLocation.getWorld().playSound(crateLocation, Sound.BLOCK_CHEST_OPEN, 1f, 1f);
        // Only block states implementing Lidded are opened; any other block just gets the sound.
        BlockState state = crateLocation.getBlock().getState();
        if (state instanceof Lidded) {
            ((Lidded) state).open();
        }

        // Spawn item centered half a block above the crate origin
        Location spawnLoc = crateLocation.clone().add(0.5, 0.5, 0.5);
        List<CrateItem> items = crate.getItems();
        // With nothing to show, the lid is closed again and the reward is given at once before the
        // crate is released.
        if (items.isEmpty()) {
            if (state instanceof Lidded) ((Lidded) state).close();
            giveReward();
            plugin.getAnimationManager().setCrateInUse(crateLocation, false);
            return;
        }
        
        // The display starts as the first crate item, shown as a single item.
        ItemStack firstItem = items.get(0).getItemStack().clone();
        firstItem.setAmount(1);
        Item dropped = crateLocation.getWorld().dropItem(spawnLoc, firstItem);
        // Maximum pickup delay, no gravity, zero velocity and invulnerability stop the display
        // item from being picked up, falling or taking damage while the timer positions it.
        dropped.setPickupDelay(Integer.MAX_VALUE);
        dropped.setGravity(false); // We will manually float it
        dropped.setVelocity(new Vector(0, 0, 0));
        dropped.setInvulnerable(true);

        new BukkitRunnable() {
            int ticks = 0;
            final int maxDuration = 100; // 5 seconds
            double currentYOffset = 0.5;

            @Override
            public void run() {
                // If the player leaves or the item entity is gone, the crate is released and the
                // lid closed, but no reward is granted on this path.
                if (!player.isOnline() || dropped.isDead()) {
                    dropped.remove();
                    plugin.getAnimationManager().setCrateInUse(crateLocation, false);
                    BlockState state = crateLocation.getBlock().getState();
                    if (state instanceof Lidded) ((Lidded) state).close();
                    cancel();
                    return;
                }

                ticks++;
                Location loc = dropped.getLocation();

                // Float up at the beginning (first 3 seconds)
                if (ticks < 60) {
                    // The offset grows by 0.015 per tick from 0.5, reaching 0.5 + 59 * 0.015 =
                    // 1.385 blocks above the crate at tick 59.
                    currentYOffset += 0.015;
                    loc.setY(crateLocation.getY() + currentYOffset);
                }
                dropped.teleport(loc);

                // Swaps slow down in steps: every 2 ticks up to tick 40, every 4 up to tick 60,
                // every 8 up to tick 70 (only tick 64 qualifies) and every 12 up to tick 79 (only
                // tick 72).
                if (ticks < 80) {
                    // Slowing spin and swap items
                    int changeInterval = 2;
                    if (ticks > 40) changeInterval = 4;
                    if (ticks > 60) changeInterval = 8;
                    if (ticks > 70) changeInterval = 12;

                    if (ticks % changeInterval == 0) {
                        // The random pick only changes what is shown; at tick 80 the display
                        // becomes the reward passed in.
                        CrateItem randomItem = items.get(ThreadLocalRandom.current().nextInt(items.size()));
                        ItemStack displayItem = randomItem.getItemStack().clone();
                        displayItem.setAmount(1);
                        dropped.setItemStack(displayItem);
                        SoundUtil.playTick(player);
                    }
                } else if (ticks == 80) {
                    // Show reward
                    ItemStack finalDisplayItem = reward.getItemStack().clone();
                    finalDisplayItem.setAmount(1);
                    dropped.setItemStack(finalDisplayItem);
                    SoundUtil.playWin(player);
                } else if (ticks > 80) {
                    // Rise briefly after the reveal, then sink back towards the crate
                    if (ticks < 90) {
                        // Ticks 81-89 lift the item by 9 * 0.05 = 0.45 blocks. Ticks 90-99 lower
                        // it by 0.1 per tick while it sits more than 0.2 above the crate's Y.
                        // Ticks 100-119 leave it in place.
                        loc.setY(loc.getY() + 0.05);
                    } else if (ticks < maxDuration) {
                        if (loc.getY() > crateLocation.getY() + 0.2) {
                            loc.setY(loc.getY() - 0.1);
                        }
                    }
                    dropped.teleport(loc);
                }

                // The reward is granted only after the display item is removed, and the crate is
                // released after that.
                if (ticks >= maxDuration + 20) { // Hold for 20 ticks (1s) before deleting item and giving reward
                    // Close chest
                    crateLocation.getWorld().playSound(crateLocation, Sound.BLOCK_CHEST_CLOSE, 1f, 1f);
                    BlockState endState = crateLocation.getBlock().getState();
                    if (endState instanceof Lidded) ((Lidded) endState).close();
                    
                    dropped.remove();
                    giveReward();
                    plugin.getAnimationManager().setCrateInUse(crateLocation, false);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private void giveReward() {
        // Does nothing when the animation manager has no pending reward for this player.
        if (!plugin.getAnimationManager().hasPendingReward(player)) return;
        plugin.getAnimationManager().giveRewardInstantly(player);
    }
}
