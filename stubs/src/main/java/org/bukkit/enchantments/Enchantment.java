// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.enchantments;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.NamespacedKey;

public abstract class Enchantment {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new ConcurrentHashMap<>();

    public abstract NamespacedKey getKey();

    @Override
    public String toString() {
        return "Enchantment[" + getKey() + "]";
    }

    public static Enchantment getByKey(NamespacedKey key) {
        return key == null ? null : BY_KEY.get(key);
    }

    /** Adds an enchantment to the table getByKey reads (the stand-in's runtime fills it at start). */
    public static void registerEnchantment(Enchantment enchantment) {
        BY_KEY.put(enchantment.getKey(), enchantment);
    }
}
