// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import java.util.EnumSet;
import java.util.Set;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;

/** Block data: the material, and for blocks with a facing (Directional) the facing. */
class StandinBlockData implements BlockData {
    final Material material;

    StandinBlockData(Material material) {
        this.material = material;
    }

    /** The default data of a material: containers face NORTH, the rest has no facing. */
    static StandinBlockData of(Material material) {
        Set<BlockFace> faces = faces(material);
        return faces == null ? new StandinBlockData(material) : new Facing(material, faces, BlockFace.NORTH);
    }

    /** The facings a material allows, or null when it has none. */
    static Set<BlockFace> faces(Material m) {
        if (m == Material.CHEST || m == Material.TRAPPED_CHEST || m == Material.ENDER_CHEST) {
            return EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST);
        }
        if (m == Material.BARREL || m.name().endsWith("SHULKER_BOX")) {
            // Every BlockFace constant counts as allowed here, diagonals and SELF included; on a
            // server barrels and shulker boxes accept only the six faces NORTH, EAST, SOUTH, WEST,
            // UP and DOWN.
            return EnumSet.allOf(BlockFace.class);
        }
        return null;
    }

    @Override
    public StandinBlockData clone() {
        try {
            return (StandinBlockData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandinBlockData d && d.material == material && String.valueOf(facing()).equals(String.valueOf(d.facing()));
    }

    @Override
    public int hashCode() {
        return material.hashCode();
    }

    BlockFace facing() {
        return null;
    }

    @Override
    public String toString() {
        return "minecraft:" + material.name().toLowerCase() + (facing() == null ? "" : "[facing=" + facing().name().toLowerCase() + "]");
    }

    static final class Facing extends StandinBlockData implements Directional {
        private final Set<BlockFace> faces;
        private BlockFace facing;

        Facing(Material material, Set<BlockFace> faces, BlockFace facing) {
            super(material);
            this.faces = faces;
            this.facing = facing;
        }

        @Override
        BlockFace facing() {
            return facing;
        }

        @Override
        public BlockFace getFacing() {
            return facing;
        }

        @Override
        public void setFacing(BlockFace facing) {
            if (!faces.contains(facing)) {
                throw new IllegalArgumentException("Invalid face, only " + faces + " are allowed for this property!");
            }
            this.facing = facing;
        }

        @Override
        public Set<BlockFace> getFaces() {
            return EnumSet.copyOf(faces);
        }
    }
}
