// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;

/** The vanilla enchantments of 1.20.4, by key. */
final class StandinEnchantment extends Enchantment {
    private static final String KEYS = "protection fire_protection feather_falling blast_protection projectile_protection"
            + " respiration aqua_affinity thorns depth_strider frost_walker binding_curse soul_speed swift_sneak sharpness"
            + " smite bane_of_arthropods knockback fire_aspect looting sweeping efficiency silk_touch unbreaking fortune"
            + " power punch flame infinity luck_of_the_sea lure loyalty impaling riptide channeling multishot quick_charge"
            + " piercing mending vanishing_curse";

    private final NamespacedKey key;

    private StandinEnchantment(NamespacedKey key) {
        this.key = key;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    /** Fills Enchantment.getByKey's table once; later servers reuse the same objects. */
    static synchronized void registerAll() {
        for (String name : KEYS.split(" ")) {
            NamespacedKey key = NamespacedKey.minecraft(name);
            if (Enchantment.getByKey(key) == null) {
                Enchantment.registerEnchantment(new StandinEnchantment(key));
            }
        }
    }
}
