// Stand-in for Minecraft's client, which can't be had here.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

/** The one client: its player, level, open screen and font; the GUI is 480 x 270. */
public class Minecraft {

    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    private final Window window = new Window(480, 270);

    public static Minecraft getInstance() { return INSTANCE; }

    public Window getWindow() { return window; }

    /** Opens a screen (initialised at the GUI size, which posts ScreenEvent.Init.Post); null closes. */
    public void setScreen(Screen newScreen) {
        if (screen != null && screen != newScreen) screen.removed();
        screen = newScreen;
        if (newScreen != null) newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
}
