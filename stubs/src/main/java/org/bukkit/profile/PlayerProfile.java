// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.profile;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

/** Implementations are ConfigurationSerializable like ItemMeta, so skulls survive BukkitObject streams. */
public interface PlayerProfile extends Cloneable, ConfigurationSerializable {
    PlayerTextures getTextures();

    void setTextures(PlayerTextures textures);

    PlayerProfile clone();
}
