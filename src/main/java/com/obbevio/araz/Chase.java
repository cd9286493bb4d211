package com.obbevio.araz;

import com.obbevio.araz.platform.Platform;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Per-player chase timeline. After a countdown shown above the hotbar, Araz
 * appears at the portal ruin and hunts the player. If he gets close enough he
 * grabs the player, holds them up and throws them far away from the ruin.
 *
 * On a return visit there is no countdown: he first stands watching at the
 * ruin, and only starts hunting when the player comes close, reaches the
 * chest, or the watch runs out. Walking away from the ruin ends the visit.
 */
public final class Chase {

	private Chase() {}

	/** Ticks of countdown before he arrives. */
	private static final int COUNTDOWN = 600;

	/** Ticks before he gives up the hunt. */
	private static final int CHASE_DURATION = 900;

	/**
	 * The hold runs on t = HOLD_DURATION - holdTicks, so t goes 1, 2, 3 and so on. The player is
	 * lifted from t 12 and thrown at t 65. THROW_AT must stay at or below HOLD_DURATION + 1, or
	 * holdTicks drops below zero before the throw and the plain chase resumes.
	 */
	private static final int HOLD_DURATION = 68;
	private static final int GRAB_AT = 12;
	private static final int THROW_AT = 65;
	/**
	 * Both arrive and tickWatch add their speed modifier under this id.
	 */
	private static final Identifier CHASE_SPEED = Araz.id("kovalama_hizi");

	/** How long he stands watching at the ruin before starting the hunt. */
	private static final int RETURN_WATCH = 400;
	/** Hunt length on a return visit. */
	private static final int RETURN_CHASE = 500;

	/** Chase progress of one player. */
	private static final class State {
		/**
		 * 600 ticks at 20 ticks per second is 30 seconds.
		 */
		int countdown = COUNTDOWN;     // ticks until he arrives
		int chaseTicks = CHASE_DURATION;
		/**
		 * -1 means no grab yet. The hold ends with the throw, not by counting down to 0.
		 */
		int holdTicks = -1;            // throw countdown once he grabs
		int arazId = -1;
		/** Set for a return visit: he waits at the ruin first. */
		boolean revisit;
		/**
		 * Above zero means he is still standing watch; tickWatch counts it down.
		 */
		int watchTicks;
		/** Which return visit this is (3+ also stirs the ruins). */
		int visit;
		/** Toward the player at grab time - the hold and facing direction. */
		double faceX;
		double faceZ;
	}

	/**
	 * One entry per player UUID. An entry leaves when tickChase returns true, or through forget or
	 * reset.
	 */
	private static final Map<UUID, State> STATES = new HashMap<>();

	/** Starts the countdown for the player, unless a chase is already running. */
	public static void begin(ServerPlayer player) {
		// A second call during a chase or a return visit is ignored, so the countdown is not
		// restarted.
		STATES.putIfAbsent(player.getUUID(), new State());
	}

	/** True while the player is on the chase timeline. */
	public static boolean isActive(UUID player) {
		return STATES.containsKey(player);
	}

	/** A student comes back for a later record - he stands watch at the ruin. */
	public static void beginReturn(ServerPlayer player, int visit) {
		State state = new State();
		// A zero countdown sends the first tick straight to spawning the watcher.
		state.countdown = 0;
		state.revisit = true;
		state.visit = visit;
		state.chaseTicks = RETURN_CHASE;
		// If the player already has an entry, this return visit is dropped.
		STATES.putIfAbsent(player.getUUID(), state);
	}

	public static void init() {
		// Each level ticks only the entries whose player is in it, so an entry advances once per
		// server tick.
		Platform.I.onLevelTickEnd(level -> {
			if (STATES.isEmpty()) return;
			STATES.entrySet().removeIf(entry -> {
				ServerPlayer player = level.getServer().getPlayerList().getPlayer(entry.getKey());
				// Offline players are dropped. Dead players, or players in another level, keep
				// their state untouched until they are back.
				if (player == null || !player.isAlive() || player.level() != level) {
					return player == null;
				}
				return tickChase(level, player, entry.getValue());
			});
		});
	}

