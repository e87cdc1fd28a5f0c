// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.plugin.java;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLogger;

/**
 * A plug-in's main class. The stand-in's loader creates it through JavaPluginHook, which hands the
 * no-argument constructor its server, description, data folder and file.
 */
public abstract class JavaPlugin implements Plugin {
    static final ThreadLocal<Object[]> PENDING = new ThreadLocal<>();

    private boolean isEnabled = false;
    private final Server server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final File file;
    private final File configFile;
    private final Logger logger;
    private FileConfiguration newConfig = null;

    public JavaPlugin() {
        Object[] init = PENDING.get();
        // PENDING is per thread, so only JavaPluginHook.create on the constructing thread supplies
        // it; Bukkit instead demands its PluginClassLoader.
        if (init == null) {
            throw new IllegalStateException("JavaPlugin requires the server's plug-in loader (JavaPluginHook.create)");
        }
        PENDING.remove();
        this.server = (Server) init[0];
        this.description = (PluginDescriptionFile) init[1];
        this.dataFolder = (File) init[2];
        this.file = (File) init[3];
        this.configFile = new File(dataFolder, "config.yml");
        this.logger = new PluginLogger(this);
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /** The data folder's config.yml, with the config.yml inside the plug-in as its defaults. */
    @Override
    public FileConfiguration getConfig() {
        if (newConfig == null) {
            reloadConfig();
        }
        return newConfig;
    }

    @Override
    public void reloadConfig() {
        newConfig = YamlConfiguration.loadConfiguration(configFile);
        InputStream defConfigStream = getResource("config.yml");
        if (defConfigStream != null) {
            newConfig.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defConfigStream, StandardCharsets.UTF_8)));
        }
    }

    /** Copies the plug-in's config.yml into the data folder unless one is there. */
    @Override
    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        try (InputStream in = getResource("config.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found in " + file);
            }
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, configFile.toPath());
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save config.yml to " + configFile, ex);
        }
    }

    /** A resource from the plug-in's own jar or folder, or null. */
    @Override
    public InputStream getResource(String filename) {
        if (filename == null) {
            throw new IllegalArgumentException("Filename cannot be null");
        }
        if (file == null) {
            return null;
        }
        try {
            // Bukkit loads plug-ins only from jars; this stub also reads resources straight from a
            // plug-in folder.
            if (file.isDirectory()) {
                File resource = new File(file, filename);
                return resource.isFile() ? new FileInputStream(resource) : null;
            }
            try (JarFile jar = new JarFile(file)) {
                ZipEntry entry = jar.getEntry(filename);
                if (entry == null) {
                    return null;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    return new ByteArrayInputStream(in.readAllBytes());
                }
            }
        } catch (IOException ex) {
            return null;
        }
    }

    /** The command of this plug-in with that name or alias, or null. */
    public PluginCommand getCommand(String name) {
        String alias = name.toLowerCase(Locale.ENGLISH);
        PluginCommand command = getServer().getPluginCommand(alias);
        if (command == null || command.getPlugin() != this) {
            command = getServer().getPluginCommand(description.getName().toLowerCase(Locale.ENGLISH) + ":" + alias);
        }
        return command != null && command.getPlugin() == this ? command : null;
    }

    /** Switches the plug-in on or off, calling onEnable or onDisable. */
    protected final void setEnabled(boolean enabled) {
        if (isEnabled != enabled) {
            isEnabled = enabled;
            if (isEnabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public String toString() {
        return description.getName() + " v" + description.getVersion();
    }
}
