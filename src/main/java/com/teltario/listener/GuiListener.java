/*
 * Routes every inventory click and close made by a player to a handler chosen by the GUI type that
 * the plugin's GUI manager has recorded for that player. Each handler reads the raw slot, and
 * often the current page and selected crate id, from that manager. It then either changes crate
 * data and saves it through the crate manager, gives items, or opens another GUI, which replaces
 * the recorded type for the next event. Chat-driven edits close the inventory and set a
 * pending-edit flag in the GUI manager. A tick-delayed check on close keeps that flag alive while
 * clearing state for players who have left every GUI.
 */
package com.teltario.listener;

import com.teltario.TeltaRio;
import com.teltario.crate.Crate;
import com.teltario.util.SoundUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class GuiListener implements Listener {

    /**
     * Gives access to the GUI, crate, animation and hologram managers, the scheduler, config and
     * plugin manager that all handlers go through.
     */
    private final TeltaRio plugin;

    public GuiListener(TeltaRio plugin) {
        this.plugin = plugin;
    }

    @org.bukkit.event.EventHandler
    public void onInventoryClick(org.bukkit.event.inventory.InventoryClickEvent event) {
        // Only players have GUI state, so clicks by other human entities are ignored.
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // A null type means the player is not in one of these GUIs, and the event is left
        // untouched.
        String guiType = plugin.getGuiManager().getOpenGui(player);
        if (guiType == null) return;

        switch (guiType) {
            // The crate creation GUI is not cancelled here, because handleCreate must let items be
            // placed freely in its upper slots and cancels only the control row.
            case "create" -> handleCreate(event, player);
            case "editor_main" -> { event.setCancelled(true); handleEditorMain(event, player); }
            case "crate_list" -> { event.setCancelled(true); handleCrateList(event, player); }
            case "key_list" -> { event.setCancelled(true); handleKeyList(event, player); }
            case "key_amount" -> { event.setCancelled(true); handleKeyAmount(event, player); }
            case "crate_settings" -> { event.setCancelled(true); handleCrateSettings(event, player); }
            case "chance_editor" -> { event.setCancelled(true); handleChanceEditor(event, player); }
            case "animation_select" -> { event.setCancelled(true); handleAnimationSelect(event, player); }
            case "icon_select" -> { event.setCancelled(true); handleIconSelect(event, player); }
            case "effect_select" -> { event.setCancelled(true); handleEffectSelect(event, player); }
            case "display_effect_select" -> { event.setCancelled(true); handleDisplayEffectSelect(event, player); }
            case "color_select" -> { event.setCancelled(true); handleColorSelect(event, player); }
            // In the key customizer, plain clicks in the player's own inventory go through so an
            // item can be picked up onto the cursor. Shift-clicks and double clicks there are
            // cancelled because they would move items into or out of the top inventory, and every
            // click in the top inventory is cancelled.
            case "key_customizer" -> { 
                if (event.getClickedInventory() != null && event.getClickedInventory().equals(player.getInventory())) {
                    if (event.isShiftClick() || event.getClick() == ClickType.DOUBLE_CLICK) event.setCancelled(true);
                } else {
                    event.setCancelled(true);
                }
                handleKeyCustomizer(event, player); 
            }
            case "special_settings" -> { event.setCancelled(true); handleSpecialSettings(event, player); }
            case "selective_crate" -> { event.setCancelled(true); handleSelectiveCrate(event, player); }
            case "preview" -> { event.setCancelled(true); handlePreview(event, player); }
            case "reward_gen" -> { event.setCancelled(true); handleRewardGen(event, player); }
            // The animation view has no buttons; clicks are only blocked so items cannot be taken
            // from it.
            case "animation" -> { event.setCancelled(true); }
        }
    }

    @org.bukkit.event.EventHandler
    public void onInventoryClose(org.bukkit.event.inventory.InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;

        String guiType = plugin.getGuiManager().getOpenGui(player);
        if (guiType == null) return;

        // Closing the animation view early clears the GUI state and grants the reward at once
        // instead of waiting for the animation.
        if ("animation".equals(guiType)) {
            plugin.getGuiManager().clearPlayer(player);
            plugin.getAnimationManager().giveRewardInstantly(player);
            return;
        }

        // Check if the player is still in any of our GUIs after a tick
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (!player.isOnline()) return;
            String currentGui = plugin.getGuiManager().getOpenGui(player);
            if (currentGui != null) {
                org.bukkit.inventory.InventoryView view = player.getOpenInventory();
                // A CRAFTING or PLAYER top inventory means no custom inventory is showing, so the
                // recorded type is stale.
                if (view.getTopInventory().getType() == org.bukkit.event.inventory.InventoryType.CRAFTING 
                    || view.getTopInventory().getType() == org.bukkit.event.inventory.InventoryType.PLAYER) {
                    
                    // Waiting for chat input, keep the GUI state
                    if (plugin.getGuiManager().isRewardGenNameEdit(player) 
                        || plugin.getGuiManager().isRewardGenCommandEdit(player)
                        || plugin.getGuiManager().getCratePermissionEdit(player) != null
                        || plugin.getGuiManager().getCrateLimitedTimeEdit(player) != null) {
                        return;
                    }
                    
                    plugin.getGuiManager().clearPlayer(player);
                }
            }
        }, 1L);
    }

    /**
     * Raw slots 0–35 form the area where the player drops the crate's rewards, and 36–53 are the
     * control row.
     */
    private void handleCreate(org.bukkit.event.inventory.InventoryClickEvent event, Player player) {
        int slot = event.getRawSlot();

        // Clicks in the reward area are not cancelled so items can be placed and taken.
        if (slot < 36) return;

        // Raw slots 54 and up are left uncancelled so the player can move items from their own
        // inventory.
        if (slot >= 54) return;

        // Every control-row slot is cancelled, even those without a button, so the row's items
        // stay in place.
        event.setCancelled(true);

        // Slot 45 cancels creation and hands back the items placed in the reward area; whatever
        // does not fit is dropped at the player's feet.
        if (slot == 45) {
            SoundUtil.playClick(player);
            for (int i = 0; i < 36; i++) {
                ItemStack item = event.getInventory().getItem(i);
                if (item == null) continue;
                for (ItemStack rest : player.getInventory().addItem(item).values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), rest);
                }
            }
            plugin.getGuiManager().clearPlayer(player);
            player.closeInventory();
        } else if (slot == 53) {
            // The name was stored when creation started. Without it there is nothing to create, so
            // the GUI just closes.
            String crateName = plugin.getGuiManager().getCrateCreateName(player);
            if (crateName == null) {
                player.closeInventory();
                return;
            }

            // Only the first 36 slots are scanned, and each non-empty stack is cloned so the crate
            // keeps copies independent of the inventory contents.
            List<ItemStack> items = new ArrayList<>();
            for (int i = 0; i < 36; i++) {
                ItemStack item = event.getInventory().getItem(i);
                if (item != null && item.getType() != Material.AIR) {
                    items.add(item.clone());
                }
            }

            // A crate needs at least one reward, so an empty area plays a deny sound and leaves
            // the GUI open.
            if (items.isEmpty()) {
                SoundUtil.playDeny(player);
                return;
            }

            // The new crate's placeable item is handed straight to the creator.
            Crate crate = plugin.getCrateManager().createCrate(crateName, items);
            ItemStack crateItem = plugin.getCrateManager().createCrateItem(crate);
            player.getInventory().addItem(crateItem);

            SoundUtil.playWin(player);
            player.sendMessage(plugin.getCrateManager().getMessage("crate-created")
                    .replace("%crate%", crate.getDisplayName())
                    .replace("%id%", crate.getId()));

            // State is cleared before closing so that the close handler finds no GUI type and
            // schedules nothing.
            plugin.getGuiManager().clearPlayer(player);
            player.closeInventory();
        }
    }

    /**
     * Slot 11 opens the crate list and slot 15 the key list, both at page 0. Slot 22 closes the
     * menu, and the delayed close check then clears the state.
     */
    private void handleEditorMain(org.bukkit.event.inventory.InventoryClickEvent event, Player player) {
        int slot = event.getRawSlot();

        if (slot == 11) {
            SoundUtil.playClick(player);
            plugin.getGuiManager().openCrateList(player, 0);
        } else if (slot == 15) {
            SoundUtil.playClick(player);
            plugin.getGuiManager().openKeyList(player, 0);
        } else if (slot == 22) {
            SoundUtil.playClick(player);
            player.closeInventory();
        }
    }

    private void handleCrateList(org.bukkit.event.inventory.InventoryClickEvent event, Player player) {
        int slot = event.getRawSlot();
        // The page stored by the GUI manager is the base used both for paging and for turning a
        // slot into a crate index.
        int page = plugin.getGuiManager().getCurrentPage(player);

        if (slot == 49) {
            SoundUtil.playClick(player);
            plugin.getGuiManager().openEditorMain(player);
            return;
        }

        if (slot == 45) {
            SoundUtil.playClick(player);
            // Page bounds are not checked here; the page number is passed to openCrateList even
            // when it is −1 or past the end.
            plugin.getGuiManager().openCrateList(player, page - 1);
            return;
        }

        if (slot == 53) {
            SoundUtil.playClick(player);
            plugin.getGuiManager().openCrateList(player, page + 1);
            return;
        }

        // Border and control slots give −1. Slot 20 on page 1 gives 28 + 8 = 36, the 37th crate.
        int index = getIndexFromSlot(slot, page);
        if (index < 0) return;

        // The list is rebuilt from the crate map's values on each click, so a slot maps to the
        // crate at that position in the map's iteration order.
        List<Crate> allCrates = new ArrayList<>(plugin.getCrateManager().getCrates().values());
        if (index >= allCrates.size()) return;

        Crate crate = allCrates.get(index);

        // A right click opens the crate's settings, and any other click gives one crate item.
        if (event.getClick() == ClickType.RIGHT) {
            SoundUtil.playClick(player);
            plugin.getGuiManager().openCrateSettings(player, crate.getId());
        } else {
            ItemStack crateItem = plugin.getCrateManager().createCrateItem(crate);
            player.getInventory().addItem(crateItem);
            SoundUtil.playClick(player);
            player.sendMessage(plugin.getCrateManager().getMessage("crate-received")
                    .replace("%crate%", crate.getDisplayName()));
        }
    }

    private void handleKeyList(org.bukkit.event.inventory.InventoryClickEvent event, Player player) {
        int slot = event.getRawSlot();
        // Uses the same grid and index rules as the crate list, but the grid gives keys instead of
        // crate items.
        int page = plugin.getGuiManager().getCurrentPage(player);

        if (slot == 49) {
            SoundUtil.playClick(player);
            plugin.getGuiManager().openEditorMain(player);
            return;
        }

        if (slot == 45) {
            SoundUtil.playClick(player);
            plugin.getGuiManager().openKeyList(player, page - 1);
            return;
        }

        if (slot == 53) {
            SoundUtil.playClick(player);
            plugin.getGuiManager().openKeyList(player, page + 1);
            return;
        }

        int index = getIndexFromSlot(slot, page);
        if (index < 0) return;

        List<Crate> allCrates = new ArrayList<>(plugin.getCrateManager().getCrates().values());
        if (index >= allCrates.size()) return;

        Crate crate = allCrates.get(index);

        // Shift-clicks and right clicks go to the amount picker, and any other click gives a
        // single key.
        if (event.getClick().isShiftClick() || event.getClick() == ClickType.RIGHT) {
            SoundUtil.playClick(player);
            plugin.getGuiManager().openKeyAmountGui(player, crate.getId());
        } else {
            ItemStack key = plugin.getCrateManager().createKeyItem(crate);
            player.getInventory().addItem(key);
            SoundUtil.playClick(player);
            player.sendMessage(plugin.getCrateManager().getMessage("key-received")
                    .replace("%crate%", crate.getDisplayName()));
        }
    }

    private void handleKeyAmount(org.bukkit.event.inventory.InventoryClickEvent event, Player player) {
        int slot = event.getRawSlot();

        // Back returns to the key list at page 0, not to the page the player came from.
        if (slot == 49) {
            SoundUtil.playClick(player);
            plugin.getGuiManager().openKeyList(player, 0);
            return;
        }

        // The crate id was recorded when openKeyAmountGui was called from the key list.
        String crateId = plugin.getGuiManager().getSelectedCrate(player);
        if (crateId == null) return;

        Crate crate = plugin.getCrateManager().getCrate(crateId);
        if (crate == null) return;

        // The two arrays pair by position, so slot 22 gives 16 keys. Both must keep the same
        // length and order.
        int[] amountSlots = {20, 21, 22, 23, 24};
        int[] amounts = {1, 5, 16, 32, 64};

        for (int i = 0; i < amountSlots.length; i++) {
            if (slot == amountSlots[i]) {
                // Keys are built and added one at a time, so the 64 option makes 64 separate
                // createKeyItem calls.
                for (int j = 0; j < amounts[i]; j++) {
                    player.getInventory().addItem(plugin.getCrateManager().createKeyItem(crate));
                }
                SoundUtil.playClick(player);
                player.sendMessage(plugin.getCrateManager().getMessage("key-received")
                        .replace("%crate%", crate.getDisplayName()));
                // Closing ends this GUI, and the delayed close check then clears its state.
                player.closeInventory();
                return;
            }
        }
    }

    private void handleCrateSettings(org.bukkit.event.inventory.InventoryClickEvent event, Player player) {
        int slot = event.getRawSlot();
        String crateId = plugin.getGuiManager().getSelectedCrate(player);
        if (crateId == null) return;

        // The click sound plays for any click once a crate is selected, including slots with no
        // button.
        SoundUtil.playClick(player);

        if (slot == 13) { // Permission Slot
            // The inventory is closed before the edit flag is set. The close handler's delayed
            // check then sees the flag and keeps the state for the chat reply.
            if (event.getClick() == ClickType.LEFT) {
                player.closeInventory();
                plugin.getGuiManager().setCratePermissionEdit(player, crateId);
                player.sendMessage(plugin.getCrateManager().getMessage("type-permission-chat"));
            } else if (event.getClick() == ClickType.RIGHT) {
                Crate crate = plugin.getCrateManager().getCrate(crateId);
                if (crate != null) {
                    // A right click resets the required permission, saves, and reopens settings to
                    // show the change.
                    crate.setRequiredPermission("");
                    plugin.getCrateManager().saveCrate(crate);
                    plugin.getGuiManager().openCrateSettings(player, crateId);
                    player.sendMessage(plugin.getCrateManager().getMessage("permission-reset"));
                }
            }
        } else if (slot == 20) {
            // The chance editor always opens at page 0. The other slots open their pickers for the
            // same crate id.
            plugin.getGuiManager().openChanceEditor(player, crateId, 0);
        } else if (slot == 21) {
            plugin.getGuiManager().openIconSelect(player, crateId);
        } else if (slot == 22) {
            plugin.getGuiManager().openAnimationSelect(player, crateId);
        } else if (slot == 23) {
            plugin.getGuiManager().openEffectSelect(player, crateId);
        } else if (slot == 24) {
            // Display Effect opener
            plugin.getGuiManager().openDisplayEffectSelect(player, crateId);
        } else if (slot == 30) {
            plugin.getGuiManager().openKeyCustomizer(player, crateId);
        } else if (slot == 31) {
            plugin.getGuiManager().openColorSelect(player, crateId);
        } else if (slot == 32) {
            plugin.getGuiManager().openSpecialSettings(player, crateId);
        } else if (slot == 49) {
            plugin.getGuiManager().openCrateList(player, 0);
        }
    }

    private void handleChanceEditor(org.bukkit.event.inventory.InventoryClickEvent event, Player player) {
        // Clicking an item in the player's own inventory adds a clone of it as a new reward with a
        // starting chance of 10.0. The click is cancelled upstream, so the player keeps the
        // original.
        if (event.getClickedInventory() != null && event.getClickedInventory().equals(player.getInventory())) {
            ItemStack clickedItem = event.getCurrentItem();
            if (clickedItem == null || clickedItem.getType() == Material.AIR) return;

            String crateId = plugin.getGuiManager().getSelectedCrate(player);
            if (crateId != null) {
                Crate crate = plugin.getCrateManager().getCrate(crateId);
                if (crate != null) {
                    crate.addItem(new com.teltario.crate.CrateItem(clickedItem.clone(), 10.0));
                    plugin.getCrateManager().saveCrate(crate);
                    SoundUtil.playClick(player);
                    // Reopening at the current page redraws the grid with the new item.
                    plugin.getGuiManager().openChanceEditor(player, crateId, plugin.getGuiManager().getCurrentPage(player));
                }
            }
            return;
        }

        int slot = event.getRawSlot();
        int page = plugin.getGuiManager().getCurrentPage(player);
        String crateId = plugin.getGuiManager().getSelectedCrate(player);
        if (crateId == null) return;

        Crate crate = plugin.getCrateManager().getCrate(crateId);
        if (crate == null) return;

        if (slot == 49) {
            SoundUtil.playClick(player);
            plugin.getGuiManager().openCrateSettings(player, crateId);
            return;
        }

        if (slot == 45) {
            SoundUtil.playClick(player);
            plugin.getGuiManager().openChanceEditor(player, crateId, page - 1);
            return;
        }

        if (slot == 53) {
            SoundUtil.playClick(player);
            plugin.getGuiManager().openChanceEditor(player, crateId, page + 1);
            return;
        }

        // Spreads 100 across all items in steps of 0.1, and the last item takes the remainder so
        // the total stays 100. With 3 items, each of the first two gets 33.3 and the last gets
        // round(33.4) = 33.4.
        if (slot == 50) {
            SoundUtil.playClick(player);
            // Balance chances
            double equalChance = 100.0 / crate.getItems().size();
            double remaining = 100.0;
            // crate.getItems() is read on each pass, so the loop works on the crate's live list.
            for (int i = 0; i < crate.getItems().size(); i++) {
                if (i == crate.getItems().size() - 1) {
                    crate.getItems().get(i).setChance(Math.round(remaining * 10.0) / 10.0);
                } else {
                    double rounded = Math.round(equalChance * 10.0) / 10.0;
                    crate.getItems().get(i).setChance(rounded);
                    remaining -= rounded;
                }
            }
            plugin.getCrateManager().saveCrate(crate);
            plugin.getGuiManager().openChanceEditor(player, crateId, page);
            return;
        }

        int index = getIndexFromSlot(slot, page);
        // The index must fall inside the crate's current item list, which covers empty grid slots
        // on the last page.
        if (index < 0 || index >= crate.getItems().size()) return;

        com.teltario.crate.CrateItem crateItem = crate.getItems().get(index);
        double change = 0.0;

        ClickType click = event.getClick();
        // Left and right change the chance by ±1, and shift-left and shift-right by ±10. A middle
        // click deletes the item, and other click types do nothing.
        if (click == ClickType.LEFT) change = 1.0;
        else if (click == ClickType.RIGHT) change = -1.0;
        else if (click == ClickType.SHIFT_LEFT) change = 10.0;
        else if (click == ClickType.SHIFT_RIGHT) change = -10.0;
        else if (click == ClickType.MIDDLE) {
            // Remove item
            crate.getItems().remove(index);
            plugin.getCrateManager().saveCrate(crate);
            SoundUtil.playClick(player);
            plugin.getGuiManager().openChanceEditor(player, crateId, page);
            return;
        }

        if (change != 0.0) {
            // Adds the step, rounds to one decimal and clamps to 0–100. For example, 95.0 + 10
            // gives 105.0, which is clamped to 100.0, and 0.5 − 1 gives −0.5, which becomes 0.0.
            double newChance = Math.max(0.0, Math.min(100.0, Math.round((crateItem.getChance() + change) * 10.0) / 10.0));
            crateItem.setChance(newChance);
            plugin.getCrateManager().saveCrate(crate);
            SoundUtil.playClick(player);
            plugin.getGuiManager().openChanceEditor(player, crateId, page);
        }
    }

    private void handleAnimationSelect(org.bukkit.event.inventory.InventoryClickEvent event, Player player) {
        int slot = event.getRawSlot();
        String crateId = plugin.getGuiManager().getSelectedCrate(player);
        if (crateId == null) return;

        // Back is handled before the crate lookup, so it works even if the crate no longer exists.
        if (slot == 49) {
            SoundUtil.playClick(player);
            plugin.getGuiManager().openCrateSettings(player, crateId);
            return;
        }

        Crate crate = plugin.getCrateManager().getCrate(crateId);
        if (crate == null) return;

        // The enum's declaration order maps to the slots by position. If there are more constants
        // than slots, the extra ones cannot be chosen here.
        com.teltario.gui.animation.AnimationType[] types = com.teltario.gui.animation.AnimationType.values();
        int[] slots = {20, 21, 22, 23, 24, 29, 30, 31, 32, 33};

        for (int i = 0; i < types.length && i < slots.length; i++) {
            if (slot == slots[i]) {
                crate.setAnimationType(types[i]);
                plugin.getCrateManager().saveCrate(crate);
                SoundUtil.playClick(player);
                plugin.getGuiManager().openAnimationSelect(player, crateId);
                return;
            }
        }
    }

    private void handleIconSelect(org.bukkit.event.inventory.InventoryClickEvent event, Player player) {
        int slot = event.getRawSlot();
        String crateId = plugin.getGuiManager().getSelectedCrate(player);
        if (crateId == null) return;

        if (slot == 49) {
            SoundUtil.playClick(player);
            plugin.getGuiManager().openCrateSettings(player, crateId);
            return;
        }

        Crate crate = plugin.getCrateManager().getCrate(crateId);
        if (crate == null) return;

        // The 21 materials pair by position with the 21 slots below, which fill rows 1–3, columns
        // 1–7.
        Material[] icons = {
                Material.CHEST, Material.ENDER_CHEST, Material.TRAPPED_CHEST, Material.BARREL,
                Material.SHULKER_BOX, Material.WHITE_SHULKER_BOX, Material.ORANGE_SHULKER_BOX,
                Material.MAGENTA_SHULKER_BOX, Material.LIGHT_BLUE_SHULKER_BOX, Material.YELLOW_SHULKER_BOX,
                Material.LIME_SHULKER_BOX, Material.PINK_SHULKER_BOX, Material.GRAY_SHULKER_BOX,
                Material.LIGHT_GRAY_SHULKER_BOX, Material.CYAN_SHULKER_BOX, Material.PURPLE_SHULKER_BOX,
                Material.BLUE_SHULKER_BOX, Material.BROWN_SHULKER_BOX, Material.GREEN_SHULKER_BOX,
                Material.RED_SHULKER_BOX, Material.BLACK_SHULKER_BOX
        };
        // Uses the same inner-grid slots as the paged lists, but the index is fixed and does not
        // depend on the page.
        int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};

        for (int i = 0; i < icons.length && i < slots.length; i++) {
            if (slot == slots[i]) {
                Material newMaterial = icons[i];
                crate.setIcon(newMaterial);
                
                // Force visual update for all crate locations
                for (org.bukkit.Location loc : crate.getLocations()) {
                    // The shift by 4 turns block coordinates into chunk coordinates. Only loaded
                    // chunks are touched, so this change never loads a chunk.
                    if (loc.getWorld() != null && loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
                        org.bukkit.block.Block block = loc.getBlock();
                        // A BlockPlaceEvent is fired with the editor as the placer, so other
                        // listeners react to the new block as if it were placed by hand.
                        block.setType(newMaterial);
                        // Notify listeners of BlockPlaceEvent about the new block
                        plugin.getServer().getPluginManager().callEvent(
                            new org.bukkit.event.block.BlockPlaceEvent(
                                block, block.getState(), block, new ItemStack(newMaterial), player, true, org.bukkit.inventory.EquipmentSlot.HAND
                            )
                        );
                    }
                }
                
                // The crate is saved after the block updates, and the GUI is reopened to mark the
                // new choice.
                plugin.getCrateManager().saveCrate(crate);
                SoundUtil.playClick(player);
                plugin.getGuiManager().openIconSelect(player, crateId);
                return;
            }
        }
    }

    private void handleEffectSelect(org.bukkit.event.inventory.InventoryClickEvent event, Player player) {
        int slot = event.getRawSlot();
        String crateId = plugin.getGuiManager().getSelectedCrate(player);
        if (crateId == null) return;

        if (slot == 49) {
            SoundUtil.playClick(player);
            plugin.getGuiManager().openCrateSettings(player, crateId);
            return;
        }

        Crate crate = plugin.getCrateManager().getCrate(crateId);
        if (crate == null) return;

        // Crate effect constants map by order to five slots in row 2. Any constants past the fifth
        // cannot be chosen here.
        com.teltario.gui.animation.CrateEffectType[] types = com.teltario.gui.animation.CrateEffectType.values();
        int[] slots = {20, 21, 22, 23, 24};

        for (int i = 0; i < types.length && i < slots.length; i++) {
            if (slot == slots[i]) {
                crate.setEffectType(types[i]);
                plugin.getCrateManager().saveCrate(crate);
                SoundUtil.playClick(player);
                plugin.getGuiManager().openEffectSelect(player, crateId);
                return;
            }
        }
    }

    private void handleDisplayEffectSelect(org.bukkit.event.inventory.InventoryClickEvent event, Player player) {
        int slot = event.getRawSlot();
        String crateId = plugin.getGuiManager().getSelectedCrate(player);
        if (crateId == null) return;

        if (slot == 49) {
            SoundUtil.playClick(player);
            plugin.getGuiManager().openCrateSettings(player, crateId);
            return;
        }

        Crate crate = plugin.getCrateManager().getCrate(crateId);
        if (crate == null) return;

        // Display effects use row 2 plus slots 30 and 32, up to seven constants in declaration
        // order.
        com.teltario.gui.animation.CrateDisplayEffect[] types = com.teltario.gui.animation.CrateDisplayEffect.values();
        int[] slots = {20, 21, 22, 23, 24, 30, 32};

        for (int i = 0; i < types.length && i < slots.length; i++) {
            if (slot == slots[i]) {
                crate.setDisplayEffect(types[i]);
                plugin.getCrateManager().saveCrate(crate);
                SoundUtil.playClick(player);
                plugin.getGuiManager().openDisplayEffectSelect(player, crateId);
                return;
            }
        }
    }

    private void handleColorSelect(org.bukkit.event.inventory.InventoryClickEvent event, Player player) {
        int slot = event.getRawSlot();
        String crateId = plugin.getGuiManager().getSelectedCrate(player);
        if (crateId == null) return;

        if (slot == 49) {
            SoundUtil.playClick(player);
            plugin.getGuiManager().openCrateSettings(player, crateId);
            return;
        }

        Crate crate = plugin.getCrateManager().getCrate(crateId);
        if (crate == null) return;

        // The sixteen formatting codes pair by position with the sixteen slots below. The loop
        // runs to a fixed 16, so both arrays must stay exactly that long.
        String[] codes = {"&0&l", "&1&l", "&2&l", "&3&l", "&4&l", "&5&l", "&6&l", "&7&l", 
                         "&8&l", "&9&l", "&a&l", "&b&l", "&c&l", "&d&l", "&e&l", "&f&l"};
        int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 30, 32};

        for (int i = 0; i < 16; i++) {
            if (slot == slots[i]) {
                // The code is stored as the hologram color and saved before the holograms are
                // rebuilt, so they read the new value.
                crate.setHologramColor(codes[i]);
                plugin.getCrateManager().saveCrate(crate);
                
                // Update hologram
                for (org.bukkit.Location loc : crate.getLocations()) {
                    // Only holograms at crate locations in loaded chunks are recreated. Other
                    // locations keep their old color until rebuilt elsewhere.
                    if (loc.getWorld() != null && loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
                        plugin.getHologramManager().createCrateHologram(loc, crate);
                    }
                }
                
                SoundUtil.playClick(player);
                plugin.getGuiManager().openColorSelect(player, crateId);
                return;
            }
        }
    }

    /**
     * The preview is read-only. Only its close and paging buttons respond, and every other click
     * is cancelled upstream.
     */
    private void handlePreview(org.bukkit.event.inventory.InventoryClickEvent event, Player player) {
        int slot = event.getRawSlot();
        int page = plugin.getGuiManager().getCurrentPage(player);
        String crateId = plugin.getGuiManager().getSelectedCrate(player);
        if (crateId == null) return;

        Crate crate = plugin.getCrateManager().getCrate(crateId);
        if (crate == null) return;

        // Slot 49 closes the preview here, while most other views use slot 49 to go back.
        if (slot == 49) {
            SoundUtil.playClick(player);
            player.closeInventory();
            return;
        }

        if (slot == 45) {
            SoundUtil.playClick(player);
            plugin.getGuiManager().openPreview(player, crate, page - 1);
            return;
        }

        if (slot == 53) {
            SoundUtil.playClick(player);
            plugin.getGuiManager().openPreview(player, crate, page + 1);
            return;
        }
    }

    /**
     * Converts a slot in the 7-wide inner grid of a 6-row GUI to an item index, with 28 items per
     * page. Slots outside rows 1–4, or in columns 0 and 8, return −1. Slot 10 maps to index 0 and
     * slot 43 to index 27. On page 2, slot 20 (row 2, col 2) gives 56 + 8 = 64.
     */
    private int getIndexFromSlot(int slot, int page) {
        if (slot < 10 || slot > 43) return -1;
        if (slot % 9 == 0 || slot % 9 == 8) return -1;
        int row = slot / 9;
        int col = slot % 9;
        int relativeIndex = (row - 1) * 7 + (col - 1);
        return page * 28 + relativeIndex;
    }

    private void handleKeyCustomizer(org.bukkit.event.inventory.InventoryClickEvent event, Player player) {
        String crateId = plugin.getGuiManager().getSelectedCrate(player);
        if (crateId == null) return;
        
        Crate crate = plugin.getCrateManager().getCrate(crateId);
        if (crate == null) return;

        // Only clicks in the top inventory act. Clicks in the player inventory just let the player
        // pick an item onto the cursor.
        if (event.getClickedInventory() != null && event.getClickedInventory().equals(event.getView().getTopInventory())) {
            int slot = event.getRawSlot();
            if (slot == 22) {
                SoundUtil.playClick(player);
                plugin.getGuiManager().openCrateSettings(player, crateId);
                return;
            }

            if (slot == 13) {
                // The item held on the cursor while clicking slot 13 becomes the crate's custom
                // key. It is cloned and set to amount 1, and the cursor stack itself is not
                // consumed.
                ItemStack cursorItem = event.getCursor();
                if (cursorItem != null && cursorItem.getType() != Material.AIR) {
                    ItemStack customKey = cursorItem.clone();
                    customKey.setAmount(1);
                    crate.setCustomKey(customKey);
                    plugin.getCrateManager().saveCrate(crate);
                    SoundUtil.playWin(player);
                    // Reopening the view shows the new key in slot 13.
                    plugin.getGuiManager().openKeyCustomizer(player, crateId);
                }
            }
        }
    }

    private void handleSpecialSettings(org.bukkit.event.inventory.InventoryClickEvent event, Player player) {
        int slot = event.getRawSlot();
        String crateId = plugin.getGuiManager().getSelectedCrate(player);
        if (crateId == null) return;

        Crate crate = plugin.getCrateManager().getCrate(crateId);
        if (crate == null) return;

        if (slot == 22) { // Back button
            SoundUtil.playClick(player);
            plugin.getGuiManager().openCrateSettings(player, crateId);
            return;
        }

        // Slots 11 and 13 flip their flag, save, and reopen the menu so the button shows the new
        // state.
        if (slot == 11) { // Toggle One-Time Crate
            crate.setOneTimeCrate(!crate.isOneTimeCrate());
            plugin.getCrateManager().saveCrate(crate);
            SoundUtil.playClick(player);
            plugin.getGuiManager().openSpecialSettings(player, crateId); // refresh
            return;
        }

        if (slot == 13) { // Toggle Selective Crate
            crate.setSelectiveCrate(!crate.isSelectiveCrate());
            plugin.getCrateManager().saveCrate(crate);
            SoundUtil.playClick(player);
            plugin.getGuiManager().openSpecialSettings(player, crateId); // refresh
            return;
        }

        // A left click on an active limited-time crate turns it off and resets its expiration to
        // 0. On an inactive crate, it closes the inventory and waits for a duration typed in chat.
        if (slot == 15) { // Limited Time Crate (15)
            if (event.getClick() == ClickType.LEFT) {
                if (crate.isLimitedTime()) {
                    crate.setLimitedTime(false);
                    crate.setExpirationTime(0L);
                    plugin.getCrateManager().saveCrate(crate);
                    // Holograms are recreated after saving so that any shown expiry text is
                    // updated.
                    plugin.getHologramManager().recreateCrateHolograms(crate);
                    SoundUtil.playClick(player);
                    plugin.getGuiManager().openSpecialSettings(player, crateId); // refresh
                    
                    // Messages choose between two hard-coded languages from the language config
                    // key, which defaults to "tr".
                    String msg = plugin.getConfig().getString("language", "tr").equalsIgnoreCase("tr") ? 
                        "&aKasa süreli özelliği kapatıldı." : "&aCrate limited time feature disabled.";
                    player.sendMessage(com.teltario.util.ColorUtil.colorize(msg));
                } else {
                    player.closeInventory();
                    // The flag is set after closing. It is still in place when the delayed close
                    // check runs, so the chat reply finds the selected crate id.
                    plugin.getGuiManager().setCrateLimitedTimeEdit(player, crateId);
                    String msg = plugin.getConfig().getString("language", "tr").equalsIgnoreCase("tr") ? 
                        "&eLütfen kasanın aktif kalacağı süreyi chate yazın (örn: &63 &eveya &63h &esaat için, &620m &edakika için. İptal için 'iptal')." : 
                        "&ePlease type the active duration in chat (e.g. &63 &eor &63h &efor hours, &620m &efor minutes. Type 'cancel' to abort).";
                    player.sendMessage(com.teltario.util.ColorUtil.colorize(msg));
                }
            } else if (event.getClick() == ClickType.RIGHT) {
                // A right click only re-enters a duration while the feature is active; on an
                // inactive crate it does nothing.
                if (crate.isLimitedTime()) {
                    player.closeInventory();
                    plugin.getGuiManager().setCrateLimitedTimeEdit(player, crateId);
                    String msg = plugin.getConfig().getString("language", "tr").equalsIgnoreCase("tr") ? 
                        "&eLütfen kasanın yeni aktif kalacağı süreyi chate yazın (örn: &63 &eveya &63h &esaat için, &620m &edakika için. İptal için 'iptal')." : 
                        "&ePlease type the new active duration in chat (e.g. &63 &eor &63h &efor hours, &620m &efor minutes. Type 'cancel' to abort).";
                    player.sendMessage(com.teltario.util.ColorUtil.colorize(msg));
                }
            }
            return;
        }

    }

    private void handleSelectiveCrate(org.bukkit.event.inventory.InventoryClickEvent event, Player player) {
        int slot = event.getRawSlot();
        int page = plugin.getGuiManager().getCurrentPage(player);

        // Slot 49 closes before any crate lookup, so it still works when the selection is missing.
        if (slot == 49) {
            SoundUtil.playClick(player);
            player.closeInventory();
            return;
        }

        String crateId = plugin.getGuiManager().getSelectedCrate(player);
        if (crateId == null) return;

        Crate crate = plugin.getCrateManager().getCrate(crateId);
        if (crate == null) return;

        if (slot == 45) {
            SoundUtil.playClick(player);
            plugin.getGuiManager().openSelectiveCrate(player, crateId, page - 1);
            return;
        }
        if (slot == 53) {
            SoundUtil.playClick(player);
            plugin.getGuiManager().openSelectiveCrate(player, crateId, page + 1);
            return;
        }

        int index = getIndexFromSlot(slot, page);
        // A valid grid slot picks that exact reward, which is the chosen item of a selective
        // crate.
        if (index >= 0 && index < crate.getItems().size()) {
            // Give them the reward and consume key from main/off hand
            ItemStack mainHand = player.getInventory().getItemInMainHand();
            String keyId = plugin.getCrateManager().getCrateIdFromKey(mainHand);
            
            boolean hasKey = false;
            if (keyId != null && keyId.equalsIgnoreCase(crate.getId())) {
                hasKey = true;
                // Exactly one key is used up. A stack of 1 is removed by setting the hand slot to
                // null.
                if (mainHand.getAmount() > 1) mainHand.setAmount(mainHand.getAmount() - 1);
                else player.getInventory().setItemInMainHand(null);
            } else {
                ItemStack offHand = player.getInventory().getItemInOffHand();
                keyId = plugin.getCrateManager().getCrateIdFromKey(offHand);
                if (keyId != null && keyId.equalsIgnoreCase(crate.getId())) {
                    hasKey = true;
                    if (offHand.getAmount() > 1) offHand.setAmount(offHand.getAmount() - 1);
                    else player.getInventory().setItemInOffHand(null);
                }
            }

            // Without a matching key in either hand, nothing is given and the GUI closes.
            if (!hasKey) {
                player.sendMessage(plugin.getCrateManager().getMessage("no-key"));
                SoundUtil.playDeny(player);
                player.closeInventory();
                return;
            }

            // One-time crates record the player's UUID as a string and save it before the reward
            // is given.
            if (crate.isOneTimeCrate()) {
                crate.addOpenedPlayer(player.getUniqueId().toString());
                plugin.getCrateManager().saveCrate(crate);
            }
            plugin.getCrateManager().logCrateOpen(crate.getDisplayName());

            com.teltario.crate.CrateItem crateItem = crate.getItems().get(index);
            // The reward is a clone, so the stack stored in the crate is never handed out.
            ItemStack reward = crateItem.getItemStack().clone();
            for (ItemStack rest : player.getInventory().addItem(reward).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), rest);
            }

            SoundUtil.playWin(player);
            player.closeInventory();
        }
    }

    private void handleRewardGen(org.bukkit.event.inventory.InventoryClickEvent event, Player player) {
        int slot = event.getRawSlot();

        // Slots 11 and 15 close the inventory first and then set the chat-edit flag, so that the
        // delayed close check keeps the reward generator state for the typed reply.
        if (slot == 11) { // Set Name
            player.closeInventory();
            plugin.getGuiManager().setRewardGenNameEdit(player);
            boolean isTr = plugin.getConfig().getString("language", "tr").equalsIgnoreCase("tr");
            player.sendMessage(com.teltario.util.ColorUtil.colorize(isTr ? "&eLütfen chate ödül adını yazın. İptal için 'iptal' yazın." : "&ePlease type the reward name in chat. Type 'cancel' to abort."));
            SoundUtil.playClick(player);
        } else if (slot == 15) { // Set Command
            player.closeInventory();
            plugin.getGuiManager().setRewardGenCommandEdit(player);
            boolean isTr = plugin.getConfig().getString("language", "tr").equalsIgnoreCase("tr");
            player.sendMessage(com.teltario.util.ColorUtil.colorize(isTr ? "&eLütfen chate komutu &c/ kullanmadan &eyazın (Örn: give %player% diamond 1). İptal için 'iptal' yazın." : "&ePlease type the command in chat &cwithout / &e(E.g: give %player% diamond 1). Type 'cancel' to abort."));
            SoundUtil.playClick(player);
        } else if (slot == 26) { // Give Item
            // Both the name and the command must already be set by earlier chat input. If either
            // is null, the item is not made and the GUI stays open.
            String name = plugin.getGuiManager().getRewardGenName(player);
            String cmd = plugin.getGuiManager().getRewardGenCommand(player);
            boolean isTr = plugin.getConfig().getString("language", "tr").equalsIgnoreCase("tr");

            if (name == null || cmd == null) {
                player.sendMessage(com.teltario.util.ColorUtil.colorize(isTr ? "&cLütfen önce ödül adını ve komutunu ayarlayın!" : "&cPlease set the reward name and command first!"));
                SoundUtil.playDeny(player);
                return;
            }

            // Builds a glowing paper item whose name is the chosen reward name.
            ItemStack reward = new com.teltario.util.ItemBuilder(Material.PAPER)
                    .name("&e" + name)
                    .lore("", "&a" + (isTr ? "Kullanmak için sağ tıkla!" : "Right-click to use!"))
                    .glow()
                    .build();
            org.bukkit.inventory.meta.ItemMeta meta = reward.getItemMeta();
            if (meta != null) {
                // The command is stored on the item under the plugin-scoped key "reward_cmd", so
                // code that later reads this key can find the command. If the item has no meta, it
                // is given without a command.
                org.bukkit.NamespacedKey key = new org.bukkit.NamespacedKey(plugin, "reward_cmd");
                meta.getPersistentDataContainer().set(key, org.bukkit.persistence.PersistentDataType.STRING, cmd);
                reward.setItemMeta(meta);
            }

            player.getInventory().addItem(reward);
            player.sendMessage(com.teltario.util.ColorUtil.colorize(isTr ? "&aÖdül başarıyla oluşturuldu ve envanterinize verildi!" : "&aReward successfully created and given to your inventory!"));
            SoundUtil.playWin(player);
            
            // State is cleared before closing, so the close handler finds no GUI type and the
            // stored name and command are not reused.
            plugin.getGuiManager().clearPlayer(player);
            player.closeInventory();
        }
    }
}
