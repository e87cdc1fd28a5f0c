/*
 * Plays a four-stage crate-opening show in a 54-slot chest inventory and then grants the player's
 * pending reward. start fills the grid with dark panes, opens it and records the player's GUI as
 * "animation". Each stage is then a repeating BukkitRunnable that cancels itself and calls the
 * next one: chargePhase, burstPhase, colorWavePhase, revealPhase, then giveReward. The same
 * Inventory object is passed down this chain. The first three stages stop quietly if the player
 * goes offline or the GUI manager no longer records an open GUI for them.
 */
package com.teltario.gui.animation;

import com.teltario.TeltaRio;
import com.teltario.crate.Crate;
import com.teltario.crate.CrateItem;
import com.teltario.util.ItemBuilder;
import com.teltario.util.SoundUtil;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class FireworkBurstAnimation {

    private final TeltaRio plugin;
    private final Player player;
    private final Crate crate;
    private final CrateItem reward;

    /**
     * The grid's focal slot is row 2, column 4 of the 9-wide grid (2 * 9 + 4 = 22). Slots 13, 21,
     * 23 and 31 are its up, left, right and down neighbours, and 12, 14, 30 and 32 are its
     * diagonals.
     */
    private static final int CENTER = 22;

    public FireworkBurstAnimation(TeltaRio plugin, Player player, Crate crate, CrateItem reward) {
        this.plugin = plugin;
        this.player = player;
        this.crate = crate;
        this.reward = reward;
    }

    public void start() {
        Inventory inv = Bukkit.createInventory(null, 54, "§8§l» §d§lCrate Opening");
        ItemStack darkPane = new ItemBuilder(Material.BLACK_STAINED_GLASS_PANE).name(" ").build();
        for (int i = 0; i < 54; i++) inv.setItem(i, darkPane);

        player.openInventory(inv);
        // The stage timers check this record on every run and keep going only while it is
        // non-null.
        plugin.getGuiManager().setOpenGui(player, "animation");

        chargePhase(inv);
    }

    private void chargePhase(Inventory inv) {
        ItemStack darkPane = new ItemBuilder(Material.BLACK_STAINED_GLASS_PANE).name(" ").build();
        Material[] chargeMats = {
            Material.WHITE_STAINED_GLASS_PANE,
            Material.LIGHT_GRAY_STAINED_GLASS_PANE,
            Material.YELLOW_STAINED_GLASS_PANE,
            Material.ORANGE_STAINED_GLASS_PANE,
            Material.RED_STAINED_GLASS_PANE,
            Material.MAGENTA_STAINED_GLASS_PANE,
            Material.PURPLE_STAINED_GLASS_PANE
        };

        // Fires 14 times, first after 5 server ticks and then every 3. The charge therefore lasts
        // about 5 + 13 * 3 = 44 ticks before burstPhase begins.
        new BukkitRunnable() {
            int tick = 0;
            final int maxTicks = 14;

            @Override
            public void run() {
                // Returns without a next stage or a reward when the player is offline or has no
                // GUI recorded.
                if (!player.isOnline() || plugin.getGuiManager().getOpenGui(player) == null) {
                    cancel();
                    return;
                }

                // Repainting all 54 slots each run wipes the previous frame, so only the current
                // pulse and rings show.
                for (int i = 0; i < 54; i++) inv.setItem(i, darkPane);

                // The centre colour steps once every two runs and clamps at the last entry: runs
                // 0-1 are white and runs 12-13 are purple.
                Material pulseMat = chargeMats[Math.min(tick / 2, chargeMats.length - 1)];
                inv.setItem(CENTER, new ItemBuilder(pulseMat).name("&d&l?").glow().build());

                if (tick >= 2) {
                    // The inner ring lags the centre by two runs, so on the last run (tick 13) it
                    // shows index (13 - 2) / 2 = 5, which is magenta.
                    Material ringMat = chargeMats[Math.min((tick - 2) / 2, chargeMats.length - 1)];
                    ItemStack ringItem = new ItemBuilder(ringMat).name(" ").build();
                    int[] adjacent = {13, 21, 23, 31};
                    for (int slot : adjacent) inv.setItem(slot, ringItem);
                }

                if (tick >= 6) {
                    // The diagonal ring starts at tick 6 and only reaches index (13 - 6) / 2 = 3,
                    // orange, before the phase ends.
                    Material outerMat = chargeMats[Math.min((tick - 6) / 2, chargeMats.length - 1)];
                    ItemStack outerItem = new ItemBuilder(outerMat).name(" ").build();
                    int[] outer = {12, 14, 30, 32};
                    for (int slot : outer) inv.setItem(slot, outerItem);
                }

                SoundUtil.playTick(player);
                tick++;

                // Cancelling before calling burstPhase stops this timer from firing again
                // alongside the next stage's timer.
                if (tick >= maxTicks) {
                    cancel();
                    burstPhase(inv);
                }
            }
        }.runTaskTimer(plugin, 5L, 3L);
    }

    private void burstPhase(Inventory inv) {
        ItemStack darkPane = new ItemBuilder(Material.BLACK_STAINED_GLASS_PANE).name(" ").build();
        List<CrateItem> crateItems = crate.getItems();

        // Six rings are drawn one per run, moving outward from CENTER. The second ring adds slots
        // 4 and 40, two rows above and below the centre.
        int[][] rings = {
            {CENTER},
            {13, 21, 23, 31},
            {12, 14, 30, 32, 4, 40},
            {3, 5, 11, 15, 29, 33, 39, 41},
            {2, 6, 10, 16, 20, 24, 28, 34, 38, 42},
            {0, 1, 7, 8, 9, 17, 18, 26, 27, 35, 36, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53}
        };

        Material[] burstColors = {
            Material.WHITE_STAINED_GLASS_PANE,
            Material.YELLOW_STAINED_GLASS_PANE,
            Material.ORANGE_STAINED_GLASS_PANE,
            Material.RED_STAINED_GLASS_PANE,
            Material.MAGENTA_STAINED_GLASS_PANE,
            Material.PURPLE_STAINED_GLASS_PANE
        };

        // Runs seven times, every 3 ticks. Runs 0-5 each draw one ring, and run 6 hands over to
        // colorWavePhase.
        new BukkitRunnable() {
            int ringIndex = 0;

            @Override
            public void run() {
                if (!player.isOnline() || plugin.getGuiManager().getOpenGui(player) == null) {
                    cancel();
                    return;
                }

                if (ringIndex >= rings.length) {
                    cancel();
                    colorWavePhase(inv);
                    return;
                }

                for (int slot : rings[ringIndex]) {
                    if (slot >= 0 && slot < 54) {
                        // The three inner rings (1 + 4 + 6 = 11 slots) each show their own
                        // crate.selectReward() roll. When the crate has no items, these slots fall
                        // back to coloured panes.
                        if (ringIndex <= 2 && !crateItems.isEmpty()) {
                            inv.setItem(slot, crate.selectReward().getItemStack());
                        } else {
                            // Outer rings use burstColors[ringIndex]: ring 3 is red, ring 4
                            // magenta and ring 5 purple.
                            Material color = burstColors[Math.min(ringIndex, burstColors.length - 1)];
                            inv.setItem(slot, new ItemBuilder(color).name("&d✦").build());
                        }
                    }
                }

                // Blanking the ring two steps behind leaves a band two rings wide moving outward;
                // for example, at ringIndex 3 the slots of ring 1 go dark. Rings 4 and 5 are never
                // blanked here and stay lit until the colour wave repaints the grid.
                if (ringIndex >= 2) {
                    for (int slot : rings[ringIndex - 2]) {
                        if (slot >= 0 && slot < 54) {
                            inv.setItem(slot, darkPane);
                        }
                    }
                }

                SoundUtil.playTickHigh(player);
                ringIndex++;
            }
        }.runTaskTimer(plugin, 0L, 3L);
    }

    private void colorWavePhase(Inventory inv) {
        ItemStack darkPane = new ItemBuilder(Material.BLACK_STAINED_GLASS_PANE).name(" ").build();
        Material[] waveColors = {
            Material.RED_STAINED_GLASS_PANE,
            Material.ORANGE_STAINED_GLASS_PANE,
            Material.YELLOW_STAINED_GLASS_PANE,
            Material.LIME_STAINED_GLASS_PANE,
            Material.CYAN_STAINED_GLASS_PANE,
            Material.BLUE_STAINED_GLASS_PANE,
            Material.PURPLE_STAINED_GLASS_PANE,
            Material.MAGENTA_STAINED_GLASS_PANE
        };

        // Runs eight times, every 2 ticks, flooding all 54 slots with a single colour. Because
        // tick % 8 is taken over exactly 8 runs, each waveColors entry is shown once, from red to
        // magenta.
        new BukkitRunnable() {
            int tick = 0;
            final int maxTicks = 8;

            @Override
            public void run() {
                if (!player.isOnline() || plugin.getGuiManager().getOpenGui(player) == null) {
                    cancel();
                    return;
                }

                Material color = waveColors[tick % waveColors.length];
                ItemStack colorItem = new ItemBuilder(color).name(" ").build();
                for (int i = 0; i < 54; i++) inv.setItem(i, colorItem);

                SoundUtil.playTick(player);
                tick++;

                if (tick >= maxTicks) {
                    cancel();
                    revealPhase(inv);
                }
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Shows the reward passed to the constructor at CENTER, with gold panes on its four sides and
     * lime panes on its diagonals, then flashes the side panes.
     */
    private void revealPhase(Inventory inv) {
        ItemStack darkPane = new ItemBuilder(Material.BLACK_STAINED_GLASS_PANE).name(" ").build();
        for (int i = 0; i < 54; i++) inv.setItem(i, darkPane);

        inv.setItem(CENTER, reward.getItemStack());

        ItemStack goldPane = new ItemBuilder(Material.YELLOW_STAINED_GLASS_PANE).name("&6★").build();
        ItemStack greenPane = new ItemBuilder(Material.LIME_STAINED_GLASS_PANE).name("&a✦").build();
        inv.setItem(13, goldPane); inv.setItem(21, goldPane);
        inv.setItem(23, goldPane); inv.setItem(31, goldPane);
        inv.setItem(12, greenPane); inv.setItem(14, greenPane);
        inv.setItem(30, greenPane); inv.setItem(32, greenPane);

        SoundUtil.playWin(player);

        // The first flash comes after 10 ticks, then one every 5. Flashes 0-5 alternate yellow on
        // even counts and orange on odd counts, and the seventh run, with flashes == 6, grants the
        // reward.
        new BukkitRunnable() {
            int flashes = 0;

            @Override
            public void run() {
                // Unlike the earlier stages, this timer checks only that the player is online, not
                // the GUI record.
                if (!player.isOnline()) { cancel(); return; }

                if (flashes >= 6) {
                    cancel();
                    giveReward(inv);
                    return;
                }

                Material frameMat = (flashes % 2 == 0) ? Material.YELLOW_STAINED_GLASS_PANE : Material.ORANGE_STAINED_GLASS_PANE;
                ItemStack frameItem = new ItemBuilder(frameMat).name("&6★").build();
                inv.setItem(13, frameItem); inv.setItem(21, frameItem);
                inv.setItem(23, frameItem); inv.setItem(31, frameItem);
                inv.setItem(CENTER, reward.getItemStack());

                SoundUtil.playTickHigh(player);
                flashes++;
            }
        }.runTaskTimer(plugin, 10L, 5L);
    }

    private void giveReward(Inventory inv) {
        // Grants nothing and leaves the inventory open when the animation manager holds no pending
        // reward for the player.
        if (!plugin.getAnimationManager().hasPendingReward(player)) return;
        plugin.getAnimationManager().giveRewardInstantly(player);
        // Forty ticks after granting, the view is closed only if this exact inventory is still the
        // top inventory. Any other inventory the player has opened is left alone, and the GUI
        // record is cleared before closing.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (player.isOnline()) {
                    InventoryView view = player.getOpenInventory();
                    if (view != null && view.getTopInventory().equals(inv)) {
                        plugin.getGuiManager().clearPlayer(player);
                        player.closeInventory();
                    }
                }
            }
        }.runTaskLater(plugin, 40L);
    }
}
