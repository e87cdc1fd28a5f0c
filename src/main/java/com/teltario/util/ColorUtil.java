package com.teltario.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns '&' colour codes into the section-sign codes the client shows, and strips them again.
 */
public class ColorUtil {

    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");
    private static final Pattern CODE = Pattern.compile("&([0-9a-fk-orA-FK-OR])");
    private static final Pattern STRIP = Pattern.compile("[&§]#[0-9a-fA-F]{6}|§x(§[0-9a-fA-F]){6}|[&§][0-9a-fk-orA-FK-OR]");

    /**
     * "&a" becomes "§a", and "&#rrggbb" becomes "§x§r§r§g§g§b§b".
     */
    public static String colorize(String text) {
        if (text == null) return null;
        Matcher matcher = HEX.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            StringBuilder hex = new StringBuilder("§x");
            for (char c : matcher.group(1).toCharArray()) {
                hex.append('§').append(c);
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(hex.toString()));
        }
        matcher.appendTail(sb);
        return CODE.matcher(sb.toString()).replaceAll(m -> "§" + m.group(1).toLowerCase());
    }

    /**
     * Removes '&' and '§' codes, hex forms included.
     */
    public static String stripColor(String text) {
        if (text == null) return null;
        return STRIP.matcher(text).replaceAll("");
    }
}
