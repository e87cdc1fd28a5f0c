// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit;

public enum Sound {
    BLOCK_CHEST_CLOSE, BLOCK_CHEST_OPEN, BLOCK_NOTE_BLOCK_PLING, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO, UI_BUTTON_CLICK
}
