/*
 * Plays a falling-items crate opening in a 54-slot chest inventory, then a ring burst that reveals
 * the reward, and then grants the player's pending reward. start opens a dark grid, records the
 * player's GUI as "animation" and runs a 40-run timer that moves a 9 by 6 grid of items down one
 * row per run. onRevealPhase follows with expanding rings, the reveal and four flashes. giveReward
 * then grants the reward and later closes the view. Both timers stop without granting anything if
 * the player goes offline or the GUI manager clears their record.
 */
package com.teltario.gui.animation;

import com.teltario.TeltaRio;
import com.teltario.crate.Crate;
import com.teltario.crate.CrateItem;
import com.teltario.util.ItemBuilder;
import com.teltario.util.SoundUtil;

import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class MeteorRainAnimation {

    private final TeltaRio plugin;
    private final Player player;
    private final Crate crate;
    private final CrateItem reward;
    private final Random random = new Random();

    public MeteorRainAnimation(TeltaRio plugin, Player player, Crate crate, CrateItem reward) {
        this.plugin = plugin;
        this.player = player;
        this.crate = crate;
        this.reward = reward;
    }

    public void start() {
        final Inventory inv = Bukkit.createInventory(null, 54, "§8§l» §5Crate Opening");
        final ItemStack darkPane = new ItemBuilder(Material.BLACK_STAINED_GLASS_PANE).name(" ").build();
        for (int i = 0; i < 54; i++) inv.setItem(i, darkPane);

        player.openInventory(inv);
        plugin.getGuiManager().setOpenGui(player, "animation");

        // Runs 40 times, first after 5 ticks and then every 3 ticks, about 5 + 39 * 3 = 122 ticks
        // in all.
        new BukkitRunnable() {
            int tick = 0;
            final int maxTicks = 40;
            // Meteor grid indexed by column and row
            int[][] meteors = new int[9][6]; // 0=empty, 1=meteor
            // Parallel to meteors: each [col][row] entry holds the stack drawn in that cell, with
            // row 0 at the top.
            ItemStack[][] meteorItems = new ItemStack[9][6];

            @Override
            public void run() {
                if (!player.isOnline() || plugin.getGuiManager().getOpenGui(player) == null) {
                    cancel();
                    return;
                }

                // Clear
                for (int i = 0; i < 54; i++) inv.setItem(i, darkPane);

                // Drop existing meteors one row down
                for (int col = 0; col < 9; col++) {
                    // Shifting from the bottom row upward copies each cell from the one above
                    // before that cell is overwritten. Whatever sat in row 5 drops off the grid,
                    // and row 0 is emptied for new spawns.
                    for (int row = 5; row > 0; row--) {
                        meteors[col][row] = meteors[col][row - 1];
                        meteorItems[col][row] = meteorItems[col][row - 1];
                    }
                    meteors[col][0] = 0;
                    meteorItems[col][0] = null;
                }

                // Spawn new meteors at top
                if (tick < maxTicks - 10) {
                    // Spawning happens on the first 30 runs only, with 1-3 attempts at random
                    // columns. Row 0 was just emptied, so a repeated column is skipped and 1 to 3
                    // meteors appear per run. A meteor spawned on run 29 reaches row 5 on run 34
                    // and is gone on run 35, so the last runs show an empty grid.
                    int numMeteors = 1 + random.nextInt(3);
                    for (int m = 0; m < numMeteors; m++) {
                        int col = random.nextInt(9);
                        if (meteors[col][0] == 0) {
                            meteors[col][0] = 1;
                            List<CrateItem> items = crate.getItems();
                            if (!items.isEmpty()) {
                                // Each meteor shows its own selectReward() roll. A crate with no
                                // items shows a nether star instead.
                                meteorItems[col][0] = crate.selectReward().getItemStack();
                            } else {
                                meteorItems[col][0] = new ItemStack(Material.NETHER_STAR);
                            }
                        }
                    }
                }

                // Render meteors
                for (int col = 0; col < 9; col++) {
                    for (int row = 0; row < 6; row++) {
                        // Cell (col, row) maps to slot row * 9 + col; for example, column 4, row 3
                        // is slot 31.
                        int slot = row * 9 + col;
                        if (meteors[col][row] == 1 && meteorItems[col][row] != null) {
                            inv.setItem(slot, meteorItems[col][row]);
                        }
                    }
                }

                // Trail effect — glass panes just below meteors
                if (tick % 2 == 0) {
                    // On even runs only, an empty cell directly below a meteor (one row index
                    // higher) gets a random cyan, blue or purple pane.
                    for (int col = 0; col < 9; col++) {
                        for (int row = 1; row < 6; row++) {
                            if (meteors[col][row] == 0 && meteors[col][row - 1] == 1) {
                                Material[] trails = {Material.CYAN_STAINED_GLASS_PANE, Material.BLUE_STAINED_GLASS_PANE, Material.PURPLE_STAINED_GLASS_PANE};
                                inv.setItem(row * 9 + col, new ItemBuilder(trails[random.nextInt(trails.length)]).name(" ").build());
                            }
                        }
                    }
                }

                // The tick sound stops for the last five runs, 35-39.
                if (tick < maxTicks - 5) {
                    SoundUtil.playTick(player);
                }

                tick++;

                if (tick >= maxTicks) {
                    cancel();
                    onRevealPhase(inv);
                }
            }
        }.runTaskTimer(plugin, 5L, 3L);
    }

    private void onRevealPhase(Inventory inv) {
        ItemStack darkPane = new ItemBuilder(Material.BLACK_STAINED_GLASS_PANE).name(" ").build();
        for (int i = 0; i < 54; i++) inv.setItem(i, darkPane);

        new BukkitRunnable() {
            // Phases 0-3 draw the rings around slot 31, phase 4 reveals the reward and phases 5-8
            // flash it. Phase 9 cancels the timer and grants the reward. The timer runs every 5
            // ticks after a 5-tick delay, so phase 9 arrives about 50 ticks in.
            int phase = 0;

            // Concentric rings from center column 4
            int[][] rings = {
                {31},                                   // pop
                {22, 30, 32, 40},                       // ring 1
                {21, 23, 39, 41, 13, 49},               // ring 2
                {20, 24, 38, 42, 12, 14, 48, 50},       // ring 3
            };

            @Override
            public void run() {
                if (!player.isOnline() || plugin.getGuiManager().getOpenGui(player) == null) {
                    cancel();
                    return;
                }

                // Because every run repaints all slots, each phase shows only what it draws
                // itself; the lime diagonals from phase 4 vanish once flashing starts.
                for (int i = 0; i < 54; i++) inv.setItem(i, darkPane);

                if (phase < 4) {
                    // Pop phase expanding rings
                    Material[] colors = {
                        Material.YELLOW_STAINED_GLASS_PANE,
                        Material.ORANGE_STAINED_GLASS_PANE,
                        Material.RED_STAINED_GLASS_PANE,
                        Material.PURPLE_STAINED_GLASS_PANE
                    };
                    // Rings build up: phase p draws rings 0 to p, each in its own colour (yellow
                    // centre, then orange, red and purple), so phase 3 shows all four rings.
                    for (int r = 0; r <= phase; r++) {
                        if (r < rings.length) {
                            Material color = colors[Math.min(r, colors.length - 1)];
                            for (int slot : rings[r]) {
                                if (slot >= 0 && slot < 54) {
                                    inv.setItem(slot, new ItemBuilder(color).name("&6✦").build());
                                }
                            }
                        }
                    }
                    SoundUtil.playTickHigh(player);
                } else if (phase == 4) {
                    // Reward reveal
                    inv.setItem(31, reward.getItemStack());
                    ItemStack goldPane = new ItemBuilder(Material.YELLOW_STAINED_GLASS_PANE).name("&6★").build();
                    inv.setItem(22, goldPane); inv.setItem(30, goldPane);
                    inv.setItem(32, goldPane); inv.setItem(40, goldPane);
                    ItemStack greenPane = new ItemBuilder(Material.LIME_STAINED_GLASS_PANE).name("&a✦").build();
                    inv.setItem(21, greenPane); inv.setItem(23, greenPane);
                    inv.setItem(39, greenPane); inv.setItem(41, greenPane);
                    SoundUtil.playWin(player);
                } else if (phase >= 5 && phase < 9) {
                    // Flash reward
                    inv.setItem(31, reward.getItemStack());
                    // Phases 5 and 7 are lime; phases 6 and 8 are yellow.
                    Material flashMat = (phase % 2 == 0) ? Material.YELLOW_STAINED_GLASS_PANE : Material.LIME_STAINED_GLASS_PANE;
                    ItemStack flashPane = new ItemBuilder(flashMat).name("&6★").build();
                    inv.setItem(22, flashPane); inv.setItem(30, flashPane);
                    inv.setItem(32, flashPane); inv.setItem(40, flashPane);
                    SoundUtil.playTickHigh(player);
                } else {
                    cancel();
                    giveReward(inv);
                    return;
                }

                phase++;
            }
        }.runTaskTimer(plugin, 5L, 5L);
    }

    private void giveReward(Inventory inv) {
        // Returns without granting or closing anything when the animation manager holds no pending
        // reward for the player.
        if (!plugin.getAnimationManager().hasPendingReward(player)) return;
        plugin.getAnimationManager().giveRewardInstantly(player);
        // After 40 ticks the view is closed only if this inventory is still the top inventory, and
        // the GUI record is cleared just before closing.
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
