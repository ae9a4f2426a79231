// Stand-in for Minecraft's ChatFormatting, which can't be had here.
package net.minecraft;

/** Text colours; the host prints text without them. */
public enum ChatFormatting {
    GREEN('a'), WHITE('f');

    private final char code;

    ChatFormatting(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
