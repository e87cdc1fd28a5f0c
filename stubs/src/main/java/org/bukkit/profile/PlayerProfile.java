// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.profile;

import java.util.UUID;
import org.bukkit.configuration.serialization.ConfigurationSerializable;

/** Implementations are ConfigurationSerializable like ItemMeta, so skulls survive BukkitObject streams. */
public interface PlayerProfile extends Cloneable, ConfigurationSerializable {
    UUID getUniqueId();

    String getName();

    PlayerTextures getTextures();

    void setTextures(PlayerTextures textures);

    PlayerProfile clone();
}
