// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.plugin.java;

import java.io.File;
import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

/** Used only by the stand-in's plug-in loader: creates main classes and switches them on and off. */
public final class JavaPluginHook {
    private JavaPluginHook() {
    }

    /** Creates the main class with its server, plugin.yml, data folder (plugins/NAME) and jar or folder. */
    public static <T extends JavaPlugin> T create(Class<T> mainClass, Server server, PluginDescriptionFile description, File dataFolder, File file)
            throws ReflectiveOperationException {
        JavaPlugin.PENDING.set(new Object[] {server, description, dataFolder, file});
        try {
            return mainClass.getDeclaredConstructor().newInstance();
        } finally {
            JavaPlugin.PENDING.remove();
        }
    }

    /** Sets isEnabled and calls onEnable or onDisable, as Bukkit's loader does; exceptions pass through. */
    public static void setEnabled(JavaPlugin plugin, boolean enabled) {
        plugin.setEnabled(enabled);
    }
}
