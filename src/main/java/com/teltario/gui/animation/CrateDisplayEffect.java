package com.teltario.gui.animation;

/**
 * Crate goruntuleme efekti tipleri
 */
public enum CrateDisplayEffect {
    NONE,
    HALO,
    MAGIC_SWIRL,
    FLAME_PULSE,
    SPARKLE,
    VOID_SPIRAL,
    AURORA
}
