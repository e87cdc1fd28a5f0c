/*
 * Builds a 45-slot view of glass panes and fills the seven-slot row 19–25 from a list of random
 * crate items. The pre-chosen reward sits at index totalSteps + 3 of that list. The row then
 * scrolls one item per step, with delays that grow along a power curve. On the last step the
 * reward lands in centre slot 22. A 12-tick pause then leads into six flashes 5 ticks apart, after
 * which the reward is delivered through AnimationManager and the view is closed 40 ticks later if
 * it is still shown. Scrolling stops early if the player goes offline or the GUI manager no longer
 * records an open GUI.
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
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * CSGO tarzi animasyon.
 * Itemler 19-25 slotlarinda kayar, yavaslayarak durur.
 * Reward = merkez slotta (slot 22).
 */
public class CSGOAnimation {

    private final TeltaRio plugin;
    private final Player player;
    private final Crate crate;
    private final CrateItem reward;

    public CSGOAnimation(TeltaRio plugin, Player player, Crate crate, CrateItem reward) {
        this.plugin = plugin;
        this.player = player;
        this.crate = crate;
        this.reward = reward;
    }

    public void start() {
        // 45 slot (5 satir): 19-25 kayan satir, geri kalani dekor
        Inventory inv = Bukkit.createInventory(null, 45,
                "§8§l» §bCrate Opening");

        // Every slot gets a black pane first, and the markers are overwritten afterwards.
        ItemStack darkPane = new ItemBuilder(Material.BLACK_STAINED_GLASS_PANE).name(" ").build();
        // Tum slotlari dark pane ile doldur
        for (int i = 0; i < 45; i++) {
            inv.setItem(i, darkPane);
        }
        // Yellow indicators: ust slot 13 (slot 31 = alt)
        inv.setItem(13, new ItemBuilder(Material.YELLOW_STAINED_GLASS_PANE).name("&e▼").build());
        inv.setItem(31, new ItemBuilder(Material.YELLOW_STAINED_GLASS_PANE).name("&e▲").build());

        // Slot 18 ve 26: red pane (kayan satirin kenarlari)
        ItemStack redPane = new ItemBuilder(Material.RED_STAINED_GLASS_PANE).name(" ").build();
        inv.setItem(18, redPane);
        inv.setItem(26, redPane);

        // The "animation" tag must be set before the first scroll step, because runScrollPhase
        // stops when getOpenGui returns null.
        player.openInventory(inv);
        plugin.getGuiManager().setOpenGui(player, "animation");

        // 35-42 arasi random step — her acilista farkli hiz
        int totalSteps = 35 + (int) (Math.random() * 8);

        // Scroll list: totalSteps + 10 item
        List<ItemStack> scrollItems = buildScrollList(totalSteps + 10);

        // Reward item konumu: totalSteps + 3
        int rewardPos = totalSteps + 3;
        // Example: totalSteps 38 gives 48 items and rewardPos 41; the final frame shows items
        // 38–44, and index 41 lands in slot 19 + 3 = 22.
        if (rewardPos < scrollItems.size()) {
            scrollItems.set(rewardPos, reward.getItemStack());
        } else {
            // Güvenlik için size'ı büyüt
            while (scrollItems.size() <= rewardPos) {
                scrollItems.add(new ItemStack(Material.STONE));
            }
            scrollItems.set(rewardPos, reward.getItemStack());
        }

        // Step 0 is drawn right away; each later step is scheduled by the one before it.
        runScrollPhase(inv, scrollItems, 0, totalSteps);
    }

    /**
     * Slot indeksleri: 19,20,21,22,23,24,25 (sag → sol)
     * Scroll offset = step → items[step .. step+6]
     * step totalSteps'e ulaşınca reward merkeze (22) gelir.
     */
    private void runScrollPhase(Inventory inv, List<ItemStack> scrollItems, int step, int totalSteps) {
        // Stopping here skips delivery, and the pending reward stays stored in AnimationManager.
        if (!player.isOnline() || plugin.getGuiManager().getOpenGui(player) == null) return;

        // 7 slot doldur: 19-25
        for (int i = 0; i < 7; i++) {
            // Slot 19 + i shows item step + i, so each step shifts the strip by one item.
            int itemIndex = step + i;
            if (itemIndex < scrollItems.size()) {
                inv.setItem(19 + i, scrollItems.get(itemIndex));
            }
        }

        // Ses: ilk %80 tick, son %20 tickHigh
        double progress = (double) step / totalSteps;
        if (progress < 0.8) {
            SoundUtil.playTick(player);
        } else {
            SoundUtil.playTickHigh(player);
        }

        // The last frame has just been drawn with the reward centred; the flashing starts 12 ticks
        // later.
        if (step >= totalSteps) {
            // Tamamlandi: glow efekti
            new BukkitRunnable() {
                @Override
                public void run() {
                    onComplete(inv);
                }
            }.runTaskLater(plugin, 12L);
            return;
        }

        // Dinamik hiz: baslangicta ~1 tick, sonda 10 tick
        // Power curve 2.5: ilk adimlar hizli, sonlara dogru yavasliyor
        double power = 2.5;
        double minDelay = 1.0;
        double maxDelay = 10.0;
        double progressToNext = (double)(step + 1) / totalSteps;
        // Example with totalSteps 40: step 0 gives 1 + 9 × 0.025^2.5 ≈ 1 tick, step 19 gives 1 + 9
        // × 0.5^2.5 ≈ 2.6, rounded to 3 ticks, and step 39 gives 10 ticks.
        long delay = Math.round(minDelay + (maxDelay - minDelay) * Math.pow(progressToNext, power));

        // Each step schedules the next with its own delay, so the overall speed follows the curve.
        new BukkitRunnable() {
            @Override
            public void run() {
                runScrollPhase(inv, scrollItems, step + 1, totalSteps);
            }
        }.runTaskLater(plugin, delay);
    }

