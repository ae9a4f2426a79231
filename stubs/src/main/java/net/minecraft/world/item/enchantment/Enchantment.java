// Stand-in for Minecraft's Enchantment, which can't be had here.
package net.minecraft.world.item.enchantment;

public record Enchantment(int getMaxLevel) {}
