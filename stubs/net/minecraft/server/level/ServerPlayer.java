// Stand-in for Minecraft's ServerPlayer (no registry serves Minecraft): a connected player; records what it receives and offers the host's break/use/sleep actions.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.ServerHooks;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public final List<String> received = new ArrayList<>();
    final Set<Entity> trackedEntities = new HashSet<>();
    private GameType gameMode = GameType.SURVIVAL;
    private BlockPos sleepingPos;
    private int sleepCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(EntityTypes.PLAYER, level, profile);
        this.server = server;
    }

    public void receive(String kind, String text) { received.add(kind + ": " + text); }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    @Override
    public void tick() {
        super.tick();
        if (isSleeping()) sleepCounter = Math.min(100, sleepCounter + 1);
    }

    @Override
    protected void tickDeath() { deathTime++; }

    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        return true;
    }

    @Override
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    @Override
    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) { receive(overlay ? "actionbar" : "chat", message.getString()); }

    public void displayItemActivation(ItemStack stack) { receive("activation", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()); }

    public PlayerAdvancements getAdvancements() { return server.getPlayerList().getPlayerAdvancements(this); }

    public void closeContainer() { containerMenu = inventoryMenu; }

    public boolean drop(boolean all) {
        ItemStack selected = getInventory().getSelectedItem();
        if (selected.isEmpty()) return false;
        ItemStack dropped = getInventory().removeItem(getInventory().getSelectedSlot(), all ? selected.getCount() : 1);
        return drop(dropped, false) != null;
    }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean setCamera) {
        if (level != level()) {
            level().removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
            setLevel(level);
            level.addNewPlayer(this);
        }
        snapTo(relatives.contains(Relative.X) ? getX() + x : x, relatives.contains(Relative.Y) ? getY() + y : y, relatives.contains(Relative.Z) ? getZ() + z : z,
                relatives.contains(Relative.Y_ROT) ? getYRot() + yRot : yRot, relatives.contains(Relative.X_ROT) ? getXRot() + xRot : xRot);
        setYHeadRot(getYRot());
        resetFallDistance();
        return true;
    }

    public Optional<BlockPos> getSleepingPos() { return Optional.ofNullable(sleepingPos); }

    public int getSleepTimer() { return sleepCounter; }

    public void stopSleeping() {
        sleepingPos = null;
        sleepCounter = 0;
        setPose(Pose.STANDING);
    }

    /**
     * Removes the block with no drops and no tool or game-mode checks, unlike Minecraft's block
     * breaking in ServerPlayerGameMode.
     */
    public void breakBlock(BlockPos pos) {
        ServerLevel level = level();
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        level.removeBlock(pos, false);
        for (ServerHooks h : MinecraftServer.HOOKS) h.blockBroken(level, this, pos, state, blockEntity);
    }

    public InteractionResult useBlock(BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), face, pos, false);
        for (ServerHooks h : MinecraftServer.HOOKS) {
            InteractionResult r = h.useBlock(this, level(), InteractionHand.MAIN_HAND, hit);
            if (r != InteractionResult.PASS) return r;
        }
        // Sneaking skips the block's own use here even with empty hands, while Minecraft skips it
        // only when either hand holds an item.
        if (!isShiftKeyDown()) {
            InteractionResult r = level().getBlockState(pos).useWithoutItem(level(), this, hit);
            if (r != InteractionResult.PASS) return r;
        }
        ItemStack stack = getMainHandItem();
        InteractionResult result = stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(this, InteractionHand.MAIN_HAND, hit));
        if (stack.isEmpty()) setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return result;
    }

    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty()) return InteractionResult.PASS;
        InteractionResult result = stack.use(level(), this, hand);
        if (stack.isEmpty()) setItemInHand(hand, ItemStack.EMPTY);
        return result;
    }

    /**
     * Only hooks can refuse here, while Minecraft also refuses by day, when the bed is too far or
     * with monsters nearby, and it sets the respawn point on success.
     */
    public BedSleepingProblem sleepInBed(BlockPos pos) {
        for (ServerHooks h : MinecraftServer.HOOKS) {
            BedSleepingProblem problem = h.allowSleep(this, pos);
            if (problem != null) return problem;
        }
        sleepingPos = pos;
        sleepCounter = 0;
        setPose(Pose.SLEEPING);
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        setDeltaMovement(Vec3.ZERO);
        for (ServerHooks h : MinecraftServer.HOOKS) h.sleepStarted(this, pos);
        return null;
    }
}
