// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A dropped item lying in the world. */
final class StandinItem extends StandinEntity implements Item {
    private ItemStack stack;
    int pickupDelay;

    StandinItem(StandinServer server, Location location, ItemStack stack) {
        super(server, location, UUID.randomUUID());
        this.stack = stack.clone();
    }

    @Override
    public ItemStack getItemStack() {
        return stack.clone();
    }

    @Override
    public void setItemStack(ItemStack stack) {
        this.stack = stack.clone();
    }

    @Override
    public void setPickupDelay(int delay) {
        pickupDelay = delay;
    }

    @Override
    public EntityType getType() {
        return EntityType.DROPPED_ITEM;
    }
}
