// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import java.util.HashMap;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** An inventory of slots; empty slots hold null, and setItem stores a copy as Bukkit does. */
class StandinInventory implements Inventory {
    /**
     * Every item stacks up to this fixed 64 here. Bukkit's addItem stops at the item's own max
     * stack size instead, so 20 ender pearls added to an empty inventory fill one slot of 20 here
     * but 16 + 4 in Bukkit.
     */
    static final int MAX_STACK = 64;
    final ItemStack[] items;
    final InventoryType type;
    final String title;
    final Object holder;

    StandinInventory(InventoryType type, int size, String title, Object holder) {
        this.items = new ItemStack[size];
        this.type = type;
        this.title = title;
        this.holder = holder;
    }

    static boolean isEmpty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }

    /** The slots addItem and firstEmpty use. */
    int storageSize() {
        return items.length;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = items[index];
        if (item != null && isEmpty(item)) {
            items[index] = null;
            return null;
        }
        return item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = isEmpty(item) ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... toAdd) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < toAdd.length; i++) {
            ItemStack item = toAdd[i];
            if (item == null) {
                throw new IllegalArgumentException("Item cannot be null");
            }
            int remaining = item.getAmount();
            for (int s = 0; s < storageSize() && remaining > 0; s++) {
                ItemStack slot = getItem(s);
                if (slot != null && slot.getAmount() < MAX_STACK && slot.isSimilar(item)) {
                    int move = Math.min(remaining, MAX_STACK - slot.getAmount());
                    slot.setAmount(slot.getAmount() + move);
                    remaining -= move;
                }
            }
            for (int s = 0; s < storageSize() && remaining > 0; s++) {
                if (getItem(s) == null) {
                    ItemStack copy = item.clone();
                    copy.setAmount(Math.min(remaining, MAX_STACK));
                    items[s] = copy;
                    remaining -= copy.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents() {
        for (int i = 0; i < items.length; i++) {
            getItem(i);
        }
        return items.clone();
    }

    @Override
    public int firstEmpty() {
        for (int s = 0; s < storageSize(); s++) {
            if (getItem(s) == null) {
                return s;
            }
        }
        return -1;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "StandinInventory{" + type + " " + items.length + " \"" + title + "\"}";
    }
}