	private static boolean tickChase(ServerLevel level, ServerPlayer player, State state) {
		// The countdown to his arrival.
		if (state.countdown > 0) {
			state.countdown--;
			// Once per second: at 580 the bar shows 29, and at 0 it shows 0 just before he
			// arrives.
			if (state.countdown % 20 == 0) {
				int sec = state.countdown / 20;
				player.connection.send(new ClientboundSetActionBarTextPacket(
						Component.translatable("araz.kalinti.sayac", sec)
								.withStyle(sec <= 10 ? ChatFormatting.DARK_RED : ChatFormatting.GRAY)));
				if (sec <= 5 && sec > 0) {
					// Pitch rises 0.1 per second, from 0.7 with 5 seconds left to 1.1 with 1
					// second left.
					level.playSound(null, player.getX(), player.getY(), player.getZ(),
							SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE,
							0.9F, 0.7F + (5 - sec) * 0.1F);
				}
			}
			if (state.countdown == 0) arrive(level, player, state);
			return false;
		}
		// A return visit whose watcher has not been spawned yet.
		if (state.revisit && state.arazId == -1) {
			waitInHall(level, player, state);
			// A failed spawn leaves arazId at -1, and the entry is dropped.
			return state.arazId == -1;
		}
		// If he is gone or dead, the chase ends. This includes a failed spawn in arrive, which
		// leaves arazId at -1.
		if (!(level.getEntity(state.arazId) instanceof ArazEntity araz) || !araz.isAlive()) {
			return true;
		}
		// A returning student's visit: he stands and watches first.
		if (state.watchTicks > 0) return tickWatch(level, player, araz, state);
		// The grab: hold the player up, then throw.
		if (state.holdTicks >= 0) {
			return tickHold(level, player, araz, state);
		}
		state.chaseTicks--;
		// He cries out every 70 ticks. Every second cry, on multiples of 140, uses the death
		// sound.
		if (state.chaseTicks % 70 == 0) {
			level.playSound(null, araz.getX(), araz.getY() + 2, araz.getZ(),
					state.chaseTicks % 140 == 0 ? Araz.DEATH_SOUND : Araz.HUNT_SOUND,
					SoundSource.HOSTILE, 1.5F, 0.75F);
		}
		double d = araz.distanceTo(player);
		// Time ran out, or the player ran far enough - he gives up.
		if (state.chaseTicks <= 0 || d > 70) {
			araz.forceVanish();
			return true;
		}
		// Grab distance: stop him, then lift the player into the air.
		if (d < 3.0) {
			state.holdTicks = HOLD_DURATION;
			araz.getNavigation().stop();
			araz.setCrouched(false);
			// Horizontal direction from him toward the player.
			double vx = player.getX() - araz.getX();
			double vz = player.getZ() - araz.getZ();
			double vl = Math.sqrt(vx * vx + vz * vz);
			// When they are under 0.001 blocks apart, the division would be by nearly zero, so the
			// direction falls back to +Z.
			state.faceX = vl < 1.0E-3 ? 0 : vx / vl;
			state.faceZ = vl < 1.0E-3 ? 1 : vz / vl;
			araz.gesture(ArazEntity.GESTURE_HOLD, HOLD_DURATION);   // execution pose for the clients
			// The synced target makes every client hide the player while this lasts.
			araz.setExecutionVictimId(player.getId());
			Wardrobes.release(player);
			level.playSound(null, player.getX(), player.getY(), player.getZ(),
					Araz.STARE_SOUND, SoundSource.HOSTILE, 1.3F, 0.5F);
		}
		return false;
	}

