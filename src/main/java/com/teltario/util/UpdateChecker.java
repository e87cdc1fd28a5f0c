/*
 * Checks the Modrinth versions API for a newer build of this plugin and tells server operators
 * when one exists. check() registers the join listener and runs the fetch and comparison on an
 * async task. When an update is found, the task sets the volatile latestVersionName and
 * updateAvailable fields, which onPlayerJoin later reads on the main thread. Of the listed release
 * or beta versions, the one with the greatest date_published string is chosen. Its number is
 * compared numerically with the plugin's own version, and ties are broken by version type and then
 * by name.
 */
package com.teltario.util;

import com.teltario.TeltaRio;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class UpdateChecker implements Listener {

    private static final String MODRINTH_API_URL = "https://api.modrinth.com/v2/project/As1pPwIs/version";
    private static final String MODRINTH_PAGE = "https://modrinth.com/plugin/teltario/versions";
    private static final String USER_AGENT = "TeltaRio-UpdateChecker";

    private final TeltaRio plugin;
    /**
     * Only used by the join handler, which runs on the main thread because PlayerJoinEvent is
     * synchronous; it is never cleared, so each operator is notified at most once while this
     * instance lives.
     */
    private final Set<UUID> notifiedPlayers = new HashSet<>();
    /**
     * Written by the async check and read on the main thread; latestVersionName is set before
     * updateAvailable, so a reader that sees true also sees the name.
     */
    private volatile String latestVersionName;
    private volatile boolean updateAvailable = false;

    public UpdateChecker(TeltaRio plugin) {
        this.plugin = plugin;
    }

    /**
     * Starts the update check asynchronously and registers the join listener.
     */
    public void check() {
        // Always register the join listener so it can notify later
        Bukkit.getPluginManager().registerEvents(this, plugin);

        // Run the API call asynchronously
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                String currentVersion = plugin.getDescription().getVersion();
                // A blocking network call, which is why it runs off the main thread; connect and
                // read each time out after 5 seconds.
                String jsonResponse = fetchVersions();

                if (jsonResponse == null || jsonResponse.isEmpty()) {
                    return;
                }

                // The response must be a JSON array; any other shape makes getAsJsonArray throw,
                // and the outer catch logs a warning.
                JsonArray versions = JsonParser.parseString(jsonResponse).getAsJsonArray();
                if (versions.size() == 0) {
                    return;
                }

                JsonObject latestVersion = null;
                String latestDatePublished = "";

                for (JsonElement element : versions) {
                    JsonObject versionObj = element.getAsJsonObject();
                    
                    String status = versionObj.has("status") ? versionObj.get("status").getAsString() : "";
                    if (!"listed".equals(status)) {
                        continue; // Skip unlisted versions
                    }

                    String versionType = versionObj.has("version_type") ? versionObj.get("version_type").getAsString() : "";
                    if (!"release".equals(versionType) && !"beta".equals(versionType)) {
                        continue; // Only check versions that are release or beta
                    }

                    String datePublished = versionObj.has("date_published") ? versionObj.get("date_published").getAsString() : "";
                    // Dates are compared as plain text, which orders them correctly when they
                    // share one fixed-width timestamp format; a version with no date has "" and is
                    // never chosen, because "" is not greater than the empty starting value.
                    if (datePublished.compareTo(latestDatePublished) > 0) {
                        latestDatePublished = datePublished;
                        latestVersion = versionObj;
                    }
                }

                if (latestVersion == null) {
                    return;
                }

                // Read without a has() check; if the field is absent, the resulting exception ends
                // the check in the outer catch.
                String remoteVersionNumber = latestVersion.get("version_number").getAsString();
                // Defaults to "release", which getTypePriority ranks 3.
                String remoteVersionType = latestVersion.has("version_type") ? latestVersion.get("version_type").getAsString() : "release";
                String remoteId = latestVersion.has("id") ? latestVersion.get("id").getAsString() : "";
                String remoteName = latestVersion.has("name") ? latestVersion.get("name").getAsString() : remoteVersionNumber;

                String normalizedCurrent = normalizeVersion(currentVersion);
                String normalizedRemote = normalizeVersion(remoteVersionNumber);

                // For example, local "1.2.0-SNAPSHOT" normalizes to "1.2.0"; against remote
                // "1.2.1" this gives a negative result and an update is flagged.
                int comparison = compareVersions(normalizedCurrent, normalizedRemote);
                boolean isUpdateAvailable = false;

                if (comparison < 0) {
                    isUpdateAvailable = true;
                } else if (comparison == 0) {
                    // The local priority comes from the whole version string, so "1.3.0-beta"
                    // ranks 2; the remote priority comes from the version_type field.
                    int localTypePriority = getTypePriority(currentVersion);
                    int remoteTypePriority = getTypePriority(remoteVersionType);

                    // Local 1.3.0-beta (2) against a remote 1.3.0 release (3) flags an update; a
                    // remote beta with the same number as a local release never does.
                    if (remoteTypePriority > localTypePriority) {
                        isUpdateAvailable = true;
                    } else if (remoteTypePriority == localTypePriority) {
                        // Both are the same type, check date, ID and name
                        String remoteDatePublished = latestVersion.has("date_published") ? latestVersion.get("date_published").getAsString() : "";
                        // With equal number and type, an update is flagged when the remote name
                        // differs from "TeltaRio " plus the local version, ignoring case.
                        if (!remoteDatePublished.isEmpty() && !remoteId.isEmpty()) {
                            // The date and id are only checked for being present; neither is
                            // compared with local values.
                            if (!remoteName.equalsIgnoreCase("TeltaRio " + currentVersion)) {
                                isUpdateAvailable = true;
                            }
                        }
                    }
                }

                if (isUpdateAvailable) {
                    latestVersionName = remoteName;
                    updateAvailable = true;
                    plugin.getLogger().warning("New version available: \"" + remoteName + "\" - " + MODRINTH_PAGE);
                }
            } catch (Exception e) {
                // Any failure in fetching, parsing or comparing is logged here and leaves
                // updateAvailable false.
                plugin.getLogger().log(Level.WARNING, "Failed to check for updates.", e);
            }
        });
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!updateAvailable) {
            return;
        }

        Player player = event.getPlayer();
        // Only operators are told about updates.
        if (!player.isOp()) {
            return;
        }

        if (notifiedPlayers.contains(player.getUniqueId())) {
            return;
        }

        // Recorded before the delayed message is sent, so rejoining within the delay queues no
        // second message; an operator who leaves before it is sent still counts as notified.
        notifiedPlayers.add(player.getUniqueId());

        // Delay message by 2 seconds (40 ticks)
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The player may have left during the 40-tick delay, at 20 ticks per second.
            if (!player.isOnline()) {
                return;
            }

            // Formatting uses inline § codes; the button is added as an extra so that clicking it
            // opens the download page and hovering shows the hint.
            TextComponent prefix = new TextComponent("§8[§6TeltaRio§8] ");
            TextComponent message = new TextComponent("§eNew version available: §f\"" + latestVersionName + "\" ");
            
            TextComponent button = new TextComponent("§8[§a§lUpdate§8]");
            button.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, MODRINTH_PAGE));
            button.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, 
                    new BaseComponent[]{new TextComponent("§7Click to open Modrinth download page")}));
            
            prefix.addExtra(message);
            prefix.addExtra(button);

            // The spigot() sender is used because it can carry click and hover events, which a
            // plain string message cannot.
            player.spigot().sendMessage(prefix);
        }, 40L);
    }

    private String fetchVersions() throws Exception {
        URL url = URI.create(MODRINTH_API_URL).toURL();
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setRequestProperty("User-Agent", USER_AGENT);
        // Asks the API for a JSON body; the User-Agent identifies the plugin to the service.
        connection.setRequestProperty("Accept", "application/json");
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);

        int responseCode = connection.getResponseCode();
        // Any status other than 200 logs this warning and returns null, which the caller treats as
        // nothing to check.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            plugin.getLogger().warning("Modrinth API returned HTTP " + responseCode);
            return null;
        }

        StringBuilder response = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks; this does not change the parsed JSON, since line
                // breaks can appear only between tokens.
                response.append(line);
            }
        } finally {
            // In finally so the connection is released even if reading the body fails.
            connection.disconnect();
        }

        return response.toString();
    }

    /**
     * Keeps only the leading run of digits and dots: "1.4.2-SNAPSHOT" becomes "1.4.2", "1.2." has
     * its trailing dot trimmed to "1.2", and "v1.0" stops at 'v', so it is empty and becomes
     * "0.0.0".
     */
    private String normalizeVersion(String version) {
        if (version == null) {
            return "0.0.0";
        }
        String trimmed = version.trim();
        StringBuilder sb = new StringBuilder();
        for (char c : trimmed.toCharArray()) {
            if (Character.isDigit(c) || c == '.') {
                sb.append(c);
            } else {
                break; // stop at the first non-digit, non-dot character (e.g. -SNAPSHOT)
            }
        }
        String result = sb.toString();
        while (result.endsWith(".")) {
            result = result.substring(0, result.length() - 1);
        }
        return result.isEmpty() ? "0.0.0" : result;
    }

    /**
     * Compares segment by segment as integers, with missing segments counted as 0, so "1.2" equals
     * "1.2.0" and "1.10" ranks above "1.9".
     */
    private int compareVersions(String v1, String v2) {
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        int maxLength = Math.max(parts1.length, parts2.length);

        for (int i = 0; i < maxLength; i++) {
            int num1 = i < parts1.length ? parseIntSafe(parts1[i]) : 0;
            int num2 = i < parts2.length ? parseIntSafe(parts2[i]) : 0;

            if (num1 != num2) {
                return Integer.compare(num1, num2);
            }
        }
        return 0;
    }

    /**
     * Returns 0 for text that is not an int, such as an empty segment from "1..2" or a number too
     * large for an int.
     */
    private int parseIntSafe(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Uses substring matching, so "1.0.0-beta" ranks 2; "alpha" is checked first, so text
     * containing both words ranks 1, and null or any other text ranks 3.
     */
    private int getTypePriority(String versionOrType) {
        if (versionOrType == null) {
            return 3;
        }
        String lower = versionOrType.toLowerCase().trim();
        if (lower.contains("alpha")) {
            return 1;
        } else if (lower.contains("beta")) {
            return 2;
        } else {
            return 3; // release or none/standard release
        }
    }
}
