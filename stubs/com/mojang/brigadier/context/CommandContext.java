// Stand-in for brigadier's CommandContext (no registry serves Mojang's brigadier): source, parsed nodes and arguments of one command run.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Doubles as brigadier's CommandContextBuilder, changed in place by the with methods.
 */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final int start;
    private final List<CommandNode<S>> nodes = new ArrayList<>();
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private Command<S> command;
    private int end;

    public CommandContext(S source, String input, int start) {
        this.source = source;
        this.input = input;
        this.start = start;
        this.end = start;
    }

    public CommandContext<S> copy() {
        CommandContext<S> copy = new CommandContext<>(source, input, start);
        copy.nodes.addAll(nodes);
        copy.arguments.putAll(arguments);
        copy.command = command;
        copy.end = end;
        return copy;
    }

    public void withNode(CommandNode<S> node, int from, int to) {
        nodes.add(node);
        end = to;
    }

    public void withArgument(String name, Object value) {
        arguments.put(name, value);
    }

    public void withCommand(Command<S> command) {
        this.command = command;
    }

    public S getSource() { return source; }
    public String getInput() { return input; }
    public List<CommandNode<S>> getNodes() { return nodes; }
    public Command<S> getCommand() { return command; }
    public boolean isRangeEmpty() { return start == end; }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // Wrong types and primitive classes like int.class give ClassCastException; brigadier
        // accepts primitives and throws IllegalArgumentException on mismatch.
        return type.cast(value);
    }
}
