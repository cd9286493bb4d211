package com.obbevio.araz;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Kapı, kapak, çit kapısı ve pencere bloklarını tanır.
 */
public final class Barriers {

    private Barriers() {
    }

    /** Kapı mı. */
    public static boolean isDoor(BlockState state) {
        // A block counts if it either carries the tag or is an instance of the class.
        return state.is(BlockTags.DOORS) || state.getBlock() instanceof DoorBlock;
    }

    /** Kapak mı. */
    public static boolean isTrapdoor(BlockState state) {
        return state.is(BlockTags.TRAPDOORS) || state.getBlock() instanceof TrapDoorBlock;
    }

    /** Çit kapısı mı. */
    public static boolean isGate(BlockState state) {
        return state.is(BlockTags.FENCE_GATES) || state.getBlock() instanceof FenceGateBlock;
    }

    /**
     * Pencere mi — blok adında cam, pencere, kepenk, jaluzi ya da perde geçiyorsa.
     */
    public static boolean isWindow(BlockState state) {
        // Air is rejected before the registry lookup.
        if (state.isAir()) {
            return false;
        }
        // Only the path is matched, not the namespace, so any mod's block whose name contains one
        // of these words counts.
        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        return path.contains("glass") || path.contains("window")
            || path.contains("shutter") || path.contains("blinds")
            || path.contains("curtain");
    }

    /** Kapı, kapak, çit kapısı ya da pencere. */
    public static boolean isOpening(BlockState state) {
        return isDoor(state) || isTrapdoor(state) || isGate(state) || isWindow(state);
    }
}
