// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/**
 * A player's open window: a top inventory over the player's own. In the stand-in, raw slots
 * 0..top size-1 are the top inventory and top size + i is the player's slot i.
 */
public abstract class InventoryView {
    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public abstract String getTitle();

    /** The inventory a raw slot belongs to, or null for a slot outside both. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0) {
            return null;
        }
        int top = getTopInventory().getSize();
        if (rawSlot < top) {
            return getTopInventory();
        }
        return rawSlot - top < getBottomInventory().getSize() ? getBottomInventory() : null;
    }

    /** The slot index inside the inventory that holds the raw slot. */
    public int convertSlot(int rawSlot) {
        int top = getTopInventory().getSize();
        return rawSlot < top ? rawSlot : rawSlot - top;
    }

    public ItemStack getItem(int slot) {
        Inventory inventory = getInventory(slot);
        return inventory == null ? null : inventory.getItem(convertSlot(slot));
    }

    public final ItemStack getCursor() {
        return getPlayer().getItemOnCursor();
    }
}
