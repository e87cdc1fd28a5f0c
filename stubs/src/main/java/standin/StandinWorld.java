// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** A world: blocks (AIR until set), entities, and counts of the particles and sounds played. */
final class StandinWorld implements World {
    final StandinServer server;
    private final String name;
    private final Map<List<Integer>, StandinBlock> blocks = new HashMap<>();
    final List<StandinEntity> entities = new ArrayList<>();
    final Map<String, Integer> particles = new TreeMap<>();
    final Map<String, Integer> sounds = new TreeMap<>();

    StandinWorld(StandinServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new StandinBlock(this, x, y, z));
    }

    /** The blocks that are not air, by x, y, z. */
    List<StandinBlock> solidBlocks() {
        List<StandinBlock> list = new ArrayList<>();
        for (StandinBlock b : blocks.values()) {
            if (!b.getType().isAir()) {
                list.add(b);
            }
        }
        list.sort(Comparator.<StandinBlock>comparingInt(b -> b.x).thenComparingInt(b -> b.y).thenComparingInt(b -> b.z));
        return list;
    }

    @Override
    public boolean isChunkLoaded(int x, int z) {
        // Always true, as every position exists here; a real world answers whether that chunk is
        // loaded.
        return true;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        for (StandinPlayer p : server.onlinePlayers()) {
            if (p.getWorld() == this) {
                list.add(p);
            }
        }
        return list;
    }

    @Override
    public List<Entity> getEntities() {
        List<Entity> list = new ArrayList<>(getPlayers());
        list.addAll(entities);
        return list;
    }

    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        List<T> list = new ArrayList<>();
        for (Entity e : getEntities()) {
            if (cls.isInstance(e)) {
                list.add(cls.cast(e));
            }
        }
        return list;
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        StandinEntity entity;
        // Only armor stands and fireworks can be spawned here; any other class throws, where a
        // real world spawns any spawnable entity type.
        if (clazz == ArmorStand.class) {
            entity = new StandinArmorStand(server, at(location));
        } else if (clazz == Firework.class) {
            entity = new StandinFirework(server, at(location));
        } else {
            throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
        }
        entities.add(entity);
        return clazz.cast(entity);
    }

    private Location at(Location location) {
        Location l = location.clone();
        l.setWorld(this);
        return l;
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        StandinItem entity = new StandinItem(server, at(location), item);
        entities.add(entity);
        return entity;
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // Drops at the exact location, without the random offset a real world adds.
        return dropItem(location, item);
    }

    /** A count of 0 still shows one particle. */
    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        particles.merge(particle.name(), Math.max(1, count), Integer::sum);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Only counted; nothing is played to nearby players as on a real server.
        sounds.merge(sound.name(), 1, Integer::sum);
    }

    @Override
    public String toString() {
        return "StandinWorld{" + name + "}";
    }
}
