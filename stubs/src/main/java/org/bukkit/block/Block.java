// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {
    Material getType();

    void setType(Material type);

    void setType(Material type, boolean applyPhysics);

    BlockData getBlockData();

    void setBlockData(BlockData data);

    BlockState getState();

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();
}