    /**
     * The timer runs every 5 ticks from now. Runs 0–5 draw alternating frames, and the seventh
     * run, at about 30 ticks, cancels the timer and delivers the reward.
     */
    private void onComplete(Inventory inv) {
        new BukkitRunnable() {
            int flashes = 0;

            @Override
            public void run() {
                // If the player is offline the timer ends without delivery.
                if (!player.isOnline()) { cancel(); return; }

                if (flashes >= 6) {
                    cancel();
                    giveReward(inv);
                    return;
                }

                // Even frames show orange and yellow stars; odd frames show lime panes with the
                // arrows restored.
                if (flashes % 2 == 0) {
                    inv.setItem(13, new ItemBuilder(Material.ORANGE_STAINED_GLASS_PANE).name("&6★").build());
                    inv.setItem(31, new ItemBuilder(Material.ORANGE_STAINED_GLASS_PANE).name("&6★").build());
                    inv.setItem(18, new ItemBuilder(Material.ORANGE_STAINED_GLASS_PANE).name("&6★").build());
                    inv.setItem(26, new ItemBuilder(Material.ORANGE_STAINED_GLASS_PANE).name("&6★").build());
                    ItemStack goldPane = new ItemBuilder(Material.YELLOW_STAINED_GLASS_PANE).name("&6✦").build();
                    inv.setItem(12, goldPane);
                    inv.setItem(14, goldPane);
                    inv.setItem(30, goldPane);
                    inv.setItem(32, goldPane);
                } else {
                    inv.setItem(13, new ItemBuilder(Material.LIME_STAINED_GLASS_PANE).name("&a▼").build());
                    inv.setItem(31, new ItemBuilder(Material.LIME_STAINED_GLASS_PANE).name("&a▲").build());
                    inv.setItem(18, new ItemBuilder(Material.LIME_STAINED_GLASS_PANE).name(" ").build());
                    inv.setItem(26, new ItemBuilder(Material.LIME_STAINED_GLASS_PANE).name(" ").build());
                    ItemStack greenPane = new ItemBuilder(Material.LIME_STAINED_GLASS_PANE).name("&a✦").build();
                    inv.setItem(12, greenPane);
                    inv.setItem(14, greenPane);
                    inv.setItem(30, greenPane);
                    inv.setItem(32, greenPane);
                }

                SoundUtil.playTickHigh(player);
                flashes++;
            }
        }.runTaskTimer(plugin, 0L, 5L);
    }

    private void giveReward(Inventory inv) {
        // Returns without doing anything once the reward is gone, so this path delivers it at most
        // once.
        if (!plugin.getAnimationManager().hasPendingReward(player)) return;
        plugin.getAnimationManager().giveRewardInstantly(player);

        // 2 saniye (40 tick) sonra GUI kapat
        new BukkitRunnable() {
            @Override
            public void run() {
                if (player.isOnline()) {
                    InventoryView view = player.getOpenInventory();
                    // Closes only when this animation's inventory is still on top, so a different
                    // GUI opened in the meantime stays open; the player's GUI state is cleared
                    // first.
                    if (view != null && view.getTopInventory().equals(inv)) {
                        plugin.getGuiManager().clearPlayer(player);
                        player.closeInventory();
                    }
                }
            }
        }.runTaskLater(plugin, 40L);
    }

    /**
     * Returns exactly count items: all stone when the crate has no items, otherwise one
     * independent selectReward draw per slot.
     */
    private List<ItemStack> buildScrollList(int count) {
        List<ItemStack> list = new ArrayList<>();
        List<CrateItem> crateItems = crate.getItems();
        if (crateItems.isEmpty()) {
            for (int i = 0; i < count; i++) list.add(new ItemStack(Material.STONE));
            return list;
        }
        for (int i = 0; i < count; i++) {
            CrateItem randomItem = crate.selectReward();
            list.add(randomItem.getItemStack());
        }
        return list;
    }
}
