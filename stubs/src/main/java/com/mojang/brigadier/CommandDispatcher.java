// Stand-in for Brigadier's command dispatcher, which can't be had here.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;
import java.util.Map;

/** Holds the command tree and runs typed lines against it for a source of type S. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the literal at the root; a literal already there gets the new children merged in. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the line word by word and runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> end = parse(root, new StringReader(input), source, args);
        if (end == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return end.getCommand().run(new CommandContext<>(source, args));
    }

    /**
     * Finds the node the rest of the line ends on, trying literal children before argument ones.
     * Gives null when nothing matches; throws an argument's own error when no child matched.
     */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        if (!reader.canRead()) return null;
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            Map<String, Object> childArgs = new HashMap<>(args);
            reader.setCursor(start);
            try {
                if (!child.parse(reader, childArgs)) continue;
                CommandNode<S> end = null;
                if (!reader.canRead()) {
                    end = child.getCommand() != null ? child : null;
                } else if (reader.peek() == ' ') {
                    reader.skip();
                    end = parse(child, reader, source, childArgs);
                }
                if (end != null) {
                    args.putAll(childArgs);
                    return end;
                }
            } catch (CommandSyntaxException e) {
                if (error == null) error = e;
            }
        }
        reader.setCursor(start);
        if (error != null) throw error;
        return null;
    }
}
