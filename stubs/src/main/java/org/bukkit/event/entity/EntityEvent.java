// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public abstract class EntityEvent extends Event {
    public EntityEvent(Entity what) {
    }
}
