// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import org.bukkit.configuration.serialization.ConfigurationSerializable;

/** Writes ConfigurationSerializable objects (an ItemStack with its meta, ...) as their serialized maps. */
public class BukkitObjectOutputStream extends ObjectOutputStream {
    public BukkitObjectOutputStream(OutputStream out) throws IOException {
        super(out);
        enableReplaceObject(true);
    }

    @Override
    protected Object replaceObject(Object obj) throws IOException {
        if (!(obj instanceof java.io.Serializable) && obj instanceof ConfigurationSerializable) {
            return new Wrapper((ConfigurationSerializable) obj);
        }
        return super.replaceObject(obj);
    }
}
