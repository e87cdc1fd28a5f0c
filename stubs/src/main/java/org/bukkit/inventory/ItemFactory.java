// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public interface ItemFactory {
    /** A new empty meta for the material (SkullMeta for PLAYER_HEAD, FireworkMeta for FIREWORK_ROCKET). */
    ItemMeta getItemMeta(Material material);
}
