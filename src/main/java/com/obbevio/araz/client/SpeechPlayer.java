/*
 * play gets a speech payload and, when a world and player exist and ArazSpeechPayload reports a
 * recording for the selected language and line key, builds a per-language sound id. It then plays
 * it as a hostile sound at the point chosen by source. The client listener is notified afterward
 * in every case, even when no sound played.
 */
package com.obbevio.araz.client;

import com.obbevio.araz.Araz;
import com.obbevio.araz.ArazEntity;
import com.obbevio.araz.ArazSpeechPayload;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Plays ARAZ speech lines on the client. */
public final class SpeechPlayer {
    private SpeechPlayer() {}

    public static void play(ArazSpeechPayload packet) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.level != null) {
            String language = mc.getLanguageManager().getSelected();
            if (ArazSpeechPayload.hasRecordedVoice(language, packet.key())) {
                String shortLang = ArazSpeechPayload.shortLanguage(language);
                // Sound id per language: soz.<lang>.<name>
                SoundEvent sound = SoundEvent
                        .createVariableRangeEvent(Araz.id("soz." + shortLang + "." + ArazSpeechPayload.soundName(packet.key())));
                // The line is placed close to the player's ear, so it stays loud while still
                // coming from the direction of ARAZ.
                Vec3 place = source(mc);
                mc.getSoundManager()
                        .play(new SimpleSoundInstance(sound, SoundSource.HOSTILE, 1.0F, 1.0F,
                                RandomSource.create(), place.x, place.y, place.z));
            }
        }
        // Notify the client listener, if any.
        Consumer<ArazSpeechPayload> hook = ArazSpeechPayload.clientListener;
        // The hook is read once into a local, so a listener cleared in between cannot cause a null
        // call.
        if (hook != null) hook.accept(packet);
    }

    private static final double NEAR_RANGE = 24.0;

    private static final double EAR_RANGE = 3.0;

    /** Where the player should hear the line: toward the nearest ARAZ, at most EAR_RANGE from the ear. */
    private static Vec3 source(Minecraft mc) {
        // Only living ARAZ inside the player's box widened by 24 blocks are considered; with none,
        // nearest stays null.
        List<ArazEntity> nearby =
                mc.level.getEntitiesOfClass(
                        ArazEntity.class, mc.player.getBoundingBox().inflate(NEAR_RANGE), LivingEntity::isAlive);
        ArazEntity nearest = null;
        double minDistSqr = Double.MAX_VALUE;
        for (ArazEntity a : nearby) {
            // Squared distance keeps the same ordering without a square root.
            double d = a.distanceToSqr(mc.player);
            if (d < minDistSqr) {
                minDistSqr = d;
                nearest = a;
            }
        }
        if (nearest != null) {
            Vec3 ear = mc.player.getEyePosition();
            Vec3 mouth = new Vec3(nearest.getX(), nearest.getEyeY(), nearest.getZ());
            Vec3 direction = mouth.subtract(ear);
            double distance = direction.length();
            // For example, a mouth 12 blocks away gives a point 3 blocks from the ear along that
            // line; at 3 blocks or closer the mouth itself is used, which also avoids dividing by
            // a zero distance.
            return distance <= EAR_RANGE ? mouth : ear.add(direction.scale(EAR_RANGE / distance));
        }
        // No ARAZ nearby: 1.6 blocks behind the player at eye height.
        Vec3 look = mc.player.getViewVector(1.0F);
        // Dividing by the horizontal length makes the backward offset 1.6 blocks whatever the
        // pitch; the 1.0E-4 floor avoids division by zero when looking straight up or down.
        double horizontal = Math.max(1.0E-4, Math.sqrt(look.x * look.x + look.z * look.z));
        return new Vec3(mc.player.getX() - look.x / horizontal * 1.6, mc.player.getEyeY(),
                mc.player.getZ() - look.z / horizontal * 1.6);
    }
}
