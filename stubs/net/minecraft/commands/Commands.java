// Stand-in for Minecraft's Commands (no registry serves Minecraft): owns the dispatcher (the loaders add their commands through ServerHooks) and runs typed commands with vanilla's error lines.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerHooks;
import net.minecraft.server.commands.KillCommand;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.server.commands.data.DataCommands;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * Only summon, kill and data of Minecraft's own commands are registered here, before the hooks
     * add theirs.
     */
    public Commands(CommandSelection selection, CommandBuildContext context) {
        SummonCommand.register(dispatcher, context);
        KillCommand.register(dispatcher);
        DataCommands.register(dispatcher);
        for (ServerHooks hooks : MinecraftServer.HOOKS) hooks.registerCommands(dispatcher, context, selection);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public int performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        ParseResults<CommandSourceStack> parse = dispatcher.parse(command, source);
        try {
            StringReader reader = parse.getReader();
            if (reader.canRead()) {
                if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
                String key = parse.getContext().isRangeEmpty() ? "command.unknown.command" : "command.unknown.argument";
                throw new CommandSyntaxException(Component.translatable(key), reader.getString(), reader.getCursor());
            }
            if (parse.getContext().getCommand() == null)
                throw new CommandSyntaxException(Component.translatable("command.unknown.command"), reader.getString(), reader.getCursor());
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.sendFailure(e.getRawMessage() instanceof Component c ? c : Component.literal(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                // The echoed input is unstyled here; Minecraft greys it, marks the part after the
                // cursor red and underlined, and makes the line suggest the command when clicked.
                MutableComponent line = Component.literal(cursor > 10 ? "..." : "").append(e.getInput().substring(Math.max(0, cursor - 10), cursor));
                if (cursor < e.getInput().length()) line.append(e.getInput().substring(cursor));
                source.sendFailure(line.append(Component.translatable("command.context.here")));
            }
            return 0;
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", command, e);
            source.sendFailure(Component.translatable("command.failed"));
            return 0;
        }
    }

    public enum CommandSelection {
        ALL, DEDICATED, INTEGRATED
    }
}
