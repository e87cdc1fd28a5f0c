/*
 * Replaces Latin letters of either case, and the Turkish letters ç ş ğ ü ö ı İ, with small-caps
 * Unicode lookalikes while leaving Bukkit formatting codes intact. toCustomFont walks the string
 * once. It remembers whether the previous character was '&' or '§', so a following color or style
 * code is copied unchanged instead of being converted.
 */
package com.teltario.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Utilities for formatting custom small-caps fonts in texts, while bypassing color codes.
 */
public class FontUtil {

    /**
     * Both cases of a letter map to the same glyph, so output loses case; characters not in the
     * map are copied as they are.
     */
    private static final Map<Character, Character> SMALL_CAPS = new HashMap<>();

    static {
        // Latin letters (both cases)
        SMALL_CAPS.put('a', 'ᴀ');
        SMALL_CAPS.put('A', 'ᴀ');
        SMALL_CAPS.put('b', 'ʙ');
        SMALL_CAPS.put('B', 'ʙ');
        SMALL_CAPS.put('c', 'ᴄ');
        SMALL_CAPS.put('C', 'ᴄ');
        SMALL_CAPS.put('d', 'ᴅ');
        SMALL_CAPS.put('D', 'ᴅ');
        SMALL_CAPS.put('e', 'ᴇ');
        SMALL_CAPS.put('E', 'ᴇ');
        SMALL_CAPS.put('f', 'ғ');
        SMALL_CAPS.put('F', 'ғ');
        SMALL_CAPS.put('g', 'ɢ');
        SMALL_CAPS.put('G', 'ɢ');
        SMALL_CAPS.put('h', 'ʜ');
        SMALL_CAPS.put('H', 'ʜ');
        SMALL_CAPS.put('i', 'ɪ');
        SMALL_CAPS.put('I', 'ɪ');
        SMALL_CAPS.put('j', 'ᴊ');
        SMALL_CAPS.put('J', 'ᴊ');
        SMALL_CAPS.put('k', 'ᴋ');
        SMALL_CAPS.put('K', 'ᴋ');
        SMALL_CAPS.put('l', 'ʟ');
        SMALL_CAPS.put('L', 'ʟ');
        SMALL_CAPS.put('m', 'ᴍ');
        SMALL_CAPS.put('M', 'ᴍ');
        SMALL_CAPS.put('n', 'ɴ');
        SMALL_CAPS.put('N', 'ɴ');
        SMALL_CAPS.put('o', 'ᴏ');
        SMALL_CAPS.put('O', 'ᴏ');
        SMALL_CAPS.put('p', 'ᴘ');
        SMALL_CAPS.put('P', 'ᴘ');
        SMALL_CAPS.put('q', 'ǫ');
        SMALL_CAPS.put('Q', 'ǫ');
        SMALL_CAPS.put('r', 'ʀ');
        SMALL_CAPS.put('R', 'ʀ');
        SMALL_CAPS.put('s', 'ꜱ');
        SMALL_CAPS.put('S', 'ꜱ');
        SMALL_CAPS.put('t', 'ᴛ');
        SMALL_CAPS.put('T', 'ᴛ');
        SMALL_CAPS.put('u', 'ᴜ');
        SMALL_CAPS.put('U', 'ᴜ');
        SMALL_CAPS.put('v', 'ᴠ');
        SMALL_CAPS.put('V', 'ᴠ');
        SMALL_CAPS.put('w', 'ᴡ');
        SMALL_CAPS.put('W', 'ᴡ');
        // x has no small-caps glyph here, so both cases become a plain lowercase x.
        SMALL_CAPS.put('x', 'x');
        SMALL_CAPS.put('X', 'x');
        SMALL_CAPS.put('y', 'ʏ');
        SMALL_CAPS.put('Y', 'ʏ');
        SMALL_CAPS.put('z', 'ᴢ');
        SMALL_CAPS.put('Z', 'ᴢ');

        // Turkish Characters
        SMALL_CAPS.put('ç', 'ᴄ');
        SMALL_CAPS.put('Ç', 'ᴄ');
        SMALL_CAPS.put('ş', 'ꜱ');
        SMALL_CAPS.put('Ş', 'ꜱ');
        SMALL_CAPS.put('ğ', 'ɢ');
        SMALL_CAPS.put('Ğ', 'ɢ');
        SMALL_CAPS.put('ü', 'ᴜ');
        SMALL_CAPS.put('Ü', 'ᴜ');
        SMALL_CAPS.put('ö', 'ᴏ');
        SMALL_CAPS.put('Ö', 'ᴏ');
        SMALL_CAPS.put('ı', 'ɪ');
        SMALL_CAPS.put('İ', 'ɪ');
    }

    /**
     * Converts the mapped letters in a string into small-caps unicode characters,
     * while preserving formatting color codes (like &a, &l, etc.) untouched.
     *
     * @param text The input string to transform.
     * @return The transformed string with unicode characters and preserved codes.
     */
    public static String toCustomFont(String text) {
        if (text == null) return null;
        StringBuilder result = new StringBuilder();
        // Set by a prefix character and consumed by exactly the next character.
        boolean escapeNext = false;

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            // The prefix itself is always copied; in "&&a" the second '&' keeps the flag set, so
            // 'a' is still treated as a code.
            if (c == '&' || c == '§') {
                escapeNext = true;
                result.append(c);
                continue;
            }

            if (escapeNext) {
                // Lower-casing lets uppercase codes such as &A or &L match too.
                char lower = Character.toLowerCase(c);
                // Bukkit color codes: 0-9, a-f, k-o, r
                if ((lower >= '0' && lower <= '9') ||
                    (lower >= 'a' && lower <= 'f') ||
                    (lower >= 'k' && lower <= 'o') ||
                    lower == 'r') {
                    // For "&aHi", "&a" is copied as is, then H and i are replaced by their
                    // small-caps glyphs.
                    result.append(c);
                    escapeNext = false;
                    continue;
                } else {
                    // Not a valid code: the flag is cleared and the character falls through to
                    // conversion, so "&z" becomes '&' followed by the small-caps z.
                    escapeNext = false;
                }
            }

            if (SMALL_CAPS.containsKey(c)) {
                result.append(SMALL_CAPS.get(c));
            } else {
                result.append(c);
            }
        }

        return result.toString();
    }
}
