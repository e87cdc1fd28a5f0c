// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.block.data;


public interface BlockData extends Cloneable {
    BlockData clone();
}
