// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.bukkit.plugin.Plugin;

/** Builds a plug-in's commands from the "commands" of its plugin.yml (used by the stand-in's loader). */
public class PluginCommandYamlParser {
    public static List<Command> parse(Plugin plugin) {
        List<Command> commands = new ArrayList<>();
        Map<String, Map<String, Object>> map = plugin.getDescription().getCommands();
        for (Map.Entry<String, Map<String, Object>> entry : map.entrySet()) {
            // Command names and aliases that contain a colon are kept as they are here, while
            // Bukkit's parser logs and skips them; description and permission-message are not read
            // by this stub.
            PluginCommand command = new PluginCommand(entry.getKey(), plugin);
            Map<String, Object> props = entry.getValue();
            if (props != null) {
                Object usage = props.get("usage");
                Object aliases = props.get("aliases");
                Object permission = props.get("permission");
                if (usage != null) {
                    command.setUsage(usage.toString());
                }
                if (aliases instanceof List) {
                    List<String> list = new ArrayList<>();
                    for (Object alias : (List<?>) aliases) {
                        list.add(alias.toString());
                    }
                    command.setAliases(list);
                } else if (aliases != null) {
                    command.setAliases(List.of(aliases.toString()));
                }
                if (permission != null) {
                    command.setPermission(permission.toString());
                }
            }
            commands.add(command);
        }
        return commands;
    }
}
