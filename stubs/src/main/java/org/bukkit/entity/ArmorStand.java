// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
    void setVisible(boolean visible);

    void setMarker(boolean marker);
}
