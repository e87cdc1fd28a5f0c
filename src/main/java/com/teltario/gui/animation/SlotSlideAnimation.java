/*
 * Plays a slot-machine style crate opening in a 27-slot chest view: the middle row scrolls through
 * randomly drawn crate items, slows down and stops with the already chosen reward between the two
 * red markers. start builds the view and the scroll list, then runScrollPhase reschedules itself
 * one step at a time. After the last step, onComplete flashes the markers and giveReward hands out
 * the reward through the animation manager and closes the view. Each phase checks that the player
 * is still online.
 */
package com.teltario.gui.animation;

import com.teltario.TeltaRio;
import com.teltario.crate.Crate;
import com.teltario.crate.CrateItem;
import com.teltario.util.ItemBuilder;
import com.teltario.util.SoundUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class SlotSlideAnimation {

    private final TeltaRio plugin;
    private final Player player;
    private final Crate crate;
    private final CrateItem reward;

    public SlotSlideAnimation(TeltaRio plugin, Player player, Crate crate, CrateItem reward) {
        this.plugin = plugin;
        this.player = player;
        this.crate = crate;
        this.reward = reward;
    }

    public void start() {
        Inventory inv = Bukkit.createInventory(null, 27, ChatColor.DARK_GRAY + "" + ChatColor.BOLD + "» " + ChatColor.GREEN + "Crate Opening");

        // Fill all slots with dark panes
        ItemStack darkPane = new ItemBuilder(Material.BLACK_STAINED_GLASS_PANE)
                .name(" ").build();
        for (int i = 0; i < 27; i++) {
            inv.setItem(i, darkPane);
        }

        // Slot 4 is the top marker, slot 22 is the bottom marker
        ItemStack redMarker = new ItemBuilder(Material.RED_STAINED_GLASS_PANE)
                .name("&c▼").build();
        ItemStack redMarkerUp = new ItemBuilder(Material.RED_STAINED_GLASS_PANE)
                .name("&c▲").build();
        inv.setItem(4, redMarker);
        inv.setItem(22, redMarkerUp);

        player.openInventory(inv);
        // Marks the player as watching an animation; runScrollPhase reads this state on every step
        // and stops rescheduling once it is cleared.
        plugin.getGuiManager().setOpenGui(player, "animation");

        // Step scroll of 35 to 42 iterations
        int totalSteps = 35 + (int) (Math.random() * 8);
        
        // Generate scroll list of items
        List<ItemStack> scrollItems = buildScrollList(totalSteps + 10);
        
        // Place the actual winner icon precisely at the position where it lands
        int rewardPos = totalSteps + 4;
        // The list holds totalSteps + 10 items and the last window starts at index totalSteps,
        // filling slots 9 to 17, so index totalSteps + 4 lands in slot 13, the column of markers 4
        // and 22; with totalSteps 40 the reward sits at index 44.
        if (rewardPos < scrollItems.size()) {
            scrollItems.set(rewardPos, reward.getItemStack());
        } else {
            while (scrollItems.size() <= rewardPos) {
                scrollItems.add(new ItemStack(Material.STONE));
            }
            scrollItems.set(rewardPos, reward.getItemStack());
        }

        runScrollPhase(inv, scrollItems, 0, totalSteps);
    }

    /**
     * Each call draws one frame: item step + i goes into slot 9 + i, so every step shifts the row
     * one slot to the left.
     */
    private void runScrollPhase(Inventory inv, List<ItemStack> scrollItems, int step, int totalSteps) {
        if (!player.isOnline() || plugin.getGuiManager().getOpenGui(player) == null) {
            return;
        }

        // Row 2 slots: 9, 10, 11, 12, 13, 14, 15, 16, 17.
        // Show the window of the scroll list starting at the current step
        for (int i = 0; i < 9; i++) {
            int itemIndex = step + i;
            if (itemIndex < scrollItems.size()) {
                inv.setItem(9 + i, scrollItems.get(itemIndex));
            }
        }

        // The higher tick covers the last fifth; with 40 steps it starts at step 32.
        double progress = (double) step / totalSteps;
        if (progress < 0.8) {
            SoundUtil.playTick(player);
        } else {
            SoundUtil.playTickHigh(player);
        }

        // The final frame is still drawn and sounded before the 12-tick pause that precedes the
        // flashing.
        if (step >= totalSteps) {
            // End scrolling, wait a few ticks and flash the red markers green/yellow
            new BukkitRunnable() {
                @Override
                public void run() {
                    onComplete(inv);
                }
            }.runTaskLater(plugin, 12L);
            return;
        }

        // Delay in ticks grows from about 1 to 10 along a power curve (^2.5),
        // so the scroll slows down towards the end.
        double power = 2.5;
        double minDelay = 1;
        double maxDelay = 10;
        double progressToNext = (double) (step + 1) / totalSteps;
        // Worked for 40 steps: step 0 gives (1/40)^2.5, about 0.0001, so 1 tick; step 19 gives
        // 0.5^2.5 ≈ 0.177, and 1 + 9 × 0.177 ≈ 2.6 rounds to 3 ticks; step 39 gives exactly 10
        // ticks.
        long delay = Math.round(minDelay + (maxDelay - minDelay) * Math.pow(progressToNext, power));

        new BukkitRunnable() {
            @Override
            public void run() {
                runScrollPhase(inv, scrollItems, step + 1, totalSteps);
            }
        }.runTaskLater(plugin, delay);
    }

    /**
     * Runs every 5 ticks: the runs with flashes 0 to 5 alternate lime and yellow markers, and the
     * seventh run stops the timer and gives the reward, about 30 ticks after it began. If the
     * player goes offline, the timer stops without calling giveReward.
     */
    private void onComplete(Inventory inv) {
        new BukkitRunnable() {
            int flashes = 0;
            @Override
            public void run() {
                if (!player.isOnline()) {
                    cancel();
                    return;
                }

                if (flashes >= 6) {
                    cancel();
                    giveReward(inv);
                    return;
                }

                Material paneMat = (flashes % 2 == 0) ? Material.LIME_STAINED_GLASS_PANE : Material.YELLOW_STAINED_GLASS_PANE;
                inv.setItem(4, new ItemBuilder(paneMat).name((flashes % 2 == 0 ? "&a▼" : "&e▼")).build());
                inv.setItem(22, new ItemBuilder(paneMat).name(((flashes % 2 == 0 ? "&a▲" : "&e▲"))).build());
                SoundUtil.playTickHigh(player);
                flashes++;
            }
        }.runTaskTimer(plugin, 0L, 5L);
    }

    private void giveReward(final Inventory inv) {
        // Without a pending reward for this player in the animation manager, nothing is given and
        // the view is left open.
        if (!plugin.getAnimationManager().hasPendingReward(player)) {
            return;
        }
        plugin.getAnimationManager().giveRewardInstantly(player);

        // Close inventory after 2 seconds
        new BukkitRunnable() {
            @Override
            public void run() {
                if (player.isOnline()) {
                    InventoryView view = player.getOpenInventory();
                    // Closes only if the top inventory is still this animation's view, so a GUI
                    // the player moved to in the meantime is left alone.
                    if (view != null && view.getTopInventory().equals(inv)) {
                        plugin.getGuiManager().clearPlayer(player);
                        player.closeInventory();
                    }
                }
            }
        }.runTaskLater(plugin, 40L);
    }

    /**
     * Each entry is an independent crate.selectReward draw, so items show up as often as that
     * selection yields them; a crate with no items gives count stone stacks.
     */
    private List<ItemStack> buildScrollList(int count) {
        List<ItemStack> list = new ArrayList<>();
        List<CrateItem> crateItems = crate.getItems();
        if (crateItems.isEmpty()) {
            for (int i = 0; i < count; i++) {
                list.add(new ItemStack(Material.STONE));
            }
            return list;
        }

        for (int i = 0; i < count; i++) {
            list.add(crate.selectReward().getItemStack());
        }
        return list;
    }
}
