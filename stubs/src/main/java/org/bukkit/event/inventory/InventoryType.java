// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER, CRAFTING
}
