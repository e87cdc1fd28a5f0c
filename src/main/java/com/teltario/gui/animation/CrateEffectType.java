/*
 * Lists the five crate effect choices. Each constant has a Turkish and an English name, a menu
 * icon material, and a Turkish and an English description using & colour codes. The getters pick
 * the Turkish text only when lang equals "tr" ignoring case, and English otherwise.
 */
package com.teltario.gui.animation;

import org.bukkit.Material;

/**
 * Kasa efekt tipleri.
 */
public enum CrateEffectType {

    /**
     * NONE uses a barrier icon and is labelled as disabled in both languages.
     */
    NONE(
            "Kapali", "Disabled",
            Material.BARRIER,
            "&7Efekt yok", "&7No effect"
    ),

    FIREWORK(
            "Havai Fisek", "Firework",
            Material.FIREWORK_ROCKET,
            "&7Kasanin ustunde havai fisek patlar", "&7Firework bursts above the crate"
    ),

    SPIRAL(
            "Spiral Parcaciklar", "Spiral Particles",
            Material.BLAZE_POWDER,
            "&7Kasanin etrafinda donen parcacik spirali", "&7Spinning particle spiral around the crate"
    ),

    FLAME_RING(
            "Alev Halkasi", "Flame Ring",
            Material.BLAZE_ROD,
            "&7Kasanin etrafinda alev halkasi efekti", "&7Flame ring effect around the crate"
    ),

    ENCHANT(
            "Buyu Parcaciklari", "Enchant Particles",
            Material.ENCHANTED_BOOK,
            "&7Enchant table tarzi parcaciklar", "&7Enchant table style particles"
    );

    private final String displayNameTr;
    private final String displayNameEn;
    private final Material icon;
    private final String descriptionTr;
    private final String descriptionEn;

    /**
     * Fields are assigned in parameter order: Turkish name, English name, icon, Turkish
     * description, English description.
     */
    CrateEffectType(String nameTr, String nameEn, Material icon, String descTr, String descEn) {
        this.displayNameTr = nameTr;
        this.displayNameEn = nameEn;
        this.icon = icon;
        this.descriptionTr = descTr;
        this.descriptionEn = descEn;
    }

    /**
     * A null or unknown lang falls back to the English name, because the call is made on the "tr"
     * literal.
     */
    public String getDisplayName(String lang) {
        return "tr".equalsIgnoreCase(lang) ? displayNameTr : displayNameEn;
    }

    public Material getIcon() { return icon; }

    /**
     * The Turkish and English descriptions follow the same rule.
     */
    public String getDescription(String lang) {
        return "tr".equalsIgnoreCase(lang) ? descriptionTr : descriptionEn;
    }
}
