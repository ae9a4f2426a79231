// Stand-in for the game's mouse, keyboard and frame loop, which can't be had here.
package host;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

/**
 * The screen input of the runner: mouse, keys and frames, all for Minecraft.getInstance().screen.
 * Each input method returns false and prints "no screen" when none is open. A texture missing from
 * the class path is printed once as a failure ("FAILED: missing texture ID"). As a pointer moves
 * before it clicks, a press or a scroll first renders a frame at its position (so hover states
 * are current).
 */
public final class ClientInput {

    private static int mouseX = -1;
    private static int mouseY = -1;
    private static boolean shift;
    private static List<GuiGraphics.Drawn> lastFrame = List.of();
    private static final Set<String> reportedTextures = new HashSet<>();

    private ClientInput() {}

    /** The open screen's class name (or "none"), then what its last frame drew, one a line. */
    public static String screen() {
        Screen s = Minecraft.getInstance().screen;
        if (s == null) return "none";
        StringBuilder sb = new StringBuilder(s.getClass().getSimpleName());
        for (GuiGraphics.Drawn d : lastFrame) sb.append('\n').append(d);
        return sb.toString();
    }

    /** Press and release at x,y (0 left, 1 right). */
    public static boolean click(int x, int y, int button) {
        if (!press(x, y, button)) return false;
        Screen s = Minecraft.getInstance().screen;
        if (s != null) s.mouseReleased(x, y, button);
        return true;
    }

    public static boolean press(int x, int y, int button) {
        Screen s = open();
        if (s == null) return false;
        move(x, y);
        render(s);
        s.mouseClicked(x, y, button);
        return true;
    }

    /** The pointer moves to x,y with the button held. */
    public static boolean drag(int x, int y, int button) {
        Screen s = open();
        if (s == null) return false;
        double dx = x - mouseX;
        double dy = y - mouseY;
        move(x, y);
        s.mouseDragged(x, y, button, dx, dy);
        return true;
    }

    public static boolean release(int x, int y, int button) {
        Screen s = open();
        if (s == null) return false;
        move(x, y);
        s.mouseReleased(x, y, button);
        return true;
    }

    /** The wheel at x,y: a positive delta is up. */
    public static boolean scroll(int x, int y, double delta) {
        Screen s = open();
        if (s == null) return false;
        move(x, y);
        render(s);
        s.mouseScrolled(x, y, 0, delta);
        return true;
    }

    /** Each character goes to the open screen as charTyped. */
    public static boolean type(String text) {
        if (open() == null) return false;
        for (char c : text.toCharArray()) {
            Screen s = Minecraft.getInstance().screen;
            if (s != null) s.charTyped(c, modifiers());
        }
        return true;
    }

    /** A key press (GLFW key code, e.g. 256 Escape, 259 Backspace). */
    public static boolean key(int code) {
        Screen s = open();
        if (s == null) return false;
        s.keyPressed(code, 0, modifiers());
        return true;
    }

    /** The pointer moves to x,y (no button held). */
    public static void move(int x, int y) {
        mouseX = x;
        mouseY = y;
    }

    public static void shift(boolean down) { shift = down; }

    public static boolean shiftDown() { return shift; }

    /** Opens the inventory screen of the client's player. */
    public static boolean openInventory() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            Host.print("no client player");
            return false;
        }
        mc.setScreen(new InventoryScreen(mc.player));
        return true;
    }

    /** A tick of the open screen, then a render at the last mouse position. */
    public static void frame() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) mc.screen.tick();
        if (mc.screen != null) render(mc.screen);
        else lastFrame = List.of();
    }

    /** What the last frame drew. */
    public static List<GuiGraphics.Drawn> lastFrame() { return lastFrame; }

    /** The centre of the first text (or widget message) of the last frame containing the text, or null. */
    public static int[] find(String text) {
        for (GuiGraphics.Drawn d : lastFrame) {
            if ((d.kind().equals("text") || d.kind().equals("widget")) && d.text().contains(text)) {
                return new int[] {d.x() + d.w() / 2, d.y() + d.h() / 2};
            }
        }
        return null;
    }

    /** Back to the start: pointer away, Shift up, no frame. */
    public static void reset() {
        move(-1, -1);
        shift = false;
        lastFrame = List.of();
    }

    private static void render(Screen s) {
        GuiGraphics g = new GuiGraphics();
        s.render(g, mouseX, mouseY, 0f);
        lastFrame = new ArrayList<>(g.drawn());
        for (GuiGraphics.Drawn d : lastFrame) {
            if (d.kind().equals("missing texture") && reportedTextures.add(d.text())) {
                Host.print("FAILED: missing texture " + d.text());
            }
        }
    }

    private static int modifiers() { return shift ? 1 : 0; }

    private static Screen open() {
        Screen s = Minecraft.getInstance().screen;
        if (s == null) Host.print("no screen");
        return s;
    }
}
