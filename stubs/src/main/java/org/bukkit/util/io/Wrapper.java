// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.util.io;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;

/** The serializable form of a ConfigurationSerializable inside the Bukkit object streams. */
final class Wrapper implements Serializable {
    private static final long serialVersionUID = -986209235411767547L;

    final LinkedHashMap<String, Object> map;

    Wrapper(ConfigurationSerializable obj) {
        map = new LinkedHashMap<>();
        map.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY, obj.getClass().getName());
        map.putAll(obj.serialize());
    }
}
