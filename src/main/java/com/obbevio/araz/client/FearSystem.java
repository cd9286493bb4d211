package com.obbevio.araz.client;

import com.obbevio.araz.Araz;
import com.obbevio.araz.ArazEntity;
import com.obbevio.araz.ModConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side fear meter: the screen edges darken while ARAZ is near, and once fear is high
 * the player hears and sees hallucinations in the dark.
 */
public final class FearSystem {
    /**
     * Holds only static state and static methods, so it is never instantiated.
     */
    private FearSystem() {}

    private static final Identifier sanri =
            Araz.id("textures/gui/sanri.png");

    /** In [0..1]: how scared the player currently is. */
    private static float fear;

    /**
     * Countdown in ticks to the next hallucination. It only counts down on ticks where
     * hallucinations are allowed, the player stands in the dark and the earlier checks pass.
     */
    private static int nextHallucination = 600;

    /** Sounds played later: delay, x, y, z, kind. */
    private static final List<double[]> SCHEDULE = new ArrayList<>();

    private static final RandomSource RANDOM = RandomSource.create();

    /** Ticks left for the silhouette glimpse. */
    private static int glimpse;

    private static boolean glimpseLeft;

    public static float fear() {
        return fear;
    }

    /** Raises fear to at least 0.9. */
    public static void spike() {
        fear = Math.max(fear, 0.9F);
    }

