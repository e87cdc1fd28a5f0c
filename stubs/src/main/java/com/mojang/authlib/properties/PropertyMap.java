// Part of the server stand-in (stubs/): not the real authlib.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Properties by name, several per name (a multimap in authlib). */
public class PropertyMap {
    private final Map<String, List<Property>> map = new LinkedHashMap<>();

    public boolean put(Object key, Object value) {
        return map.computeIfAbsent((String) key, k -> new ArrayList<>()).add((Property) value);
    }

    public Collection<Property> get(Object key) {
        return map.getOrDefault(key, new ArrayList<>());
    }
}
