// Stand-in for Brigadier's command syntax error, which can't be had here.
package com.mojang.brigadier.exceptions;

/** A command line (or other text such as SNBT) could not be parsed; the message says why. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
