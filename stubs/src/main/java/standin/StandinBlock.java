// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

/** A block of a world; containers also keep persistent data and an open lid. */
final class StandinBlock implements Block {
    final StandinWorld world;
    final int x;
    final int y;
    final int z;
    StandinBlockData data = StandinBlockData.of(Material.AIR);
    StandinDataContainer container;
    boolean open;

    StandinBlock(StandinWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    static boolean isContainer(Material m) {
        return m == Material.CHEST || m == Material.TRAPPED_CHEST || m == Material.ENDER_CHEST || m == Material.BARREL
                || m.name().endsWith("SHULKER_BOX");
    }

    @Override
    public Material getType() {
        return data.material;
    }

    @Override
    public void setType(Material type) {
        setType(type, true);
    }

    /** Resets the block data to the material's default; a new material also replaces the container. */
    @Override
    public void setType(Material type, boolean applyPhysics) {
        // applyPhysics is ignored in this stub; on a server it decides whether neighbouring blocks
        // get a physics update.
        setBlockData(StandinBlockData.of(type));
    }

    @Override
    public BlockData getBlockData() {
        return data.clone();
    }

    @Override
    public void setBlockData(BlockData blockData) {
        StandinBlockData d = (StandinBlockData) blockData;
        if (d.material != data.material) {
            container = isContainer(d.material) ? new StandinDataContainer() : null;
            open = false;
        }
        data = d.clone();
    }

    @Override
    public BlockState getState() {
        return isContainer(getType()) ? new StandinBlockState.Container(this) : new StandinBlockState(this);
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandinBlock b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() {
        return (y * 31 + z) * 31 + x;
    }

    @Override
    public String toString() {
        return "StandinBlock{" + world.getName() + " " + x + " " + y + " " + z + " " + data + "}";
    }
}
