// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS
}
