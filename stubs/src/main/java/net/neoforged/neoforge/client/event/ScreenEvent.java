// Stand-in for NeoForge's ScreenEvent, which can't be had here.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;

/** Screen events on NeoForge.EVENT_BUS; only Init.Post (after a screen's init) is posted. */
public abstract class ScreenEvent extends Event {

    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public abstract static class Init extends ScreenEvent {

        protected Init(Screen screen) { super(screen); }

        /** Adds a widget to the screen: it takes input and is drawn. */
        public void addListener(GuiEventListener listener) { getScreen().addEventWidget(listener); }

        public static class Post extends Init {
            public Post(Screen screen) { super(screen); }
        }
    }
}
