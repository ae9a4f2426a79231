// Stand-in for Minecraft's GuiGraphics, which can't be had here.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Draws no pixels: keeps what a frame drew (text, items, tooltips, widgets, textures) at its
 * screen position after the pose's transforms. Fills are not kept; what lies outside the current
 * scissor is dropped.
 */
public class GuiGraphics {

    /**
     * One thing drawn. kind: text, item, tooltip, widget, texture or missing texture. text: the
     * string (formatting codes taken out), the item id, the tooltip lines (one a line), the widget
     * message or the texture id. info: the item count ("x3") or the widget's class name, else "".
     * color: the text colour (ARGB), else 0.
     */
    public record Drawn(String kind, String text, String info, int x, int y, int w, int h, int color) {
        @Override
        public String toString() {
            String at = " at " + x + "," + y;
            return switch (kind) {
                case "text" -> "text \"" + text + "\"" + at + String.format(" #%06X", color & 0xFFFFFF);
                case "item" -> "item " + text + " " + info + at;
                case "tooltip" -> "tooltip [" + String.join(", ", text.split("\n")) + "]" + at;
                case "widget" -> "widget " + info + " \"" + text + "\"" + at + " size " + w + " x " + h;
                default -> kind + " " + text + at + " size " + w + " x " + h;
            };
        }
    }

    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public PoseStack pose() { return pose; }

    /** What this frame drew, in order. */
    public List<Drawn> drawn() { return drawn; }

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        String plain = text.replaceAll("§.?", "");
        if (plain.isEmpty()) return;
        add(new Drawn("text", plain, "", pose.x(x), pose.y(y), pose.width(font.width(plain)),
                pose.height(font.lineHeight), color));
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    /** A 16 x 16 item icon; an empty stack draws nothing. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        add(new Drawn("item", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), "x" + stack.getCount(),
                pose.x(x), pose.y(y), pose.width(16), pose.height(16), 0));
    }

    /** The stack's tooltip lines at the mouse. */
    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        Minecraft mc = Minecraft.getInstance();
        Item.TooltipContext context = mc.level != null ? Item.TooltipContext.of(mc.level) : Item.TooltipContext.EMPTY;
        List<String> lines = new ArrayList<>();
        for (Component line : stack.getTooltipLines(context, mc.player, TooltipFlag.Default.NORMAL)) {
            lines.add(line.getString().replaceAll("§.?", ""));
        }
        int w = 0;
        for (String line : lines) w = Math.max(w, font.width(line));
        add(new Drawn("tooltip", String.join("\n", lines), "", pose.x(x), pose.y(y), pose.width(w),
                pose.height(lines.size() * 10), 0));
    }

    /** A w x h part of a texture; one that is not a resource on the class path is kept as a missing texture. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texWidth, int texHeight) {
        String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        boolean found = GuiGraphics.class.getClassLoader().getResource(path) != null;
        add(new Drawn(found ? "texture" : "missing texture", texture.toString(), "", pose.x(x), pose.y(y),
                pose.width(w), pose.height(h), 0));
    }

    /** Clips what follows to the rectangle (within any clip already in force). */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] outer = scissors.peek();
        scissors.push(outer == null ? new int[] {x1, y1, x2, y2} : new int[] {
                Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])});
    }

    public void disableScissor() { scissors.pop(); }

    /** Called by a widget's render: the widget with its message and bounds. */
    public void recordWidget(String type, Component message, int x, int y, int w, int h) {
        add(new Drawn("widget", message.getString().replaceAll("§.?", ""), type, pose.x(x), pose.y(y),
                pose.width(w), pose.height(h), 0));
    }

    private void add(Drawn d) {
        int[] clip = scissors.peek();
        if (clip != null && (d.x() < clip[0] || d.y() < clip[1] || d.x() >= clip[2] || d.y() >= clip[3])) return;
        drawn.add(d);
    }
}
