// Stand-in for Minecraft's /summon (no registry serves Minecraft): summon <entity> <pos> [<nbt>], the entity created from its type, placed and loaded from the NBT.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.CompoundTagArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class SummonCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        dispatcher.register(Commands.literal("summon").requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(RequiredArgumentBuilder.<CommandSourceStack, Holder.Reference<EntityType<?>>>argument("entity", ResourceArgument.resource(context, Registries.ENTITY_TYPE))
                        .then(RequiredArgumentBuilder.<CommandSourceStack, Vec3>argument("pos", Vec3Argument.vec3())
                                .executes(c -> spawn(c.getSource(), ResourceArgument.getSummonableEntityType(c, "entity"), Vec3Argument.getVec3(c, "pos"), new CompoundTag()))
                                .then(RequiredArgumentBuilder.<CommandSourceStack, CompoundTag>argument("nbt", CompoundTagArgument.compoundTag())
                                        .executes(c -> spawn(c.getSource(), ResourceArgument.getSummonableEntityType(c, "entity"), Vec3Argument.getVec3(c, "pos"),
                                                CompoundTagArgument.getCompoundTag(c, "nbt")))))));
    }

    /**
     * Unlike Minecraft, this stub neither rejects a position outside the spawnable bounds nor runs
     * a mob's spawn setup when no NBT was given.
     */
    private static int spawn(CommandSourceStack source, Holder.Reference<EntityType<?>> type, Vec3 pos, CompoundTag tag) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        Entity entity = type.value().create(level, EntitySpawnReason.COMMAND);
        if (entity == null) throw new CommandSyntaxException(Component.translatable("commands.summon.failed"));
        Display.load(entity, tag);
        entity.snapTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
        if (!level.addFreshEntity(entity)) throw new CommandSyntaxException(Component.translatable("commands.summon.failed.uuid"));
        source.sendSuccess(() -> Component.translatable("commands.summon.success", entity.getType().toString()), true);
        return 1;
    }
}
