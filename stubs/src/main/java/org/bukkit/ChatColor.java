// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    /**
     * Only three of Bukkit's constants exist here; the real enum has sixteen colours and six
     * formats.
     */
    GREEN('a'), DARK_GRAY('8'), BOLD('l');

    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern STRIP_COLOR_PATTERN = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-ORX]");

    private final String toString;

    ChatColor(char code) {
        this.toString = new String(new char[] {COLOR_CHAR, code});
    }

    @Override
    public String toString() {
        return toString;
    }

    public static String stripColor(String input) {
        return input == null ? null : STRIP_COLOR_PATTERN.matcher(input).replaceAll("");
    }
}
