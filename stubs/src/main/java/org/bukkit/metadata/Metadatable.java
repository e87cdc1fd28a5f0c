// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.metadata;


public interface Metadatable {
    void setMetadata(String metadataKey, MetadataValue newMetadataValue);

    boolean hasMetadata(String metadataKey);
}
