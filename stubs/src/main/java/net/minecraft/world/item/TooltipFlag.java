// Stand-in for Minecraft's TooltipFlag, which can't be had here.
package net.minecraft.world.item;

public interface TooltipFlag {
    enum Default implements TooltipFlag { NORMAL }
}
