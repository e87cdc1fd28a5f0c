// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit;

/** 1.20.4 names (WITCH, FIREWORK, ENCHANT belong to later versions). */
public enum Particle {
    END_ROD, ENCHANTMENT_TABLE, FIREWORKS_SPARK, FLAME, PORTAL, SPELL_MOB, SPELL_WITCH
}
