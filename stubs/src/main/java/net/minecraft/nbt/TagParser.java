// Stand-in for Minecraft's NBT tags, which can't be had here.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.regex.Pattern;

/** Reads SNBT text, as written by the tags' {@code toString()}. */
public final class TagParser {
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);

    private final String s;
    private int pos;

    private TagParser(String s) {
        this.s = s;
    }

    /** Parses a compound; throws on bad SNBT or anything after the closing brace. */
    public static CompoundTag parseTag(String snbt) throws CommandSyntaxException {
        TagParser p = new TagParser(snbt);
        CompoundTag tag = p.readCompound();
        p.skip();
        if (p.pos < snbt.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    /** True when the text can be written without quotes (as a key). */
    static boolean isBare(String text) {
        if (text.isEmpty()) return false;
        for (int i = 0; i < text.length(); i++) if (!bareChar(text.charAt(i))) return false;
        return true;
    }

    private static boolean bareChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private CommandSyntaxException error(String what) {
        return new CommandSyntaxException(what + " at position " + pos + ": " + s.substring(Math.max(0, pos - 10), pos) + "<--[HERE]");
    }

    private void skip() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
    }

    private char peek() {
        return pos < s.length() ? s.charAt(pos) : 0;
    }

    private void expect(char c) throws CommandSyntaxException {
        skip();
        if (peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private Tag readValue() throws CommandSyntaxException {
        skip();
        char c = peek();
        if (c == '{') return readCompound();
        // Typed arrays such as [I;1,2] fail here with a parse error, while the game reads them as
        // byte, int or long arrays.
        if (c == '[') return readList();
        if (c == '"' || c == '\'') return StringTag.valueOf(readQuoted());
        String text = readBare();
        if (text.isEmpty()) throw error("Expected value");
        return typed(text);
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skip();
        while (peek() != '}') {
            int start = pos;
            String key = peek() == '"' || peek() == '\'' ? readQuoted() : readBare();
            if (pos == start) throw error("Expected key");
            expect(':');
            tag.put(key, readValue());
            if (!separator()) break;
        }
        expect('}');
        return tag;
    }

    private ListTag readList() throws CommandSyntaxException {
        expect('[');
        ListTag list = new ListTag();
        skip();
        while (peek() != ']') {
            int start = pos;
            Tag t = readValue();
            if (!list.add(t)) {
                pos = start;
                throw error("Can't insert a tag of type " + t.getId() + " into a list of type " + list.getElementType());
            }
            if (!separator()) break;
        }
        expect(']');
        return list;
    }

    /** Skips a comma (and the space around it); false when there is none. */
    private boolean separator() {
        skip();
        if (peek() != ',') return false;
        pos++;
        skip();
        return true;
    }

    private String readBare() {
        int start = pos;
        while (pos < s.length() && bareChar(s.charAt(pos))) pos++;
        return s.substring(start, pos);
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = s.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < s.length()) {
            char c = s.charAt(pos++);
            if (c == quote) return sb.toString();
            if (c == '\\') {
                char next = peek();
                if (next != '\\' && next != quote) throw error("Invalid escape sequence");
                sb.append(next);
                pos++;
            } else {
                sb.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    /** An int, a long (suffix L) or else a plain string, from an unquoted word. */
    private static Tag typed(String text) {
        // Only ints and longs are recognised here; the game also reads the suffixes b, s, f and d,
        // plain decimals as doubles, and true or false as bytes, all of which this stub keeps as
        // strings.
        try {
            if (LONG.matcher(text).matches()) return LongTag.valueOf(Long.parseLong(text.substring(0, text.length() - 1)));
            if (INT.matcher(text).matches()) return IntTag.valueOf(Integer.parseInt(text));
        } catch (NumberFormatException e) {
            // out of range: kept as a string, as the game does
        }
        return StringTag.valueOf(text);
    }
}
