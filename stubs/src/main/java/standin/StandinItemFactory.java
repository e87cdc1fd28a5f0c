// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.meta.ItemMeta;

/** Gives each material its kind of meta. */
final class StandinItemFactory implements ItemFactory {
    @Override
    public ItemMeta getItemMeta(Material material) {
        if (material == null || material.isAir()) {
            return null;
        }
        return switch (material) {
            case PLAYER_HEAD -> new StandinSkullMeta();
            case FIREWORK_ROCKET -> new StandinFireworkMeta();
            default -> new StandinItemMeta();
        };
    }
}
