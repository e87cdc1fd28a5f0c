// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.configuration.serialization;

import java.lang.reflect.Method;
import java.util.Map;

/** Turns a serialized map back into its object: the class named under "==" and its static deserialize(Map). */
public class ConfigurationSerialization {
    public static final String SERIALIZED_TYPE_KEY = "==";

    protected ConfigurationSerialization() {
    }

    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        Object type = args.get(SERIALIZED_TYPE_KEY);
        if (!(type instanceof String)) {
            throw new IllegalArgumentException("Cannot have null alias");
        }
        try {
            Class<?> clazz = findClass((String) type);
            Method method = clazz.getMethod("deserialize", Map.class);
            method.setAccessible(true);
            return (ConfigurationSerializable) method.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not deserialize " + type, e);
        }
    }

    private static Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return Class.forName(name, true, ConfigurationSerialization.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return Class.forName(name, true, Thread.currentThread().getContextClassLoader());
        }
    }
}
