/*
 * Lists the five crate opening animations. Each constant has a Turkish and an English display
 * name, a menu icon material, and a Turkish and an English description written with & colour
 * codes. getDisplayName and getDescription return the Turkish text only when lang equals "tr"
 * ignoring case. They return English for any other value, including null. AnimationManager
 * switches on these constants to pick the animation class.
 */
package com.teltario.gui.animation;

import org.bukkit.Material;

/**
 * Crate opening animation types
 */
public enum AnimationType {

    SLOT_SLIDE("Slot Kaydirma", "Slot Slide",
            Material.HOPPER, "&7Soldan saga kaydirma animasyonu",
            "&7Left to right slide animation"),
    CSGO("CSGO Tarzi", "CSGO Style",
            Material.GOLD_INGOT, "&7CSGO tarzi premium kaydirma",
            "&7CSGO style premium slide"),
    METEOR("Meteor Yagmuru", "Meteor Rain",
            Material.FIRE_CHARGE, "&7Yukaridan asagi dusen itemler",
            "&7Items falling from above"),
    FIREWORK_BURST("Havai Fisek", "Firework Burst",
            Material.FIREWORK_ROCKET, "&7Merkezden disa patlama efekti",
            "&7Center to outward burst effect"),
    /**
     * The names end in per-letter &#rrggbb colour codes rather than the single & codes used
     * elsewhere.
     */
    FLOAT_SPIN("Yuzen Spin &#9b59b6N&#8e44adE&#884ea0W&#7d3c98!", "Floating Spin &#9b59b6N&#8e44adE&#884ea0W&#7d3c98!",
            Material.ARMOR_STAND, "&7Kasa acilir ve esyalar ustte doner",
            "&7Crate opens and items spin above");

    private final String displayNameTr;
    private final String displayNameEn;
    private final Material icon;
    private final String descriptionTr;
    private final String descriptionEn;

    AnimationType(String displayNameTr, String displayNameEn, Material icon,
                  String descriptionTr, String descriptionEn) {
        this.displayNameTr = displayNameTr;
        this.displayNameEn = displayNameEn;
        this.icon = icon;
        this.descriptionTr = descriptionTr;
        this.descriptionEn = descriptionEn;
    }

    public String getDisplayName(String lang) {
        // equalsIgnoreCase on the literal means a null lang safely yields the English name.
        return "tr".equalsIgnoreCase(lang) ? displayNameTr : displayNameEn;
    }

    public Material getIcon() {
        return icon;
    }

    public String getDescription(String lang) {
        return "tr".equalsIgnoreCase(lang) ? descriptionTr : descriptionEn;
    }
}