	/** The clock ran out: he appears at the ruin. */
	private static void arrive(ServerLevel level, ServerPlayer player, State state) {
		BlockPos base = PortalRuin.location(level);
		ArazEntity araz = Compat.create(Araz.ARAZ, level);
		if (araz == null) return;
		// The atan2 angle minus 90 gives game yaw, where 0 faces +Z. A player due +X gives atan2 0
		// and yaw -90, which faces +X.
		float faceYaw = (float) (Math.toDegrees(Math.atan2(player.getZ() - base.getZ(),
				player.getX() - base.getX())) - 90.0);
		Compat.placeAt(araz, base.getX() + 0.5, base.getY(), base.getZ() + 0.5, faceYaw, 0);
		HauntManager.dismissOthers(level, player);
		araz.beginEncounter(player, true, new StalkerProfile());
		araz.markWarden();
		// Faster while chasing.
		AttributeInstance speed = araz.getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed != null) {
			// ADD_MULTIPLIED_BASE with 0.35 makes him 1.35 times his base speed.
			speed.addTransientModifier(Compat.multiplyBase(CHASE_SPEED, 0.35));
		}
		level.addFreshEntity(araz);
		state.arazId = araz.getId();
		VoiceLines.say(player, VoiceLine.DONT_GO, araz.getX(), araz.getEyeY(), araz.getZ());

		level.sendParticles(ParticleTypes.REVERSE_PORTAL, base.getX() + 0.5,
				base.getY() + 2, base.getZ() + 0.5, 120, 1.0, 1.6, 0.4, 0.4);
		level.playSound(null, base.getX() + 0.5, base.getY() + 1, base.getZ() + 0.5,
				Araz.DEATH_SOUND, SoundSource.HOSTILE, 1.6F, 0.6F);
		level.playSound(null, base.getX() + 0.5, base.getY() + 1, base.getZ() + 0.5,
				Araz.GLITCH_SOUND, SoundSource.HOSTILE, 1.2F, 0.5F);
		player.sendSystemMessage(Component.translatable("araz.kalinti.geldi")
				.withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
	}

