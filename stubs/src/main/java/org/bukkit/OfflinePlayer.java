// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

public interface OfflinePlayer {
    boolean isOnline();

    String getName();

    UUID getUniqueId();

    boolean isOp();

    Player getPlayer();
}
