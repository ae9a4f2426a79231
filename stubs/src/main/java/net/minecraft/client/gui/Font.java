// Stand-in for Minecraft's font, which can't be had here.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Every character is 6 pixels wide; a formatting code ({@code §} and the next character) takes none. */
public class Font {

    public final int lineHeight = 9;

    public int width(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') i++;
            else w += 6;
        }
        return w;
    }

    public int width(Component text) { return width(text.getString()); }

    /** The longest start of the text that is at most maxWidth pixels wide. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int w = 0;
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) == '§') {
                i += 2;
                continue;
            }
            if (w + 6 > maxWidth) break;
            w += 6;
            i++;
        }
        return text.substring(0, Math.min(i, text.length()));
    }
}
