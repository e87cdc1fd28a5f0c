// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.meta.FireworkMeta;

/** A firework rocket; detonate() hurts the players within 5 blocks, then removes it. */
final class StandinFirework extends StandinEntity implements Firework {
    static final double DAMAGE = 5.0;
    static final double RADIUS = 5.0;
    private FireworkMeta meta = new StandinFireworkMeta();

    StandinFirework(StandinServer server, Location location) {
        super(server, location, UUID.randomUUID());
    }

    @Override
    public FireworkMeta getFireworkMeta() {
        return meta.clone();
    }

    @Override
    public void setFireworkMeta(FireworkMeta meta) {
        this.meta = meta.clone();
    }

    @Override
    public void detonate() {
        if (dead) {
            return;
        }
        for (StandinPlayer p : server.onlinePlayers()) {
            if (p.getWorld() == getWorld() && p.location.distance(location) <= RADIUS) {
                // Each player within 5 blocks takes a flat 5 damage at once, whatever the effects;
                // in the game a rocket without effects deals no damage.
                EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(this, p, EntityDamageEvent.DamageCause.ENTITY_EXPLOSION, DAMAGE);
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    p.damage(event.getDamage());
                }
            }
        }
        remove();
    }

    @Override
    public EntityType getType() {
        return EntityType.FIREWORK;
    }
}
