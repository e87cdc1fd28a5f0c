// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

/**
 * Declares only a small subset of the methods that Bukkit's Entity has.
 */
public interface Entity extends Metadatable, CommandSender, PersistentDataHolder {
    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    void setVelocity(Vector velocity);

    UUID getUniqueId();

    EntityType getType();

    void remove();

    boolean isDead();

    void setCustomName(String name);

    String getCustomName();

    void setCustomNameVisible(boolean flag);

    void setGravity(boolean gravity);

    void setInvulnerable(boolean flag);

    void setPersistent(boolean persistent);
}
