// Stand-in for Minecraft's NarrationElementOutput, which can't be had here.
package net.minecraft.client.gui.narration;

/** Where a widget's narration goes; nothing is narrated here. */
public interface NarrationElementOutput {}
