// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.block;

public interface Lidded {
    void open();

    void close();
}
