// Part of the server stand-in (stubs/): not the real Spigot API.
package org.bukkit;

/** The materials the plug-in names, plus a few for tests. */
public enum Material {
    /**
     * Only these constants exist here, so valueOf on any other material name throws
     * IllegalArgumentException, while the game's enum holds every material.
     */
    AIR(true),
    AMETHYST_SHARD(false),
    ARMOR_STAND(false),
    ARROW(false),
    BARREL(true),
    BARRIER(true),
    BLACK_SHULKER_BOX(true),
    BLACK_STAINED_GLASS_PANE(true),
    BLACK_WOOL(true),
    BLAZE_POWDER(false),
    BLAZE_ROD(false),
    BLUE_SHULKER_BOX(true),
    BLUE_STAINED_GLASS_PANE(true),
    BLUE_WOOL(true),
    BROWN_SHULKER_BOX(true),
    CAVE_AIR(true),
    CHEST(true),
    CLOCK(false),
    CYAN_SHULKER_BOX(true),
    CYAN_STAINED_GLASS_PANE(true),
    CYAN_WOOL(true),
    DIAMOND(false),
    DIAMOND_SWORD(false),
    DIRT(true),
    EMERALD(false),
    ENCHANTED_BOOK(false),
    ENDER_CHEST(true),
    ENDER_EYE(false),
    END_ROD(true),
    EXPERIENCE_BOTTLE(false),
    FIREWORK_ROCKET(false),
    FIRE_CHARGE(false),
    GLOWSTONE_DUST(false),
    GOLD_BLOCK(true),
    GOLD_INGOT(false),
    GRAY_SHULKER_BOX(true),
    GRAY_STAINED_GLASS_PANE(true),
    GRAY_WOOL(true),
    GREEN_SHULKER_BOX(true),
    GREEN_WOOL(true),
    HOPPER(true),
    LIGHT_BLUE_SHULKER_BOX(true),
    LIGHT_BLUE_STAINED_GLASS_PANE(true),
    LIGHT_BLUE_WOOL(true),
    LIGHT_GRAY_SHULKER_BOX(true),
    LIGHT_GRAY_STAINED_GLASS_PANE(true),
    LIGHT_GRAY_WOOL(true),
    LIME_DYE(false),
    LIME_SHULKER_BOX(true),
    LIME_STAINED_GLASS_PANE(true),
    LIME_WOOL(true),
    MAGENTA_SHULKER_BOX(true),
    MAGENTA_STAINED_GLASS_PANE(true),
    MAGENTA_WOOL(true),
    NAME_TAG(false),
    NETHER_STAR(false),
    OAK_SIGN(true),
    ORANGE_SHULKER_BOX(true),
    ORANGE_STAINED_GLASS_PANE(true),
    ORANGE_WOOL(true),
    PAPER(false),
    PINK_SHULKER_BOX(true),
    PINK_STAINED_GLASS_PANE(true),
    PINK_WOOL(true),
    PLAYER_HEAD(true),
    PURPLE_SHULKER_BOX(true),
    PURPLE_STAINED_GLASS_PANE(true),
    PURPLE_WOOL(true),
    RECOVERY_COMPASS(false),
    RED_DYE(false),
    RED_SHULKER_BOX(true),
    RED_STAINED_GLASS_PANE(true),
    RED_WOOL(true),
    REPEATER(true),
    SHULKER_BOX(true),
    STONE(true),
    TRAPPED_CHEST(true),
    TRIPWIRE_HOOK(true),
    VOID_AIR(true),
    WHITE_SHULKER_BOX(true),
    WHITE_STAINED_GLASS_PANE(true),
    WHITE_WOOL(true),
    YELLOW_SHULKER_BOX(true),
    YELLOW_STAINED_GLASS_PANE(true),
    YELLOW_WOOL(true);

    private final boolean block;

    Material(boolean block) {
        this.block = block;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }
}
