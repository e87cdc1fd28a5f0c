// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit;

public interface Chunk {
    int getX();

    int getZ();

    World getWorld();
}
