// Stand-in for Minecraft's CycleButton, which can't be had here.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** A button showing "name: value"; a click moves to the next value and calls the listener. */
public class CycleButton<T> extends AbstractWidget {

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    private final Component name;
    private final List<T> values;
    private final Function<T, Component> toText;
    private final OnValueChange<T> onChange;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component name, List<T> values, T value,
                        Function<T, Component> toText, OnValueChange<T> onChange) {
        super(x, y, width, height, Component.empty());
        this.name = name;
        this.values = values;
        this.toText = toText;
        this.onChange = onChange;
        setValue(value);
    }

    public static <T> Builder<T> builder(Function<T, Component> toText) { return new Builder<>(toText); }

    public T getValue() { return value; }

    private void setValue(T value) {
        this.value = value;
        setMessage(Component.empty().append(name).append(": ").append(toText.apply(value)));
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Always steps forward, wrapping at the end; Minecraft's CycleButton steps back while
        // Shift is held and also cycles on mouse scroll.
        setValue(values.get((values.indexOf(value) + 1) % values.size()));
        onChange.onValueChange(this, value);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }

    public static final class Builder<T> {
        private final Function<T, Component> toText;
        private List<T> values = List.of();
        private T initial;

        Builder(Function<T, Component> toText) { this.toText = toText; }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values = List.of(values);
            return this;
        }

        public Builder<T> withInitialValue(T value) {
            this.initial = value;
            return this;
        }

        /** The first value is the initial one unless another was given. */
        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onChange) {
            // With no values this fails in List.get, where Minecraft throws an
            // IllegalStateException naming the missing values.
            return new CycleButton<>(x, y, width, height, name, values,
                    initial != null ? initial : values.get(0), toText, onChange);
        }
    }
}
