// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

/** What all entities share: place, name, flags, persistent data and metadata. */
abstract class StandinEntity implements Entity {
    final StandinServer server;
    final UUID uniqueId;
    Location location;
    private String customName;
    boolean customNameVisible;
    boolean gravity = true;
    boolean invulnerable;
    boolean persistent = true;
    boolean dead;
    Vector velocity = new Vector(0, 0, 0);
    private final StandinDataContainer data = new StandinDataContainer();
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();

    StandinEntity(StandinServer server, Location location, UUID uniqueId) {
        this.server = server;
        this.location = location.clone();
        this.uniqueId = uniqueId;
    }

    StandinWorld world() {
        return (StandinWorld) location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location target) {
        if (dead || target == null || target.getWorld() == null) {
            return false;
        }
        StandinWorld from = world();
        location = target.clone();
        if (from != world() && !(this instanceof StandinPlayer)) {
            from.entities.remove(this);
            world().entities.add(this);
        }
        return true;
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public void remove() {
        dead = true;
        world().entities.remove(this);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public void setCustomName(String name) {
        customName = name;
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomNameVisible(boolean flag) {
        customNameVisible = flag;
    }

    @Override
    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    @Override
    public void setInvulnerable(boolean flag) {
        invulnerable = flag;
    }

    @Override
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    @Override
    public boolean hasMetadata(String key) {
        return !metadata.getOrDefault(key, List.of()).isEmpty();
    }

    // An entity is a command sender; only players show messages.
    @Override
    public void sendMessage(String message) {
    }

    @Override
    public String getName() {
        // Without a custom name this stub gives the EntityType constant, such as ARMOR_STAND,
        // where a server gives the entity's display name.
        return customName != null ? customName : getType().name();
    }

    @Override
    public boolean hasPermission(String name) {
        // Always false in this stub; on a server an entity has every permission whose default is
        // true.
        return false;
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getName() + "}";
    }
}
