// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.configuration.serialization;

import java.util.Map;

/** A class implementing this also has a public static deserialize(Map<String, Object>) method. */
public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
