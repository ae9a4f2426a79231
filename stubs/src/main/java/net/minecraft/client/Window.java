// Stand-in for Minecraft's game window, which can't be had here.
package net.minecraft.client;

/** Only the GUI-scaled size. */
public class Window {

    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getGuiScaledWidth() { return width; }

    public int getGuiScaledHeight() { return height; }
}
