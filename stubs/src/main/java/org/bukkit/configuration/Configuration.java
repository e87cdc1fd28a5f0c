// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.configuration;

/** A root section with defaults, which getters fall back on when a path is absent. */
public interface Configuration extends ConfigurationSection {
    void addDefault(String path, Object value);

    void setDefaults(Configuration defaults);

    Configuration getDefaults();

    ConfigurationOptions options();
}
