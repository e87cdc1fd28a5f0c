// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.command;

import org.bukkit.Server;

public interface CommandSender {
    void sendMessage(String message);

    Server getServer();

    String getName();

    boolean hasPermission(String name);

    boolean isOp();
}
