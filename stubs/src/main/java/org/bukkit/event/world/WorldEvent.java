// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.Event;

public abstract class WorldEvent extends Event {
    public WorldEvent(World world) {
    }
}
