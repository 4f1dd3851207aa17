// Stand-in for the host (Brigadier): root literals, run by the first word of the input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new HashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
    }

    public boolean hasRoot(String literal) {
        return roots.containsKey(literal);
    }

    /** Runs the literal named by the first word when its requirement passes; otherwise it is unknown. */
    public int execute(String input, S source) throws CommandSyntaxException {
        LiteralArgumentBuilder<S> node = roots.get(input.split(" ", 2)[0]);
        if (node == null || node.getCommand() == null || !node.getRequirement().test(source))
            throw new CommandSyntaxException("Unknown or incomplete command: /" + input);
        return node.getCommand().run(new CommandContext<>(source, input));
    }
}
