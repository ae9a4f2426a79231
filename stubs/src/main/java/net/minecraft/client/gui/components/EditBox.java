// Stand-in for Minecraft's EditBox, which can't be had here.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A one-line text box: typed characters go at the end, Backspace (259) takes the last one off.
 * A new value must pass the filter and is cut to the max length; the responder hears each change.
 * It draws its value, or its hint when empty.
 */
public class EditBox extends AbstractWidget {

    private final Font font;
    private String value = "";
    private Component hint;
    private int maxLength = 32;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;
    private boolean editable = true;
    private boolean bordered = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) setValue(value.substring(0, length));
    }

    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setHint(Component hint) { this.hint = hint; }

    public void setEditable(boolean editable) { this.editable = editable; }

    public void setBordered(boolean bordered) { this.bordered = bordered; }

    public void setVisible(boolean visible) { this.visible = visible; }

    private boolean takesInput() { return visible && editable && isFocused(); }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!takesInput()) return false;
        // Characters go at the end, not at a cursor as in Minecraft, and a rejected character
        // still returns true here.
        if (c >= ' ' && c != 127 && c != '§' && value.length() < maxLength) setValue(value + c);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Backspace is handled; Minecraft's EditBox also handles Delete, arrows, Home, End
        // and clipboard keys.
        if (!takesInput() || keyCode != 259) return false;
        if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
        return true;
    }

    /**
     * No border, background or cursor is drawn, unlike Minecraft's EditBox.
     */
    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int tx = bordered ? getX() + 4 : getX();
        int ty = bordered ? getY() + (height - 8) / 2 : getY();
        if (!value.isEmpty()) g.drawString(font, value, tx, ty, editable ? 0xFFE0E0E0 : 0xFF707070, true);
        else if (hint != null) g.drawString(font, hint, tx, ty, 0xFF808080, false);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}
}
