// Part of the server stand-in (stubs/): not the real Spigot API.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.logging.Level;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginHook;

/** Loads, enables and disables plug-ins, and calls @EventHandler methods by priority. */
final class StandinPluginManager implements PluginManager {
    private final StandinServer server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> eventType, EventPriority priority, boolean ignoreCancelled) {
    }

    StandinPluginManager(StandinServer server) {
        this.server = server;
    }

    /** Reads plugin.yml from a jar or folder and creates the main class (not yet enabled). */
    JavaPlugin load(File file) throws Exception {
        PluginDescriptionFile description;
        if (file.isDirectory()) {
            try (InputStream in = new FileInputStream(new File(file, "plugin.yml"))) {
                description = new PluginDescriptionFile(in);
            }
        } else {
            try (JarFile jar = new JarFile(file)) {
                if (jar.getEntry("plugin.yml") == null) {
                    throw new InvalidDescriptionException("Jar does not contain plugin.yml");
                }
                try (InputStream in = jar.getInputStream(jar.getEntry("plugin.yml"))) {
                    description = new PluginDescriptionFile(in);
                }
            }
        }
        ClassLoader parent = Thread.currentThread().getContextClassLoader();
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, parent != null ? parent : getClass().getClassLoader());
        Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class);
        return add(main, description, file);
    }

    /** Creates a main class with plugins/NAME as its data folder and registers it and its commands. */
    <T extends JavaPlugin> T add(Class<T> main, PluginDescriptionFile description, File file) throws Exception {
        if (plugins.containsKey(description.getName())) {
            throw new IllegalStateException("A plug-in named " + description.getName() + " is already loaded");
        }
        T plugin = JavaPluginHook.create(main, server, description, new File(server.pluginsFolder, description.getName()), file);
        plugins.put(description.getName(), plugin);
        server.registerCommands(plugin);
        plugin.onLoad();
        return plugin;
    }

    void enable(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            // No PluginEnableEvent is fired here, and disable fires no PluginDisableEvent; Bukkit
            // fires both.
            JavaPluginHook.setEnabled((JavaPlugin) plugin, true);
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", e);
            disable(plugin);
        }
    }

    void disable(Plugin plugin) {
        if (plugin.isEnabled()) {
            plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
            try {
                JavaPluginHook.setEnabled((JavaPlugin) plugin, false);
            } catch (Throwable e) {
                server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), e);
            }
        }
        server.getScheduler().cancelTasks(plugin);
        synchronized (handlers) {
            handlers.removeIf(h -> h.plugin == plugin);
        }
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            // This stub throws IllegalStateException where Bukkit throws
            // IllegalPluginAccessException with this message.
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        List<Handler> found = new ArrayList<>();
        for (Method method : methods) {
            EventHandler eh = method.getAnnotation(EventHandler.class);
            if (eh == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                plugin.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \"" + method + "\"");
                continue;
            }
            method.setAccessible(true);
            found.add(new Handler(plugin, listener, method, params[0], eh.priority(), eh.ignoreCancelled()));
        }
        synchronized (handlers) {
            handlers.addAll(found);
        }
    }

    @Override
    public void callEvent(Event event) {
        // No thread check is made. Bukkit throws IllegalStateException when an asynchronous event
        // is called from the main server thread, or a synchronous one from another thread.
        List<Handler> list;
        synchronized (handlers) {
            list = new ArrayList<>(handlers);
        }
        list.sort(Comparator.comparing(Handler::priority));
        for (Handler h : list) {
            if (!h.eventType.isInstance(event) || !h.plugin.isEnabled()) {
                continue;
            }
            if (h.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + h.plugin.getDescription().getFullName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
