// Stand-in for Brigadier's CommandSyntaxException (a command that can't be parsed or run): only the
// members this mod calls.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
