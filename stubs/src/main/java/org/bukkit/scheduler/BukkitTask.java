// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.scheduler;


public interface BukkitTask {
    int getTaskId();

    void cancel();
}
