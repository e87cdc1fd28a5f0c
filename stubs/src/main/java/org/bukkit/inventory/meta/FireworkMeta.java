// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.inventory.meta;

import org.bukkit.FireworkEffect;

public interface FireworkMeta extends ItemMeta {
    void addEffect(FireworkEffect effect) throws IllegalArgumentException;

    void setPower(int power) throws IllegalArgumentException;

    @Override
    FireworkMeta clone();
}
