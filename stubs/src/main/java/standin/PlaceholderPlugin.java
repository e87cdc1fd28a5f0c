// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import java.io.StringReader;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/** The built-in "PlaceholderAPI" plug-in; its expansions live in me.clip.placeholderapi.PlaceholderAPI. */
public final class PlaceholderPlugin extends JavaPlugin {
    static PluginDescriptionFile description() throws Exception {
        return new PluginDescriptionFile(new StringReader("name: PlaceholderAPI\nversion: 2.11.5\nmain: " + PlaceholderPlugin.class.getName() + "\n"));
    }
}
