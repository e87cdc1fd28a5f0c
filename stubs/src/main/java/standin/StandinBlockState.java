// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.Lidded;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;

/** A snapshot of a block; update() writes it back. */
class StandinBlockState implements BlockState {
    final StandinBlock block;
    final StandinBlockData data;

    StandinBlockState(StandinBlock block) {
        this.block = block;
        this.data = block.data.clone();
    }

    @Override
    public Material getType() {
        return data.material;
    }

    @Override
    public boolean update() {
        return update(false, true);
    }

    /** Fails when the block's type changed since, unless forced (which sets the type back). */
    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        if (block.getType() != data.material) {
            if (!force) {
                return false;
            }
            block.setBlockData(data);
        }
        return true;
    }

    /** Chests, barrels, ender chests and shulker boxes: persistent data and a lid. */
    static final class Container extends StandinBlockState implements Lidded, PersistentDataHolder {
        private final StandinDataContainer container;

        Container(StandinBlock block) {
            super(block);
            container = new StandinDataContainer(block.container);
        }

        @Override
        public PersistentDataContainer getPersistentDataContainer() {
            return container;
        }

        @Override
        public boolean update(boolean force, boolean applyPhysics) {
            if (!super.update(force, applyPhysics)) {
                return false;
            }
            block.container = new StandinDataContainer(container);
            return true;
        }

        @Override
        public void open() {
            block.open = block.getType() == getType();
        }

        @Override
        public void close() {
            block.open = false;
        }
    }
}
