// Stand-in for Minecraft's CommandSourceStack (no registry serves Minecraft): who runs a command, where, with which permissions, and where feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

import java.util.function.Supplier;

public class CommandSourceStack {
    private final CommandSource source;
    private final ServerLevel level;
    private final PermissionLevel permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, ServerLevel level, PermissionLevel permissionLevel, String textName, MinecraftServer server, Entity entity) {
        this(source, level, permissionLevel, textName, server, entity, false);
    }

    private CommandSourceStack(CommandSource source, ServerLevel level, PermissionLevel permissionLevel, String textName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(source, level, permissionLevel, textName, server, entity, true);
    }

    public CommandSourceStack withLevel(ServerLevel level) {
        return new CommandSourceStack(source, level, permissionLevel, textName, server, entity, silent);
    }

    public PermissionSet permissions() { return PermissionSet.forLevel(permissionLevel); }
    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public String getTextName() { return textName; }
    public Entity getEntity() { return entity; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException(Component.translatable("permissions.requires.player"));
    }

    /**
     * allowLogging is ignored here; Minecraft also sends such a message to operators and the
     * server log when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (!silent) source.sendSystemMessage(message.get());
    }

    /**
     * The message is sent as given here, whereas Minecraft colours failure messages red.
     */
    public void sendFailure(Component message) {
        if (!silent) source.sendSystemMessage(message);
    }
}