	/** He has the player: hold, then throw far away. */
	private static boolean tickHold(ServerLevel level, ServerPlayer player,
			ArazEntity araz, State state) {
		state.holdTicks--;
		// The first hold tick gives t 1, since holdTicks was just lowered from 68 to 67.
		int t = HOLD_DURATION - state.holdTicks;
		// Position halt: he does not walk off mid-hold.
		araz.getNavigation().stop();
		araz.setDeltaMovement(Vec3.ZERO);
		// Face the player.
		float faceYaw = (float) (Math.toDegrees(Math.atan2(state.faceZ, state.faceX)) - 90.0);
		araz.setYRot(faceYaw);
		araz.setYBodyRot(faceYaw);
		araz.setYHeadRot(faceYaw);

		// Keep the player from moving while held.
		player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 15, 10, false, false));
		// Ease the player into the air instead of snapping into the position.
		if (t >= GRAB_AT && t < THROW_AT) {
			// u goes from 0 at t 12 to 1 at t 20, lifting the player from 0.6 to 1.9 blocks above
			// his feet.
			double u = Math.min(1.0, (t - GRAB_AT) / 8.0);   // ease over ~8 ticks
			double tx = araz.getX() + state.faceX * 0.85;
			double tz = araz.getZ() + state.faceZ * 0.85;
			double ty = araz.getY() + 0.6 + u * 1.3;          // rises to 1.9: held by the scruff
			// The player is turned back toward him.
			float pYaw = faceYaw + 180.0F;
			player.setDeltaMovement(Vec3.ZERO);
			// Fall distance is cleared every tick, so the lift adds none.
			player.resetFallDistance();
			player.connection.teleport(tx, ty, tz, pYaw, -25f);
		}
		if (t == GRAB_AT) {
			level.playSound(null, player.getX(), player.getY() + 1, player.getZ(),
					SoundEvents.PLAYER_HURT_SWEET_BERRY_BUSH, SoundSource.PLAYERS, 1.0F, 0.5F);
			level.playSound(null, araz.getX(), araz.getY() + 2, araz.getZ(),
					Araz.HURT_SOUND, SoundSource.HOSTILE, 1.0F, 0.6F);
		}
		if (t == 30) {
			ArazSpeechPayload.say(player, "araz.kalinti.bogaz",
					Component.translatable("araz.kalinti.bogaz")
							.withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD, ChatFormatting.ITALIC));
			level.playSound(null, player.getX(), player.getY(), player.getZ(),
					Araz.MURMUR_SOUND, SoundSource.HOSTILE, 1.2F, 0.45F);
		}
		// The throw: far away from the ruin, slow-fall and darkness on landing.
		if (t < THROW_AT) return false;

		double ang = level.getRandom().nextDouble() * Math.PI * 2;
		// nextInt(250) gives 0 to 249, so the distance is 300 to 549.
		int dist = 300 + level.getRandom().nextInt(250);   // 300-549 blocks from the ruin
		// A returning student always lands at a fixed spot by the ruin.
		BlockPos ruin = PortalRuin.location(level);
		// The int cast truncates toward zero.
		int tx = ruin.getX() + (int) (Math.cos(ang) * dist);
		int tz = ruin.getZ() + (int) (Math.sin(ang) * dist);
		// On a return visit the landing is always 2 east and 58 south of the ruin, whatever was
		// drawn.
		if (state.revisit) { tx = ruin.getX() + 2; tz = ruin.getZ() + 58; }
		// The chunk is loaded first so the heightmap read below gives real terrain height.
		level.getChunk(tx >> 4, tz >> 4);   // make sure the landing chunk is loaded
		int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, tx, tz);
		// Climb until there are two free blocks for the player.
		BlockPos p = new BlockPos(tx, y, tz);
		// This climbs while either block is not air. It stops at topY - 2 even if no gap was
		// found.
		while (y < Compat.topY(level) - 2 && (!level.getBlockState(p).isAir() || !level.getBlockState(p.above()).isAir())) {
			y++;
			p = new BlockPos(tx, y, tz);
		}
		ArazTracker.get(level.getServer()).markBanished(player.getUUID());
		level.sendParticles(ParticleTypes.SQUID_INK, player.getX(), player.getY() + 1, player.getZ(),
				60, 0.4, 1.0, 0.4, 0.2);
		// The player lands one block above the found spot, and slow falling covers the drop.
		Compat.teleport(player, level, tx + 0.5, y + 1, tz + 0.5, player.getYRot(), 0);
		player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 200, 0, false, false));
		player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100, 0, false, false));
		level.playSound(null, tx + 0.5, y + 1, tz + 0.5, Araz.GLITCH_SOUND,
				SoundSource.HOSTILE, 1.2F, 0.6F);
		level.sendParticles(ParticleTypes.REVERSE_PORTAL, tx + 0.5, y + 1.5, tz + 0.5,
				60, 0.5, 1.0, 0.5, 0.15);
		ArazSpeechPayload.say(player, "araz.kalinti.birakti",
				Component.translatable("araz.kalinti.birakti")
						.withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
		HauntManager.playLater(player, Araz.GIGGLE_SOUND, 30);
		// This is cleared before he vanishes, so clients show the player again.
		araz.setExecutionVictimId(-1);
		araz.forceVanish();
		return true;
	}

	/** Spawns him at the ruin to watch a returning student. */
	private static void waitInHall(ServerLevel level, ServerPlayer player, State state) {
		BlockPos ruin = PortalRuin.location(level);
		ArazEntity araz = Compat.create(Araz.ARAZ, level);
		if (araz == null) return;
		// Stand 3.5 blocks north of the ruin's centre, facing the player.
		float faceYaw = (float) (Math.toDegrees(Math.atan2(
				player.getZ() - (ruin.getZ() - 3.5),
				player.getX() - (ruin.getX() + 0.5))) - 90.0);
		Compat.placeAt(araz, ruin.getX() + 0.5, ruin.getY(), ruin.getZ() - 3.5, faceYaw, 0);
		HauntManager.dismissOthers(level, player);
		araz.beginEncounter(player, false, new StalkerProfile());
		araz.markWarden();
		// tickWatch turns AI back on when the hunt starts.
		araz.setNoAi(true);   // standing watch, not stalking yet
		level.addFreshEntity(araz);
		state.arazId = araz.getId();
		// Setting this routes the following ticks into tickWatch.
		state.watchTicks = RETURN_WATCH;

		player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 120, 0, false, false));
		level.playSound(null, araz.getX(), araz.getEyeY(), araz.getZ(),
				Araz.STARE_SOUND, SoundSource.HOSTILE, 1.2F, 0.5F);
		// From the third visit on, the ruin stirs as well.
		if (state.visit >= 3) PortalRuin.stirNow(level);
		String line = state.visit >= 3 ? "araz.kalinti.donus3" : "araz.kalinti.donus";
		ArazSpeechPayload.say(player, line,
				Component.translatable(line).withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
	}

	/** Watching at the ruin: the hunt starts once the player comes close or goes for the chest. */
	private static boolean tickWatch(ServerLevel level, ServerPlayer player,
			ArazEntity araz, State state) {
		state.watchTicks--;
		// Keep facing the player.
		float yaw = (float) (Math.toDegrees(Math.atan2(player.getZ() - araz.getZ(),
				player.getX() - araz.getX())) - 90.0);
		araz.setYRot(yaw);
		araz.setYBodyRot(yaw);
		araz.setYHeadRot(yaw);

		// Walked more than 24 blocks away from the ruin: he giggles and vanishes.
		BlockPos ruin = PortalRuin.location(level);
		// This is the straight-line distance to the centre of the ruin's base block, height
		// included.
		double d = Math.sqrt(player.distanceToSqr(ruin.getX() + 0.5, ruin.getY(), ruin.getZ() + 0.5));
		if (d > 24) {
			HauntManager.playLater(player, Araz.GIGGLE_SOUND, 10);
			araz.forceVanish();
			return true;
		}
		// He murmurs every 60 ticks of the 400-tick watch.
		if (state.watchTicks % 60 == 0) {
			level.playSound(null, araz.getX(), araz.getEyeY(), araz.getZ(),
					Araz.MURMUR_SOUND, SoundSource.HOSTILE, 0.9F, 0.5F);
		}

		// Reaching the chest beside the ruin, or coming close to him, starts the hunt.
		BlockPos chest = ruin.offset(4, 0, -3);
		boolean reachingChest = player.distanceToSqr(chest.getX() + 0.5, chest.getY(),
				chest.getZ() + 0.5) < 6.25;
		boolean nearAraz = araz.distanceTo(player) < 6;
		if (reachingChest || nearAraz || state.watchTicks <= 0) {
			// Zero here sends later ticks past tickWatch into the chase and grab logic.
			state.watchTicks = 0;
			araz.setNoAi(false);
			araz.escalateToHunt();
			// On a return visit arrive never runs, so this is the only place his speed boost is
			// added.
			AttributeInstance speed = araz.getAttribute(Attributes.MOVEMENT_SPEED);
			if (speed != null) {
				speed.addTransientModifier(Compat.multiplyBase(CHASE_SPEED, 0.35));
			}
			level.playSound(null, araz.getX(), araz.getY() + 2, araz.getZ(),
					Araz.DEATH_SOUND, SoundSource.HOSTILE, 1.6F, 0.6F);
			VoiceLines.say(player, VoiceLine.IM_COMING, araz.getX(), araz.getEyeY(), araz.getZ());
		}
		return false;
	}

	/** Drops the chase state of one player. */
	public static void forget(UUID student) {
		// Only the entry is removed; an Araz already spawned is left in the world.
		STATES.remove(student);
	}

	public static void reset() {
		// This clears every player's entry the same way, leaving spawned entities alone.
		STATES.clear();
	}

}
