// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

/** Item meta: name, lore, enchantments, flags, custom model data and persistent data. */
public class StandinItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = new LinkedHashSet<>();
    private StandinDataContainer data = new StandinDataContainer();

    StandinItemMeta() {
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name == null || name.isEmpty() ? null : name;
    }

    @Override
    public boolean hasLore() {
        return lore != null;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) {
            throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        }
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    @Override
    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // The level is always stored, and ignoreLevelRestriction is ignored. Bukkit stores a level
        // outside the enchantment's start-to-max range only when that flag is true; otherwise it
        // returns false and keeps the map unchanged.
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public StandinItemMeta clone() {
        try {
            StandinItemMeta copy = (StandinItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = new LinkedHashSet<>(flags);
            copy.data = new StandinDataContainer(data);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public Map<String, Object> serialize() {
        // No "meta-type" entry is written, unlike Bukkit's meta, which records its meta kind in
        // the serialized map.
        Map<String, Object> map = new LinkedHashMap<>();
        if (displayName != null) {
            map.put("display-name", displayName);
        }
        if (lore != null) {
            map.put("lore", new ArrayList<>(lore));
        }
        if (customModelData != null) {
            map.put("custom-model-data", customModelData);
        }
        if (!enchants.isEmpty()) {
            Map<String, Integer> e = new LinkedHashMap<>();
            enchants.forEach((k, v) -> e.put(k.getKey().toString(), v));
            map.put("enchants", e);
        }
        if (!flags.isEmpty()) {
            List<String> f = new ArrayList<>();
            flags.forEach(flag -> f.add(flag.name()));
            map.put("ItemFlags", f);
        }
        if (!data.isEmpty()) {
            map.put("PublicBukkitValues", data.toMap());
        }
        return map;
    }

    /** Reads what serialize() wrote into this meta. */
    void load(Map<String, Object> map) {
        setDisplayName((String) map.get("display-name"));
        if (map.get("lore") instanceof List<?> l) {
            List<String> lines = new ArrayList<>();
            l.forEach(o -> lines.add(String.valueOf(o)));
            setLore(lines);
        }
        if (map.get("custom-model-data") instanceof Number n) {
            customModelData = n.intValue();
        }
        if (map.get("enchants") instanceof Map<?, ?> e) {
            e.forEach((k, v) -> {
                Enchantment ench = Enchantment.getByKey(NamespacedKey.fromString(String.valueOf(k)));
                if (ench != null && v instanceof Number n) {
                    enchants.put(ench, n.intValue());
                }
            });
        }
        if (map.get("ItemFlags") instanceof List<?> f) {
            f.forEach(o -> flags.add(ItemFlag.valueOf(String.valueOf(o))));
        }
        data = StandinDataContainer.fromMap(map.get("PublicBukkitValues"));
    }

    public static StandinItemMeta deserialize(Map<String, Object> map) {
        StandinItemMeta meta = new StandinItemMeta();
        meta.load(map);
        return meta;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        StandinItemMeta m = (StandinItemMeta) o;
        return Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore)
                && Objects.equals(customModelData, m.customModelData) && enchants.equals(m.enchants)
                && flags.equals(m.flags) && data.equals(m.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), displayName, lore, customModelData, enchants, flags, data);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + serialize();
    }
}
