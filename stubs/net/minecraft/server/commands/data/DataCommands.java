// Stand-in for Minecraft's /data (no registry serves Minecraft): data merge entity <target> <nbt>, applying the patch's keys to the entity.
package net.minecraft.server.commands.data;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.CompoundTagArgument;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DataCommands {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only the merge entity branch exists here, unlike Minecraft's /data.
        dispatcher.register(Commands.literal("data").requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.literal("merge").then(Commands.literal("entity")
                        .then(RequiredArgumentBuilder.<CommandSourceStack, EntitySelector>argument("target", EntityArgument.entity())
                                .then(RequiredArgumentBuilder.<CommandSourceStack, CompoundTag>argument("nbt", CompoundTagArgument.compoundTag())
                                        .executes(c -> merge(c.getSource(), EntityArgument.getEntity(c, "target"), CompoundTagArgument.getCompoundTag(c, "nbt"))))))));
    }

    private static int merge(CommandSourceStack source, Entity target, CompoundTag patch) throws CommandSyntaxException {
        if (target instanceof Player) throw new CommandSyntaxException(Component.translatable("commands.data.entity.invalid"));
        // Minecraft fails when the merge changes nothing, while this stub always reports success.
        Display.load(target, patch);
        source.sendSuccess(() -> Component.translatable("commands.data.entity.modified", target.toString()), true);
        return 1;
    }
}
