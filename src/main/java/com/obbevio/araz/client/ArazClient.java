/*
 * Sets up the mod's client side through ClientPlatform.I: the entity renderer, HUD layers, packet
 * receivers, tick hooks, a world-leave reset and the settings screen. Received payloads switch
 * overlays on or start scenes, the end-of-tick hook advances each system once per client tick, and
 * resetClient clears them when leaving a world.
 */
package com.obbevio.araz.client;

import com.obbevio.araz.Araz;
import com.obbevio.araz.ArazActionPayload;
import com.obbevio.araz.ArazSpeechPayload;
import com.obbevio.araz.ArazStatusPayload;
import com.obbevio.araz.BloodMoonPayload;
import com.obbevio.araz.JumpscarePayload;
import com.obbevio.araz.PossessionPayload;
import com.obbevio.araz.SealPayload;
import com.obbevio.araz.VoiceLinePayload;
import com.obbevio.araz.WardrobeScenePayload;
import com.obbevio.araz.platform.ClientPlatform;
import com.obbevio.araz.platform.Platform;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

public final class ArazClient {

	private ArazClient() {
	}

	public static void init() {
		ClientPlatform cp = ClientPlatform.I;
		cp.entityRenderer(() -> Araz.ARAZ, ArazRenderer::new);

		BreathControl.register(cp);

		cp.hudLayer(Araz.id("dolap"), WardrobeOverlay::render);

		cp.receivePacket(WardrobeScenePayload.PACKET_TYPE, WardrobeScene::start);

		cp.hudLayer(Araz.id("korku"), FearSystem::render);
		cp.hudLayer(Araz.id("nefes"), BreathControl::render);
		cp.receivePacket(JumpscarePayload.PACKET_TYPE, payload -> JumpscareOverlay.trigger());
		cp.hudLayer(Araz.id("jumpscare"), JumpscareOverlay::render);
		cp.receivePacket(PossessionPayload.PACKET_TYPE, payload -> PossessionOverlay.setActive(payload.active()));
		cp.hudLayer(Araz.id("musallat"), PossessionOverlay::render);
		cp.receivePacket(BloodMoonPayload.PACKET_TYPE, payload -> BloodMoonOverlay.setActive(payload.active()));
		cp.hudLayer(Araz.id("kanli_ay"), BloodMoonOverlay::render);
		// Mühür paketi gelince eşya etkinleştirme animasyonu gösterilir.
		cp.receivePacket(SealPayload.PACKET_TYPE, payload -> {
			Minecraft mc = Minecraft.getInstance();
			// With no local player the seal packet does nothing.
			if (mc.player != null) {
				mc.player.displayItemActivation(new ItemStack(Araz.SEAL_OF_ARAZ));
			}
		});
		cp.receivePacket(VoiceLinePayload.PACKET_TYPE, VoiceLinePlayer::play);
		// The status and action listeners are passed as suppliers, so those fields are not read
		// during init.
		cp.receivePacketWithHook(ArazStatusPayload.PACKET_TYPE, () -> ArazStatusPayload.clientListener);
		cp.receivePacket(ArazSpeechPayload.PACKET_TYPE, SpeechPlayer::play);
		cp.receivePacketWithHook(ArazActionPayload.PACKET_TYPE, () -> ArazActionPayload.clientListener);

		// Each of these systems advances exactly once per client tick, in this order.
		cp.onClientTickEnd(() -> {
			JumpscareOverlay.tick();
			PossessionOverlay.tick();
			BloodMoonOverlay.tick();
			SightingCue.tick();
			TensionMusic.tick();
			CinematicLock.tick();
			BreathControl.tick();
			WardrobeOverlay.tick();
			WardrobeScene.tick();
			FearSystem.tick();
		});

		// Dolaptayken saldırı tıklamaları yutulur.
		cp.onClientTickStart(() -> {
			if (WardrobeOverlay.inside(Minecraft.getInstance())) {
				// Several attack clicks can queue between ticks. This drains all of them before the
				// game's own key handling in the tick would turn them into attacks.
				while (Minecraft.getInstance().options.keyAttack.consumeClick()) {
				}
			}
		});

		// Dünyadan çıkışta istemci durumu sıfırlanır.
		cp.onWorldLeave(ArazClient::resetClient);

		// Ayar ekranı kaydı.
		String cloth = null;
		if (cloth == null || Platform.I.modLoaded(cloth)) {
			cp.settingsScreen(ArazConfigScreen::create);
		}
	}

	/** Dünyadan çıkınca tüm istemci durumu sıfırlanır. */
	static void resetClient() {
		BloodMoonOverlay.reset();
		PossessionOverlay.reset();
		JumpscareOverlay.reset();
		SightingCue.reset();
		TensionMusic.reset();
		CinematicLock.reset();
		BreathControl.reset();
		WardrobeOverlay.reset();
		WardrobeScene.reset();
		FearSystem.reset();
	}
}
