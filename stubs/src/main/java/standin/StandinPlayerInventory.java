// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A player's inventory: slots 0-35 (0-8 the hotbar), 36-39 armor, 40 the off hand. */
final class StandinPlayerInventory extends StandinInventory implements PlayerInventory {
    static final int OFF_HAND = 40;
    private int heldSlot;

    StandinPlayerInventory(StandinPlayer player) {
        super(InventoryType.PLAYER, 41, "Inventory", player);
    }

    @Override
    int storageSize() {
        return 36;
    }

    private ItemStack hand(int slot) {
        ItemStack item = getItem(slot);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    @Override
    public ItemStack getItemInMainHand() {
        return hand(heldSlot);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        return hand(OFF_HAND);
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }

    @Override
    public int getHeldItemSlot() {
        return heldSlot;
    }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        heldSlot = slot;
    }
}
