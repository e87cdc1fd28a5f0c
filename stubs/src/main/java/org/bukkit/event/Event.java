// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.event;

/** An event; the stand-in's plug-in manager calls listeners found by @EventHandler, so there is no HandlerList. */
public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
