// Stand-in for Brigadier's CommandDispatcher (the command tree): only the members this mod calls.
// It keeps the registered roots and runs an input by walking them word by word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    /** Registers a command. */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** The registered commands. */
    public List<LiteralArgumentBuilder<S>> getRoots() {
        return roots;
    }

    /**
     * Runs an input: each word matches a literal child, else an argument child that reads it, among
     * the children the source may use; the last node's command runs.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        List<? extends ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        Map<String, Object> arguments = new HashMap<>();
        for (String word : input.trim().split(" ")) {
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : children) {
                if (child.getRequirement().test(source) && child instanceof LiteralArgumentBuilder<?> literal
                        && literal.getLiteral().equals(word)) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                for (ArgumentBuilder<S, ?> child : children) {
                    if (child.getRequirement().test(source) && child instanceof RequiredArgumentBuilder<?, ?> argument) {
                        arguments.put(argument.getName(), argument.getType().parse(new StringReader(word)));
                        next = child;
                        break;
                    }
                }
            }
            if (next == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            node = next;
            children = next.getArguments();
        }
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
