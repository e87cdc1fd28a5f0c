// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** A player's open window: the top inventory over the player's own. */
final class StandinView extends InventoryView {
    private final StandinPlayer player;
    final StandinInventory top;
    private final String title;

    StandinView(StandinPlayer player, StandinInventory top, String title) {
        this.player = player;
        this.top = top;
        this.title = title;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    /** Only the 36 storage slots of the player's inventory are part of the view. */
    @Override
    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public Inventory getInventory(int rawSlot) {
        return rawSlot >= top.getSize() + 36 ? null : super.getInventory(rawSlot);
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
