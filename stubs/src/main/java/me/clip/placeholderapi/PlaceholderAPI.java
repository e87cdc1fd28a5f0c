// Part of the server stand-in (stubs/): not the real PlaceholderAPI.
package me.clip.placeholderapi;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** Replaces %identifier_params% through the registered expansions; unknown or unanswered ones stay. */
public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("[%]([^%]+)[%]");
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    private PlaceholderAPI() {
    }

    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String inner = matcher.group(1);
            int underscore = inner.indexOf('_');
            String replacement = null;
            if (underscore > 0) {
                PlaceholderExpansion expansion = EXPANSIONS.get(inner.substring(0, underscore).toLowerCase(Locale.ROOT));
                if (expansion != null) {
                    replacement = expansion.onRequest(player, inner.substring(underscore + 1));
                }
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement != null ? replacement : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    public static String setPlaceholders(Player player, String text) {
        return setPlaceholders((OfflinePlayer) player, text);
    }

    /** Registers an expansion under its identifier, replacing an earlier one with that identifier. */
    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        EXPANSIONS.put(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
        // This stub always returns true, while PlaceholderAPI's own registration can refuse an
        // expansion and then returns false.
        return true;
    }
}
