// Stand-in for Minecraft's /kill (no registry serves Minecraft): kill <targets>; living targets take a generic kill, others are removed.
package net.minecraft.server.commands;

import java.util.Collection;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class KillCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // A bare /kill with no target, which kills the caller in Minecraft, is not registered
        // here.
        dispatcher.register(Commands.literal("kill").requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(RequiredArgumentBuilder.<CommandSourceStack, EntitySelector>argument("targets", EntityArgument.entities())
                        .executes(c -> kill(c.getSource(), EntityArgument.getEntities(c, "targets")))));
    }

    private static int kill(CommandSourceStack source, Collection<? extends Entity> targets) {
        for (Entity e : targets) {
            if (e instanceof LivingEntity l && e.level() instanceof ServerLevel level) l.hurtServer(level, l.damageSources().genericKill(), Float.MAX_VALUE);
            else e.remove(Entity.RemovalReason.KILLED);
        }
        // The single-target message uses toString() rather than the display name Minecraft shows.
        source.sendSuccess(() -> targets.size() == 1 ? Component.translatable("commands.kill.success.single", targets.iterator().next().toString())
                : Component.translatable("commands.kill.success.multiple", targets.size()), true);
        return targets.size();
    }
}
