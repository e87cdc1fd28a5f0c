// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** The contents of a plugin.yml. */
public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final List<Permission> permissions = new ArrayList<>();

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        this(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        Object loaded;
        try {
            loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e, "plugin.yml is not valid YAML");
        }
        if (!(loaded instanceof Map)) {
            throw new InvalidDescriptionException("plugin.yml is not a map");
        }
        Map<?, ?> map = (Map<?, ?>) loaded;
        // Accepted as written; Bukkit rejects names with characters other than letters, digits,
        // space, _, . and -, and turns spaces into underscores.
        name = required(map, "name");
        main = required(map, "main");
        // Other keys that Bukkit reads, such as depend, softdepend and api-version, are ignored
        // here.
        version = required(map, "version");
        if (map.get("commands") instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) map.get("commands")).entrySet()) {
                Map<String, Object> props = new LinkedHashMap<>();
                if (entry.getValue() instanceof Map) {
                    for (Map.Entry<?, ?> prop : ((Map<?, ?>) entry.getValue()).entrySet()) {
                        props.put(prop.getKey().toString(), prop.getValue());
                    }
                }
                commands.put(entry.getKey().toString(), props);
            }
        }
        PermissionDefault defaultPerm = PermissionDefault.getByName(String.valueOf(map.get("default-permission")));
        if (defaultPerm == null) {
            defaultPerm = PermissionDefault.OP;
        }
        if (map.get("permissions") instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) map.get("permissions")).entrySet()) {
                PermissionDefault value = defaultPerm;
                if (entry.getValue() instanceof Map && ((Map<?, ?>) entry.getValue()).get("default") != null) {
                    PermissionDefault given = PermissionDefault.getByName(((Map<?, ?>) entry.getValue()).get("default").toString());
                    if (given == null) {
                        throw new InvalidDescriptionException("Invalid default of permission " + entry.getKey());
                    }
                    value = given;
                }
                // The description and children of a permission, which Bukkit keeps, are dropped.
                permissions.add(new Permission(entry.getKey().toString(), value));
            }
        }
    }

    private static String required(Map<?, ?> map, String key) throws InvalidDescriptionException {
        Object value = map.get(key);
        if (value == null) {
            throw new InvalidDescriptionException(key + " is not defined");
        }
        return value.toString();
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public String getFullName() {
        return name + " v" + version;
    }

    /**
     * These are the live, mutable collections; Bukkit returns immutable ones.
     */
    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }
}
