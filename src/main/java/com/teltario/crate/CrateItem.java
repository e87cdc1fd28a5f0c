package com.teltario.crate;

import org.bukkit.inventory.ItemStack;

/**
 * One reward of a crate: the item handed out and its chance, in percent.
 */
public class CrateItem {

    private final ItemStack itemStack;
    private double chance;

    public CrateItem(ItemStack itemStack, double chance) {
        this.itemStack = itemStack;
        this.chance = chance;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public double getChance() {
        return chance;
    }

    public void setChance(double chance) {
        this.chance = chance;
    }
}
