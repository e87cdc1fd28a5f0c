/*
 * Checks ColorUtil's conversion of '&' colour codes and &#rrggbb hex colours to section-sign form,
 * and its removal of both forms.
 */
package com.teltario.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ColorUtilTest {

    @Test
    void colorizeTurnsCodesAndHexIntoSectionSigns() {
        // Codes are read without regard to case, so &R becomes §r.
        assertEquals("§a§lBox §rx", ColorUtil.colorize("&a&lBox &Rx"));
        // &#00ffcc becomes §x followed by each of the six hex digits with its own section sign.
        assertEquals("§x§0§0§f§f§c§c§lCrates", ColorUtil.colorize("&#00ffcc&lCrates"));
        // '&' before anything that is no code stays as written.
        assertEquals("Tom & Jerry &z", ColorUtil.colorize("Tom & Jerry &z"));
    }

    @Test
    void stripColorRemovesBothFormsAndHex() {
        // stripColor removes codes in '&' form and in section-sign form from the same text.
        assertEquals("Legendary Box", ColorUtil.stripColor("&6Legendary §lBox"));
        assertEquals("Crates", ColorUtil.stripColor(ColorUtil.colorize("&#00ffcc&lCrates")));
        // A raw &#rrggbb that was never colourised is removed as well.
        assertEquals("Keys", ColorUtil.stripColor("&#ffcc00Keys"));
    }
}
