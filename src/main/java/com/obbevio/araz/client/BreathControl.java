package com.obbevio.araz.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.obbevio.araz.Araz;
import com.obbevio.araz.BreathPayload;
import com.obbevio.araz.platform.ClientPlatform;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

// Client side of holding breath: reads the key, tracks the air left, plays
// the sounds, draws the overlay and tells the server when holding changes.
public final class BreathControl {
    // Hold-to-breathe key.
    private static KeyMapping key;

    // Air left (1 is full), whether the breath is held, cooldown after
    // letting go, heartbeat sound timer, and the overlay strength shown.
    private static float air = 1.0F;
    private static boolean holding;
    private static int cooldown;
    private static int heartTimer;
    private static float shown;

    private BreathControl() {}

    static void register(ClientPlatform platform) {
        key = new KeyMapping("key.araz.nefes",
                InputConstants.Type.KEYBOARD,
                48, // GLFW's code for the 0 key
                KeyMapping.Category.MOVEMENT);
        platform.registerKey(key);
    }

    public static boolean isHolding() {
        return holding;
    }

    static void reset() {
        holding = false;
        air = 1.0F;
        shown = 0.0F;
        cooldown = 0;
    }

    private static void send(boolean nowHolding, boolean gasp) {
        // Sends nothing when the server has not registered the breath channel.
        if (ClientPlatform.I.serverHasChannel(BreathPayload.PACKET_TYPE)) {
            ClientPlatform.I.sendToServer(new BreathPayload(nowHolding, gasp));
        }
    }

    private static void play(SoundEvent sound, float volume) {
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(sound, 1.0F, volume));
    }

    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // The cooldown counts down every tick, whether or not the key is held.
        if (cooldown > 0) {
            cooldown--;
        }

        // Only react to the key while no screen is open.
        boolean noScreen = mc.gui.screen() == null;
        boolean able = mc.player != null && mc.player.isAlive()
                && !mc.player.isSpectator() && noScreen;
        boolean want = able && key != null && key.isDown();

        if (holding) {
            // About 7 seconds of held breath. Below 40% air the view starts
            // to sway in yaw and pitch.
            air -= 0.007142857F;
            if (air < 0.4F && mc.player != null) {
                // k grows from 0 at 40% air to 0.35 at empty. The random offset in -0.5..0.5 makes
                // the sway at most 0.175 degrees per tick.
                float k = (0.4F - air) / 0.4F * 0.35F;
                mc.player.setYRot(mc.player.getYRot()
                        + (mc.player.getRandom().nextFloat() - 0.5F) * k);
                // Pitch is kept within -90..90.
                mc.player.setXRot(Mth.clamp(mc.player.getXRot()
                        + (mc.player.getRandom().nextFloat() - 0.5F) * k, -90.0F, 90.0F));
            }
            if (--heartTimer <= 0) {
                play(SoundEvents.WARDEN_HEARTBEAT, 0.15F + 0.45F * (1.0F - air));
                // The heartbeat quickens and grows louder as air drops: every 24 ticks at full air
                // and every 8 at empty, with volume rising from 0.15 to 0.6.
                heartTimer = 8 + (int) (16.0F * air);
            }
            if (air <= 0.0F) {
                // Out of air: gasp and wait out a longer cooldown.
                holding = false;
                air = 0.0F;
                // 60 ticks (3 seconds) after a gasp, against 10 after letting go by choice.
                cooldown = 60;
                play(Araz.GASP_SOUND, 1.0F);
                send(false, true);
            } else if (!want) {
                holding = false;
                cooldown = 10;
                play(Araz.EXHALE_SOUND, 0.55F);
                send(false, false);
            }
        } else {
            // Refills 0.0125 per tick, so going from empty to full takes 80 ticks.
            air = Math.min(1.0F, air + 0.0125F);
            // Needs a breath in reserve to take one in.
            if (want && cooldown <= 0 && air > 0.3F) {
                holding = true;
                // The first heartbeat comes 20 ticks after breathing in.
                heartTimer = 20;
                play(Araz.INHALE_SOUND, 0.6F);
                send(true, false);
            }
        }

        // What gets shown falls back smoothly when exhale or retraction
        // happens, not all at once.
        float target = holding ? 0.35F + 0.65F * (1.0F - air) : 0.0F;
        // Eases 15% of the gap per tick while holding and 6% after release.
        shown += (target - shown) * (holding ? 0.15F : 0.06F);
    }

    public static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        // Draws nothing once the overlay has faded and air is full.
        if (shown < 0.01F && air >= 1.0F) {
            return;
        }
        int w = g.guiWidth();
        int h = g.guiHeight();
        long time = Minecraft.getInstance().level != null
                ? Minecraft.getInstance().level.getGameTime() : 0L;

        // As the breath runs out the pulse gets quicker.
        float beat = holding
                ? 0.5F + 0.5F * Mth.sin(time * (0.35F + 0.5F * (1.0F - air)))
                : 0.0F;
        float strength = Mth.clamp(shown * (0.85F + 0.15F * beat), 0.0F, 1.0F);

        // Dark vignette bands along the edges that reach further in with strength.
        int steps = 14;
        float reach = 0.10F + 0.30F * strength;
        for (int i = 0; i < steps; i++) {
            float k = (float) i / steps;
            int ix = (int) (w * reach * 0.5F * (1.0F - k));
            int iy = (int) (h * reach * 0.5F * (1.0F - k));
            // Each band is smaller than the last and overlaps it, so the stacked bands are darkest
            // at the screen edge.
            int a = (int) (strength * 150.0F / steps * (1.0F + k));
            int c = (Mth.clamp(a, 0, 255)) << 24 | 0x05_03_0A;
            g.fill(0, 0, w, iy, c);
            g.fill(0, h - iy, w, h, c);
            g.fill(0, iy, ix, h - iy, c);
            g.fill(w - ix, iy, w, h - iy, c);
        }

        // Thin bar with the remaining air; fades out as the air refills.
        if (air < 1.0F || holding) {
            int bw = 60;
            int x = (w - bw) / 2;
            int y = h - 54;
            // Once released, the bar stays fully visible while 25% or more of the air is missing,
            // then fades as air nears full.
            int alpha = holding ? 200 : (int) (200.0F * Mth.clamp((1.0F - air) * 4.0F, 0.0F, 1.0F));
            if (alpha > 4) {
                g.fill(x - 1, y - 1, x + bw + 1, y + 3, (alpha << 24) | 0x10_10_18);
                int fill = (int) (bw * air);
                // The bar turns red below a quarter of the air.
                int col = air < 0.25F ? 0xC03030 : 0xD8DCE6;
                g.fill(x, y, x + fill, y + 2, (alpha << 24) | col);
            }
        }
    }

}
