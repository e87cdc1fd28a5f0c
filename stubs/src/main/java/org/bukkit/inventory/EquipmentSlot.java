// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
