// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section kept in an insertion-ordered map; nested sections are MemorySections too. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final String fullPath;

    /** The root section; only a Configuration may use this. */
    protected MemorySection() {
        if (!(this instanceof Configuration)) {
            throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        }
        this.root = (Configuration) this;
        this.fullPath = "";
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        this.root = parent.getRoot();
        this.fullPath = createPath(parent, path);
    }

    private static String createPath(ConfigurationSection section, String key) {
        String parentPath = section instanceof MemorySection ? ((MemorySection) section).fullPath : "";
        return parentPath.isEmpty() ? key : parentPath + '.' + key;
    }

    /** The section holding the last key of a dotted path, made on the way if create is set, else null if absent. */
    private MemorySection holder(String path, boolean create) {
        MemorySection section = this;
        int start = 0;
        // The separator is always '.' in this stub, whereas Bukkit reads it from the root's
        // options().pathSeparator().
        for (int dot; (dot = path.indexOf('.', start)) != -1; start = dot + 1) {
            String node = path.substring(start, dot);
            Object child = section.map.get(node);
            if (!(child instanceof MemorySection)) {
                if (!create) {
                    return null;
                }
                child = new MemorySection(section, node);
                section.map.put(node, child);
            }
            section = (MemorySection) child;
        }
        return section;
    }

    private static String lastKey(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    @Override
    public Configuration getRoot() {
        return root;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(getValues(deep).keySet());
    }

    /** The values by relative path; with copyDefaults the defaults come first, then this section's own. */
    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (root.options().copyDefaults() && root.getDefaults() != null) {
            Configuration defaults = root.getDefaults();
            ConfigurationSection section = fullPath.isEmpty() ? defaults : defaults.getConfigurationSection(fullPath);
            if (section != null) {
                result.putAll(section.getValues(deep));
            }
        }
        mapChildrenValues(result, this, "", deep);
        return result;
    }

    private static void mapChildrenValues(Map<String, Object> output, MemorySection section, String prefix, boolean deep) {
        for (Map.Entry<String, Object> entry : section.map.entrySet()) {
            String childPath = prefix + entry.getKey();
            output.remove(childPath);
            output.put(childPath, entry.getValue());
            if (deep && entry.getValue() instanceof MemorySection) {
                mapChildrenValues(output, (MemorySection) entry.getValue(), childPath + '.', true);
            }
        }
    }

    protected Object getDefault(String path) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(createPath(this, path));
    }

    @Override
    public boolean contains(String path) {
        return contains(path, false);
    }

    @Override
    public boolean contains(String path, boolean ignoreDefault) {
        return (ignoreDefault ? get(path, null) : get(path)) != null;
    }

    @Override
    public boolean isSet(String path) {
        return root.options().copyDefaults() ? contains(path) : get(path, null) != null;
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        MemorySection section = holder(path, false);
        Object result = section == null ? null : section.map.get(lastKey(path));
        return result == null ? def : result;
    }

    /** Sets a value; null removes it, and a map or section becomes a nested section. */
    @Override
    public void set(String path, Object value) {
        // A map or section value becomes a new nested section in this stub; Bukkit's set stores
        // such a value as given, and only createSection(path, map) turns maps into sections.
        MemorySection section = holder(path, value != null);
        if (value == null) {
            if (section != null) {
                section.map.remove(lastKey(path));
            }
        } else if (value instanceof ConfigurationSection) {
            createSection(path, ((ConfigurationSection) value).getValues(false));
        } else if (value instanceof Map) {
            createSection(path, (Map<?, ?>) value);
        } else {
            section.map.put(lastKey(path), value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        MemorySection section = holder(path, true);
        MemorySection result = new MemorySection(section, lastKey(path));
        section.map.put(lastKey(path), result);
        return result;
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> map) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            section.set(entry.getKey().toString(), entry.getValue());
        }
        return section;
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    @Override
    public String getString(String path, String def) {
        Object val = get(path, def);
        return val != null && !(val instanceof ConfigurationSection) ? val.toString() : def;
    }

    private Number number(String path, Number def) {
        Object val = get(path, def);
        return val instanceof Number ? (Number) val : def;
    }

    private Number defaultNumber(String path) {
        Object def = getDefault(path);
        return def instanceof Number ? (Number) def : 0;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, defaultNumber(path).intValue());
    }

    @Override
    public int getInt(String path, int def) {
        return number(path, def).intValue();
    }

    @Override
    public long getLong(String path, long def) {
        return number(path, def).longValue();
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, defaultNumber(path).doubleValue());
    }

    @Override
    public double getDouble(String path, double def) {
        return number(path, def).doubleValue();
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, Boolean.TRUE.equals(getDefault(path)));
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object val = get(path, def);
        return val instanceof Boolean ? (Boolean) val : def;
    }

    @Override
    public List<?> getList(String path) {
        Object def = getDefault(path);
        return getList(path, def instanceof List ? (List<?>) def : null);
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        Object val = get(path, def);
        return val instanceof List ? (List<?>) val : def;
    }

    private List<?> listOrEmpty(String path) {
        List<?> list = getList(path);
        return list == null ? List.of() : list;
    }

    /** Strings, numbers, booleans and characters of the list, as strings. */
    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        for (Object o : listOrEmpty(path)) {
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                result.add(String.valueOf(o));
            }
        }
        return result;
    }

    /** Numbers (and number strings) of the list, as longs. */
    @Override
    public List<Long> getLongList(String path) {
        List<Long> result = new ArrayList<>();
        // Characters are skipped here, and a string is read only if it matches an optional minus
        // and digits, so "+5" is dropped; Bukkit also adds characters as their char codes and
        // parses any string that Long.valueOf accepts.
        for (Object o : listOrEmpty(path)) {
            if (o instanceof Number) {
                result.add(((Number) o).longValue());
            } else if (o instanceof String && ((String) o).matches("-?\\d+")) {
                result.add(Long.valueOf((String) o));
            }
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object val = get(path, null);
        if (val != null) {
            return val instanceof ConfigurationSection ? (ConfigurationSection) val : null;
        }
        return getDefault(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "', values=" + map + "]";
    }
}
