// Stand-in for Brigadier's literal command node, which can't be had here.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

import java.util.Map;
import java.util.function.Predicate;

/** A node matching one fixed word exactly. */
public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    /**
     * A mismatch gives false here, while Brigadier's literal node throws an incorrect-literal
     * error instead.
     */
    @Override
    public boolean parse(StringReader reader, Map<String, Object> args) {
        String rest = reader.getRemaining();
        if (!rest.startsWith(literal)) return false;
        if (rest.length() > literal.length() && rest.charAt(literal.length()) != ' ') return false;
        reader.setCursor(reader.getCursor() + literal.length());
        return true;
    }
}
