// Stand-in only (not a Minecraft class): the places where a loader's mixins/patches hook into the stand-in server.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Not a Minecraft interface. Every hook defaults to doing nothing, so an implementer overrides
 * only the ones it needs; useBlock defaults to PASS and allowSleep to null.
 */
public interface ServerHooks {
    default void registerCommands(CommandDispatcher<CommandSourceStack> d, CommandBuildContext ctx, Commands.CommandSelection sel) {}
    default void lootTableLoaded(ResourceKey<LootTable> key, LootTable table) {}
    default void serverStarted(MinecraftServer server) {}
    default void serverTickStart(MinecraftServer server) {}
    default void serverTickEnd(MinecraftServer server) {}
    default void levelTickEnd(ServerLevel level) {}
    default void serverStopped(MinecraftServer server) {}
    default void playerJoined(ServerPlayer player) {}
    default void playerLeft(ServerPlayer player) {}
    default void playerTick(ServerPlayer player) {}
    default void blockBroken(Level level, Player player, BlockPos pos, BlockState state, BlockEntity be) {}
    default InteractionResult useBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
    default Player.BedSleepingProblem allowSleep(Player player, BlockPos pos) { return null; }
    default void sleepStarted(LivingEntity entity, BlockPos pos) {}
}