    /**
     * glimpseLeft is left as is, because the next glimpse sets it again before it is read.
     */
    static void reset() {
        fear = 0.0F;
        SCHEDULE.clear();
        glimpse = 0;
        nextHallucination = 600;
    }

    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            reset();
            return;
        }

        // Stays at Double.MAX_VALUE when no live ARAZ is in the level, so fear falls.
        double nearest = Double.MAX_VALUE;
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e instanceof ArazEntity && e.isAlive()) {
                nearest = Math.min(nearest, e.distanceTo(mc.player));
            }
        }
        if (nearest < 32) {
            // The gain per tick is 0.0046 right next to ARAZ and 0.0026 at 16 blocks, so fear can
            // reach 1 in about 220 ticks. Falling back from 1 to 0 takes 2500 ticks.
            fear = Math.min(
                    1.0F,
                    fear + 0.0006F + 0.004F * (float) (1.0 - (nearest / 32.0)));
        } else {
            fear = Math.max(0.0F, fear - 0.0004F);
        }

        if (glimpse > 0) glimpse--;

        tickSchedule(mc);

        // Hallucinations only when enabled, ARAZ is far away and fear is high.
        if (!ModConfig.get().hallucinationsEnabled() || nearest < 48 || fear < 0.30F) return;
        BlockPos at = mc.player.blockPosition();
        if (mc.level.getMaxLocalRawBrightness(at) >= 8) return; // only in the dark
        if (--nextHallucination > 0) return;
        // At fear 0.3 the next one comes after 600..1799 ticks. At fear 1.0 the factor is 0.3,
        // giving 180..539 ticks.
        nextHallucination = (int) ((600 + RANDOM.nextInt(1200)) * (1.3F - fear));
        hallucinate(mc);
    }

    /** A point behind the player: the "look over your shoulder" spot. */
    private static Vec3 behind(Minecraft mc, double distance) {
        Vec3 look = mc.player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // Looking straight up or down leaves no horizontal direction; fall back to +X.
        flat = flat.lengthSqr() < 0.0001 ? new Vec3(1, 0, 0) : flat.normalize();
        // small random sideways angle so it is not always dead center
        double side = (RANDOM.nextDouble() - 0.5) * 2.0;
        // The sideways offset runs along (-z, x), perpendicular to the flat look direction, and is
        // up to one block either way.
        return mc.player
                .position()
                .subtract(flat.scale(distance))
                .add(-flat.z * side, 0, flat.x * side);
    }

    private static void hallucinate(Minecraft mc) {
        int kind = RANDOM.nextInt(5);
        // With photosensitivity on, the silhouette flash is replaced by footsteps.
        if (kind == 4 && ModConfig.get().photosensitivityEnabled()) kind = 0;
        switch (kind) {
            case 0 -> {
                // Footsteps coming closer from behind.
                int steps = 4 + RANDOM.nextInt(3);
                for (int i = 0; i < steps; i++) {
                    Vec3 p = behind(mc, 6.0 - i * 0.8);
                    // The delays are 1, 8, 15 ... ticks. The distance shrinks by 0.8 each step, to
                    // 2.0 blocks on the sixth step. Every step gets its own random side offset.
                    SCHEDULE.add(new double[] {i * 7 + 1, p.x, p.y, p.z, 0});
                }
            }
            case 1 -> {
                // Breath right behind the player.
                Vec3 p = behind(mc, 1.2);
                SCHEDULE.add(new double[] {1, p.x, p.y + 1.5, p.z, 1});
            }
            case 2 -> {
                // Three knocks.
                Vec3 p = behind(mc, 5.0);
                for (int i = 0; i < 3; i++) SCHEDULE.add(new double[] {1 + i * 9, p.x, p.y + 1.0, p.z, 2});
            }
            case 3 -> {
                // Distant murmur.
                Vec3 p = behind(mc, 9.0);
                SCHEDULE.add(new double[] {1, p.x, p.y + 1.5, p.z, 3});
            }
            default -> {
                // Brief silhouette at the screen edge.
                glimpse = 7;
                glimpseLeft = RANDOM.nextBoolean();
            }
        }
    }

    private static void tickSchedule(Minecraft mc) {
        // Walks backwards so that remove(i) does not skip the next entry. A delay of 1 plays on
        // the next tick.
        for (int i = SCHEDULE.size() - 1; i >= 0; i--) {
            double[] s = SCHEDULE.get(i);
            if (--s[0] > 0) continue;
            SCHEDULE.remove(i);
            SoundEvent sound;
            float volume;
            float pitch = 0.9F + RANDOM.nextFloat() * 0.15F;
            // Half a block down finds the floor block, so footsteps take its step sound.
            BlockPos below = BlockPos.containing(s[1], s[2] - 0.5, s[3]);
            switch ((int) s[4]) {
                case 0 -> {
                    sound = mc.level.getBlockState(below).getSoundType().getStepSound();
                    volume = 0.35F;
                }
                case 1 -> {
                    sound = Araz.EXHALE_SOUND;
                    volume = 0.45F;
                }
                case 2 -> {
                    sound = SoundEvents.WOOD_HIT;
                    volume = 0.7F;
                    pitch = 0.6F;
                }
                default -> {
                    sound = Araz.MURMUR_SOUND;
                    volume = 0.3F;
                }
            }
            mc.level
                    .playLocalSound(s[1], s[2], s[3], sound, SoundSource.AMBIENT, volume, pitch, false);
        }
    }

    public static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        int w = g.guiWidth();
        int h = g.guiHeight();

        if (fear > 0.05F) {
            // Alpha reaches at most 70 of 255 at full fear. Below 0.05 nothing is drawn.
            int a = (int) (fear * 70.0F);
            int c = (Mth.clamp(a, 0, 255) << 24) | 0x040208;
            int ex = w / 10;
            // The side bars cover only the middle rows, so the corners are not darkened twice.
            int ey = h / 10; // vignette: four bars along the edges
            g.fill(0, 0, w, ey, c);
            g.fill(0, h - ey, w, h, c);
            g.fill(0, ey, ex, h - ey, c);
            g.fill(w - ex, ey, w, h - ey, c);
        }

        if (glimpse <= 0) return;
        // Opacity starts at 0.75 and fades to about 0.11 on the last tick.
        float alpha = (glimpse / 7.0F) * 0.75F;
        int sh = (int) (h * 0.55F); // silhouette height
        // Keeps the 144:256 aspect ratio of the texture. x places the figure partly off the screen
        // edge.
        int sw = sh * 144 / 256;
        int x = glimpseLeft ? -sw / 3 : w - sw * 2 / 3;
        int y = h / 2 - sh / 3;
        g.blit(RenderPipelines.GUI_TEXTURED, sanri, x, y, 0, 0, sw, sh, 144, 256, 144, 256, ((int) (alpha * 255) << 24) | 0xFFFFFF);
    }
}
