// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.event;

/** Handlers run from LOWEST to HIGH. */
public enum EventPriority {
    LOWEST, NORMAL, HIGH
}
