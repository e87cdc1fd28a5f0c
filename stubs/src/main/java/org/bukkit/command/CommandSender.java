// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.command;


public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);

    boolean isOp();
}
