// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;

public interface Player extends HumanEntity, OfflinePlayer {
    boolean isSneaking();

    void playSound(Location location, Sound sound, float volume, float pitch);

    void updateInventory();

    Spigot spigot();

    /** The Spigot extras; the stand-in's players override sendMessage. */
    class Spigot {
        public void sendMessage(BaseComponent component) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
