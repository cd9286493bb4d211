package com.obbevio.araz;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

/**
 * Animated wardrobe doors made of block display entities, spawned and moved
 * through server commands.
 */
final class WardrobeDoors {

    private WardrobeDoors() {}

    static boolean animated() { return true; }

    /**
     * The tag is unique per block position. The "_l" and "_r" suffixes address one door each.
     */
    private static String tag(BlockPos pos) {
        return "araz_k_" + pos.getX() + "_" + pos.getY() + "_" + pos.getZ();
    }

    private static void run(ServerLevel level, String command) {
        // Output is suppressed so the commands send no feedback. The level is set so that
        // coordinates and selectors resolve in this dimension.
        CommandSourceStack source = level.getServer().createCommandSourceStack()
                .withSuppressedOutput()
                .withLevel(level);
        level.getServer().getCommands().performPrefixedCommand(source, command);
    }

    /**
     * NORTH and the vertical directions map to 0.
     */
    private static int stateRot(Direction front) {
        return switch (front) {
            case EAST -> 90;
            case SOUTH -> 180;
            case WEST -> 270;
            default -> 0;
        };
    }

    /** Rotates local block coordinates around the block centre in 90° steps. */
    private static double[] turn(double lx, double lz, int rot) {
        // This rotates about the block centre (0.5, 0.5), and each 90° step maps (x, z) to (-z,
        // x). For example, (0.0625, 0.0625) at 90° becomes (0.9375, 0.0625).
        double qx = lx - 0.5d, qz = lz - 0.5d;
        for (int i = 0; i < rot / 90; i++) {
            double nx = -qz, nz = qx;
            qx = nx; qz = nz;
        }
        return new double[]{qx + 0.5d, qz + 0.5d};
    }

    /** Display transformation rotating by the given degrees around the Y axis. */
    private static String transformation(double degrees) {
        // This is a quaternion for rotation about Y: (0, sin θ/2, 0, cos θ/2). At 90° both terms
        // are about 0.70711.
        double half = Math.toRadians(degrees) / 2d;
        // Locale.ROOT guarantees '.' as the decimal separator. A comma from another locale would
        // break the command's NBT.
        return String.format(Locale.ROOT,
                "{left_rotation:[0f,%.5ff,0f,%.5ff],right_rotation:[0f,0f,0f,1f],translation:[0f,0f,0f],scale:[1f,1f,1f]}",
                Math.sin(half), Math.cos(half));
    }

    static void spawn(ServerLevel level, BlockPos pos, Direction front) {
        // Existing displays at this position are removed first, so spawning twice leaves one pair,
        // not two.
        remove(level, pos);
        int rot = stateRot(front);
        for (boolean right : new boolean[]{false, true}) {
            // Hinges sit 1/16 in from each side edge and 1/16 in from the front, then are turned
            // to match the facing.
            double[] p = turn(right ? 0.9375d : 0.0625d, 0.0625d, rot);
            run(level, String.format(Locale.ROOT,
                    "summon minecraft:block_display %.4f %d %.4f "
                            + "{Tags:[\"araz_kapak\",\"%s\",\"%s\"],block_state:{Name:\"araz:dolap_kapagi\",Properties:{hinge:\"%s\"}},"
                            + "transformation:%s}",
                    pos.getX() + p[0], pos.getY(), pos.getZ() + p[1], tag(pos), tag(pos) + (right ? "_r" : "_l"),
                    right ? "right" : "left", transformation(-rot)));
        }
    }

    static void swing(ServerLevel level, BlockPos pos, Direction front, boolean open, int ticks) {
        int rot = stateRot(front);
        for (boolean right : new boolean[]{false, true}) {
            // The two doors swing 100° in opposite directions. Closing returns them to -rot, the
            // same orientation they had when spawned.
            double opening = open ? (right ? -100d : 100d) : 0d;
            double angle = -rot + opening;
            // start_interpolation:0 starts the animation now, and it lasts the given number of
            // ticks. limit=1 moves only one display per tag; the position keeps the search in
            // this dimension.
            run(level, String.format(Locale.ROOT,
                    "data merge entity @e[type=minecraft:block_display,tag=%s,x=%d,y=%d,z=%d,distance=..2,limit=1] "
                            + "{start_interpolation:0,interpolation_duration:%d,transformation:%s}",
                    tag(pos) + (right ? "_r" : "_l"), pos.getX(), pos.getY(), pos.getZ(), ticks, transformation(angle)));
        }
    }

    static void remove(ServerLevel level, BlockPos pos) {
        // The position keeps the kill in this dimension.
        run(level, "kill @e[type=minecraft:block_display,tag=" + tag(pos) + ",x=" + pos.getX() + ",y=" + pos.getY()
                + ",z=" + pos.getZ() + ",distance=..2]");
    }
}
