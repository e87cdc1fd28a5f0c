// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Persistent data: values by key, stored in their primitive form. */
final class StandinDataContainer implements PersistentDataContainer {
    final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    StandinDataContainer() {
    }

    StandinDataContainer(StandinDataContainer other) {
        if (other != null) {
            values.putAll(other.values);
        }
    }

    @Override
    public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) {
        if (key == null || type == null || value == null) {
            throw new IllegalArgumentException("key, type and value cannot be null");
        }
        // The value is kept as given, without type.toPrimitive, so the type only takes part in the
        // null check; Bukkit's container stores the primitive form.
        values.put(key, value);
    }

    @Override
    public <T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type) {
        Object v = values.get(key);
        // The stored value is checked against the complex type, where Bukkit checks the primitive
        // type.
        return v != null && type.getComplexType().isInstance(v);
    }

    @Override
    public <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type) {
        Object v = values.get(key);
        if (v == null) {
            return null;
        }
        if (!type.getComplexType().isInstance(v)) {
            throw new IllegalArgumentException("The value under " + key + " is not a " + type.getComplexType().getSimpleName());
        }
        return type.getComplexType().cast(v);
    }

    @Override
    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** As plain serializable values: "namespace:key" to value. */
    Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((k, v) -> map.put(k.toString(), v));
        return map;
    }

    static StandinDataContainer fromMap(Object map) {
        StandinDataContainer c = new StandinDataContainer();
        if (map instanceof Map<?, ?> m) {
            m.forEach((k, v) -> {
                NamespacedKey key = NamespacedKey.fromString(String.valueOf(k));
                if (key != null && v != null) {
                    c.values.put(key, v);
                }
            });
        }
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandinDataContainer other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
