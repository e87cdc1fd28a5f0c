/*
 * Wraps one ItemStack and its ItemMeta. Each setter changes the held meta and returns the builder
 * for chaining. build then writes the meta back onto the stack and returns it. Because the meta is
 * only written back in build, the stack shows none of the changes until then. Every setter does
 * nothing when the material has no meta.
 */
package com.teltario.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/**
 * Fluent item construction. Names and lore are colourised; an ItemStack passed in is copied, so
 * the original never changes.
 */
public class ItemBuilder {

    private final ItemStack item;
    /**
     * Null for materials without meta, such as air; every method checks for this.
     */
    private final ItemMeta meta;

    public ItemBuilder(Material material) {
        this(material, 1);
    }

    public ItemBuilder(Material material, int amount) {
        this.item = new ItemStack(material, amount);
        this.meta = item.getItemMeta();
    }

    public ItemBuilder(ItemStack item) {
        this.item = item.clone();
        this.meta = this.item.getItemMeta();
    }

    public ItemBuilder name(String name) {
        if (meta != null) meta.setDisplayName(ColorUtil.colorize(name));
        return this;
    }

    public ItemBuilder lore(String... lines) {
        return lore(Arrays.asList(lines));
    }

    /**
     * Replaces any existing lore entirely, whereas addLore keeps the existing lines and appends
     * one.
     */
    public ItemBuilder lore(List<String> lines) {
        if (meta != null) {
            List<String> lore = new ArrayList<>();
            for (String line : lines) {
                lore.add(ColorUtil.colorize(line));
            }
            meta.setLore(lore);
        }
        return this;
    }

    public ItemBuilder addLore(String line) {
        if (meta != null) {
            // A fresh list is built from the current lore and set back, so earlier lines are kept.
            List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
            lore.add(ColorUtil.colorize(line));
            meta.setLore(lore);
        }
        return this;
    }

    public ItemBuilder glow() {
        if (meta != null) {
            // Unbreaking at level 1 is added with the level limit ignored, and HIDE_ENCHANTS hides
            // it, so only the glint shows. If the lookup finds nothing, just the flag is added.
            Enchantment glowEnchant = Enchantment.getByKey(NamespacedKey.minecraft("unbreaking"));
            if (glowEnchant != null) meta.addEnchant(glowEnchant, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        return this;
    }

    public ItemBuilder glow(boolean glow) {
        return glow ? glow() : this;
    }

    public ItemBuilder enchant(Enchantment enchantment, int level) {
        if (meta != null) meta.addEnchant(enchantment, level, true);
        return this;
    }

    public ItemBuilder customModelData(int data) {
        if (meta != null) meta.setCustomModelData(data);
        return this;
    }

    /**
     * Sets a player head's texture from the base64 JSON form
     * {"textures":{"SKIN":{"url":"..."}}}; anything unreadable leaves the head as it is.
     */
    public ItemBuilder skullBase64(String base64) {
        // Meta that is not a skull, a null string or an empty string leaves the builder unchanged.
        if (!(meta instanceof SkullMeta skullMeta) || base64 == null || base64.isEmpty()) return this;
        try {
            String json = new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
            JsonObject textures = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("textures");
            String url = textures.getAsJsonObject("SKIN").get("url").getAsString();

            // The profile id comes from the texture string's bytes, so the same string always
            // gives the same id.
            PlayerProfile profile = Bukkit.createPlayerProfile(UUID.nameUUIDFromBytes(base64.getBytes(StandardCharsets.UTF_8)));
            PlayerTextures playerTextures = profile.getTextures();
            // A malformed URL throws here and is caught below, as are decoding and JSON errors;
            // the head then keeps its earlier meta.
            playerTextures.setSkin(new URL(url));
            profile.setTextures(playerTextures);
            skullMeta.setOwnerProfile(profile);
        } catch (Exception ignored) {
        }
        return this;
    }

    public ItemStack build() {
        // Without this step, none of the name, lore or enchant changes would reach the returned
        // stack.
        if (meta != null) item.setItemMeta(meta);
        return item;
    }
}
