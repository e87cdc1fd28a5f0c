// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.block;

import org.bukkit.Material;

public interface BlockState {
    Material getType();

    boolean update();

    boolean update(boolean force, boolean applyPhysics);
}
