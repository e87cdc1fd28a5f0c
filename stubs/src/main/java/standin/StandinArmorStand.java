// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

/** An armor stand (holograms use invisible marker stands). */
final class StandinArmorStand extends StandinEntity implements ArmorStand {
    boolean visible = true;
    boolean marker;
    private double health = 20;

    StandinArmorStand(StandinServer server, Location location) {
        super(server, location, UUID.randomUUID());
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    @Override
    public void damage(double amount) {
        setHealth(health - amount);
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        // Health below 0 is clamped to 0 here, where Bukkit's setHealth throws
        // IllegalArgumentException.
        this.health = Math.max(0, health);
        if (this.health == 0) {
            remove();
        }
    }

    @Override
    public EntityType getType() {
        return EntityType.ARMOR_STAND;
    }
}
