// Stand-in for Minecraft's text components, which can't be had here.
package net.minecraft.network.chat;

public interface Component {

    /** The plain text, translations filled in. */
    String getString();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    static MutableComponent empty() { return literal(""); }
}
