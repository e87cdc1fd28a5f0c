// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.event.world;

import org.bukkit.Chunk;

public class ChunkLoadEvent extends ChunkEvent {
    public ChunkLoadEvent(Chunk chunk, boolean newChunk) {
        super(chunk);
    }
}
