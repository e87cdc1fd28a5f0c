// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.entity;

public enum EntityType {
    DROPPED_ITEM, ARMOR_STAND, FIREWORK, PLAYER
}
