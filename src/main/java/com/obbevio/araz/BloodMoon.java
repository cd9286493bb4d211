package com.obbevio.araz;

import com.obbevio.araz.platform.Platform;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

/**
 * Kanlı Ay — yeteneği açılmış oyuncu için gece başına bir kez zar atılarak
 * başlayan, sabahla biten olay.
 */
public final class BloodMoon {

	/** Bir gecede Kanlı Ay'ın başlama olasılığı. */
	private static final float NIGHT_CHANCE = 0.22f;

	private BloodMoon() {
	}

	/** Kanlı Ay'ı şu an aktif olan oyuncular. */
	private static final Set<UUID> ACTIVE = new HashSet<>();
	/** Bu gece için zar atılmış (gece, oyuncu) anahtarları. */
	private static final Set<Long> ROLLED_NIGHTS = new HashSet<>();

	/** Bu oyuncunun Kanlı Ay'ı şu an aktif mi. */
	public static boolean active(UUID player) {
		return ACTIVE.contains(player);
	}

	/** Bu oyuncunun Kanlı Ay'ı şu an aktif mi. */
	public static boolean isActive(ServerPlayer player) {
		return ACTIVE.contains(player.getUUID());
	}

	/**
	 * Oyuncu başına her tick: gündüz olunca biter, aktifse sürdürülür, değilse
	 * gece başına bir kez başlama zarı atılır.
	 */
	public static void tickPlayer(ServerLevel level, ServerPlayer player) {
		boolean night = HauntManager.isNightTime(level);
		UUID id = player.getUUID();

		if (!night) {
			// finish runs only for players who were active, so daytime ticks send nothing to the
			// others.
			if (ACTIVE.remove(id)) {
				finish(player);
			}
			return;
		}

		if (ACTIVE.contains(id)) {
			sustain(level, player);
			return;
		}

		// For example, with night 5 and hash 7 the key is 5*31+7=162. Different (night, player)
		// pairs can yield the same key, and the later one then finds itself already rolled.
		long nightNumber = Compat.dayTime(level) / 24000L;
		long key = nightNumber * 31L + id.hashCode();
		// Giriş tamamlanmadıysa zar atılmaz; aynı gece yeniden denenir.
		if (HauntManager.isIntroPending(id)) {
			return;
		}
		// Ritüel barışı sürerken zar atılmaz.
		if (HauntManager.ritualPeace(level, id)) {
			return;
		}
		if (ROLLED_NIGHTS.contains(key)) {
			return;
		}

		// Clearing everything at 512 entries, before this key is added, keeps this player's roll;
		// other keys from the current night may roll again.
		if (ROLLED_NIGHTS.size() >= 512) {
			ROLLED_NIGHTS.clear();
		}
		ROLLED_NIGHTS.add(key);

		ArazTracker tracker = ArazTracker.get(level.getServer());
		// Öldürülmüş ya da yeteneği açılmamış oyuncuda başlamaz.
		if (tracker.isSlain(id) || !tracker.ability(id, Evolution.POSSESSION)) {
			return;
		}
		// Geliştirici modunda her zaman başlar.
		float chance = DevMode.on ? 1.0f : NIGHT_CHANCE;
		if (level.getRandom().nextFloat() >= chance) {
			return;
		}
		begin(level, player);
	}

	/**
	 * Kanlı Ay'ı başlatır: istemciye bildirir, mesaj ve sesleri çalar, hemen bir karşılaşma zorlar.
	 */
	private static void begin(ServerLevel level, ServerPlayer player) {
		// The player is added to ACTIVE first, so ability checks during the forced encounter
		// already see the Blood Moon.
		ACTIVE.add(player.getUUID());
		Platform.I.sendToPlayer(player, new BloodMoonPayload(true));
		player.sendSystemMessage(Component.translatable("araz.kanli_ay.basladi")
			.withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
		level.playSound(null, player.getX(), player.getY(), player.getZ(), Araz.STARE_SOUND, SoundSource.HOSTILE, 1.4f, 0.45f);
		level.playSound(null, player.getX(), player.getY(), player.getZ(), Araz.GLITCH_SOUND, SoundSource.HOSTILE, 1.0f, 0.5f);
		HauntManager.forceEncounterNow(player, level);
	}

	/**
	 * Aktif Kanlı Ay sırasında oyuncunun çevresine damlayan parçacıklar ve ara sıra bir ses.
	 */
	private static void sustain(ServerLevel level, ServerPlayer player) {
		// Particles appear on about half of all ticks. The sound chance of 0.012 per tick averages
		// about once every 83 ticks.
		if (level.getRandom().nextFloat() < 0.5f) {
			level.sendParticles(ParticleTypes.FALLING_DRIPSTONE_LAVA,
				player.getX() + (level.getRandom().nextDouble() - 0.5) * 24,
				player.getY() + 12,
				player.getZ() + (level.getRandom().nextDouble() - 0.5) * 24,
				2, 4, 1, 4, 0);
		}
		if (level.getRandom().nextFloat() < 0.012f) {
			level.playSound(null, player.getX(), player.getY(), player.getZ(), Araz.WEIRD_CAVE_SOUND,
				SoundSource.HOSTILE, 0.7f, 0.5f);
		}
	}

	private static void finish(ServerPlayer player) {
		Platform.I.sendToPlayer(player, new BloodMoonPayload(false));
		// Hayatta atlattıysa başarım ver.
		if (player.isAlive()) {
			Araz.grantAdvancement(player, Araz.id("kanli_ay"), "atlattin");
		}
		player.sendSystemMessage(Component.translatable("araz.kanli_ay.bitti")
			.withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
	}

	/** Oyuncu çıkınca belleği sıfırla. */
	public static void forget(UUID player) {
		// finish is not called, so the client gets no end payload and the player gets no end
		// message.
		ACTIVE.remove(player);
	}

	/** Tüm durumu sıfırla. */
	public static void reset() {
		ACTIVE.clear();
		ROLLED_NIGHTS.clear();
	}
}
