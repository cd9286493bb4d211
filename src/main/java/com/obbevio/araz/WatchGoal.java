/*
 * Runs the entity's quiet watching phase against its victim, active only while none of the hunt,
 * bed-visit, hanging or distant-watch states is set. Each tick it stops navigation, turns to face
 * the victim and goes through checks in a fixed order: a pending face rush, a scheduled whisper,
 * the closeness vanish, the easy-intro view timer, the stare test, and a random move into the
 * hunt. The counters are reset in start and change only inside tick and rushIntoFace, so they
 * describe one activation. Moves place the entity on ground found by HauntManager.findGround
 * instead of pathfinding.
 */
package com.obbevio.araz;

import java.util.EnumSet;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Sessizce izleme davranışı: Araz kurbana uzaktan bakar. Kurban başına uzun
 * süre bakarsa kaybolur, uzun süre görmezden gelirse sessizce yaklaşır;
 * ara sıra fısıldar ve zar tutarsa kovalamacaya geçer.
 */
public class WatchGoal extends Goal {

	private final ArazEntity stalker;
	/**
	 * Rises by one per tick while the victim looks at the head and drops by one per tick
	 * otherwise, so a brief glance away does not wipe it.
	 */
	private int stareTicks;
	/**
	 * Ticks since start; the whisper time and the delays before voice lines and escalation are
	 * compared against it.
	 */
	private int watchTicks;
	/**
	 * Consecutive unwatched ticks; at 400, outside intro and stage one, it triggers creepCloser
	 * and starts again from zero.
	 */
	private int ignoreTicks;
	/**
	 * The watchTicks value at which the whisper fires, from 60 to 139, or -1 so it never matches.
	 */
	private int whisperAt;
	/**
	 * While positive, being inside vanish distance does not vanish the entity, so a teleport
	 * behind the victim is not undone on the next tick.
	 */
	private int graceTicks;
	/**
	 * Countdown after a face rush; while it runs, tick does nothing else, and reaching zero
	 * vanishes the entity.
	 */
	private int introRushTicks;
	private int stareSoundCooldown;
	/**
	 * Gains 1 per tick in view and loses 2 per tick out of view, never below 0; reaching 20
	 * triggers the face rush.
	 */
	private int fovTicks;

	public WatchGoal(ArazEntity stalker) {
		this.stalker = stalker;
		this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		// The goal runs only in the default state with a living victim.
		return !this.stalker.isHuntMode() && !this.stalker.isBedVisit() && !this.stalker.isHanging()
				&& !this.stalker.isDistantWatch() && this.stalker.getVictim() != null
				&& this.stalker.getVictim().isAlive();
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}

	@Override
	public void start() {
		this.stareTicks = 0;
		this.watchTicks = 0;
		this.ignoreTicks = 0;
		this.graceTicks = 0;
		this.introRushTicks = 0;
		this.stareSoundCooldown = 0;
		this.fovTicks = 0;
		// Outside intro visits one start in four schedules a whisper; for example nextInt(80)
		// returning 30 gives whisperAt 90.
		this.whisperAt = (!this.stalker.isIntroVisit()
				&& this.stalker.getRandom().nextFloat() < 0.25F)
						? 60 + this.stalker.getRandom().nextInt(80)
						: -1;
		this.stalker.getNavigation().stop();
	}

	@Override
	public void tick() {
		ServerPlayer victim = this.stalker.getVictim();
		if (victim == null) {
			return;
		}
		this.watchTicks++;
		this.stalker.getNavigation().stop();
		this.stalker.getLookControl().setLookAt(victim, 60.0F, 60.0F);

		// Yüze fırladıktan sonra kısa bir bekleme, ardından kaybolur.
		if (this.introRushTicks > 0) {
			// The return below skips every other check for the 12 ticks that rushIntoFace sets.
			this.introRushTicks--;
			if (this.introRushTicks == 0) {
				this.stalker.vanishWithScare(1.0F);
			}
			return;
		}

		// Fısıltı: bazı satırlarda arkaya geçer ya da yaklaşır.
		if (this.watchTicks == this.whisperAt) {
			int w = this.stalker.isStageOne() ? 2 + this.stalker.getRandom().nextInt(2)
					: 1 + this.stalker.getRandom().nextInt(5);
			String line = "araz.fisilti." + w;
			ArazSpeechPayload.whisper(victim, line,
					Component.translatable(line)
							.withStyle(ChatFormatting.DARK_GRAY,
									ChatFormatting.ITALIC));
			if (w == 1 || w == 5) {
				if (this.teleportBehind(victim)) {
					// The grace is set only when a ground spot behind the victim was found and the
					// entity moved.
					this.graceTicks = 70;
				}
			} else if (w == 4) {
				this.stepCloser(victim, 0.5);
			}
		}
		if (this.graceTicks > 0) {
			this.graceTicks--;
		}
		if (this.stareSoundCooldown > 0) {
			this.stareSoundCooldown--;
		}

		boolean intro = this.stalker.isIntroVisit();
		double dist = this.stalker.distanceTo(victim);
		// The intro case rushes instead of vanishing; either way this tick ends here.
		if (dist < this.stalker.vanishDistance() && this.graceTicks <= 0) {
			if (intro) {
				this.rushIntoFace(victim);
			} else {
				this.stalker.vanishWithScare(DevMode.chance(0.35F));
			}
			return;
		}

		// Kolay tanıtım: Araz yaklaşık bir saniye görüş alanında kalırsa yüze fırlar.
		if (intro && this.stalker.isIntroEasy()) {
			// Example: 15 ticks in view and then 3 out of view leaves 15 - 6 = 9.
			this.fovTicks = this.inFieldOfView(victim) ? this.fovTicks + 1 : Math.max(0, this.fovTicks - 2);
			if (this.fovTicks >= 20) {
				this.rushIntoFace(victim);
				return;
			}
		}

		// Göz göze: bakış süresi birikirse kaybolur.
		boolean staring = this.isLookingAtHead(victim, intro ? 2.0 : 1.1) && dist < 64.0D;
		if (staring) {
			this.ignoreTicks = 0;
			// The sound plays only at the start of a stare streak and at most once per 100 ticks,
			// with a 30% chance of a voice line.
			if (this.stareTicks == 0 && this.stareSoundCooldown <= 0) {
				this.stareSoundCooldown = 100;
				this.stalker.level().playSound(null, this.stalker.getX(), this.stalker.getY(), this.stalker.getZ(),
						Araz.STARE_SOUND, SoundSource.HOSTILE, 1.6F, 1.0F);
				if (this.stalker.getRandom().nextFloat() < 0.3F) {
					VoiceLines.say(victim, VoiceLine.DONT_LOOK_AT_ME, this.stalker.getX(), this.stalker.getEyeY(),
							this.stalker.getZ());
				}
			}
			this.stareTicks++;
			if (this.stalker.isIntroVisit() && this.stareTicks >= 40) {
				this.rushIntoFace(victim);
				return;
			}
			// This branch does not return, so the escalation check below still runs in the same
			// tick.
			if (this.stareTicks > 30 && !this.stalker.isIntroVisit()) {
				Araz.grantAdvancement(victim, Araz.id("baktin"), "baktin");
				VoiceLines.say(victim, VoiceLine.I_SAW_YOU, this.stalker.getX(), this.stalker.getEyeY(),
						this.stalker.getZ());
				this.stalker.vanishWithScare(DevMode.chance(0.45F));
			}
		} else {
			this.stareTicks = Math.max(0, this.stareTicks - 1);
			// Bakılmadığında ara sıra seslenir; uzun süre görmezden gelinirse yaklaşır.
			if (this.watchTicks > 100 && this.stalker.getRandom().nextInt(DevMode.on ? 120 : 700) == 0) {
				VoiceLines.say(victim, VoiceLine.IM_WATCHING_YOU, this.stalker.getX(), this.stalker.getEyeY(),
						this.stalker.getZ());
			}
			// Short-circuiting means ignoreTicks is incremented only outside intro visits and
			// stage one.
			if (!intro && !this.stalker.isStageOne() && ++this.ignoreTicks >= 400) {
				this.ignoreTicks = 0;
				this.creepCloser(victim);
				// Ara sıra oyuncunun başını kendisine çevirir:
				if (this.stalker.getRandom().nextFloat() < 0.45F) {
					this.forceLook(victim);
				}
			}
		}

		// Uzun süredir hiçbir şey olmadıysa, zar tutarsa kovalamaca başlasın.
		if (!intro && this.watchTicks > 200 && this.stalker.getRandom().nextInt(400) == 0
				&& this.stalker.level() instanceof ServerLevel sl
				&& HauntManager.huntAllowed(sl, victim)) {
			this.stalker.escalateToHunt();
		}
	}

	/** Araz oyuncunun görüş konisinde ve görüş hattında mı? */
	private boolean inFieldOfView(ServerPlayer victim) {
		// Aims 2 blocks above the entity's feet; a point almost at the eyes counts as in view.
		Vec3 toHead = new Vec3(this.stalker.getX(), this.stalker.getY() + 2.0D, this.stalker.getZ())
				.subtract(victim.getEyePosition());
		if (toHead.lengthSqr() < 0.0001D) {
			return true;
		}
		// The unit vectors' dot product above 0.82 means within about 35 degrees of the view
		// direction.
		return toHead.normalize().dot(victim.getViewVector(1.0F)) > 0.82D
				&& victim.hasLineOfSight(this.stalker);
	}

	private boolean isLookingAtHead(ServerPlayer victim, double forgiveness) {
		Vec3 eye = victim.getEyePosition();
		Vec3 look = victim.getViewVector(1.0F);
		Vec3 head = new Vec3(this.stalker.getX(), this.stalker.getY() + 2.6D, this.stalker.getZ());
		Vec3 toHead = head.subtract(eye);
		double dot = toHead.dot(look);
		// A head behind the player, or level with the eye plane, never counts as stared at.
		if (dot <= 0.0D) {
			return false;
		}
		// The miss is the perpendicular distance from the head point to the view ray; for example,
		// a head 10 blocks ahead and 1 block to the side gives 1, which passes at 1.1 but not at a
		// smaller forgiveness.
		double miss = toHead.subtract(look.scale(dot)).length();
		return miss < forgiveness && victim.hasLineOfSight(this.stalker);
	}

	/** Tam yüzünün dibine fırlama. */
	private void rushIntoFace(ServerPlayer victim) {
		if (!(this.stalker.level() instanceof ServerLevel level)) {
			return;
		}
		Vec3 look = victim.getViewVector(1.0F);
		Vec3 flat = new Vec3(look.x, 0.0D, look.z).normalize();
		// Targets ground 1.4 blocks in front of the victim along the horizontal view direction,
		// and falls back to the victim's own block.
		BlockPos at = HauntManager.findGround(level, Mth.floor(victim.getX() + flat.x * 1.4D),
				victim.blockPosition().getY(), Mth.floor(victim.getZ() + flat.z * 1.4D));
		if (at == null) {
			at = victim.blockPosition();
		}
		// atan2 gives the angle toward the victim from +X, and subtracting 90 turns it into the
		// entity yaw; for a victim directly +Z, atan2 gives 90 and the yaw is 0.
		float yaw = (float) (Math.toDegrees(Math.atan2(victim.getZ() - (at.getZ() + 0.5D),
				victim.getX() - (at.getX() + 0.5D))) - 90.0F);
		Compat.placeAt(this.stalker, at.getX() + 0.5D, at.getY(), at.getZ() + 0.5D, yaw, 0.0F);
		level.playSound(null, victim.getX(), victim.getY(), victim.getZ(), Araz.STARE_SOUND, SoundSource.HOSTILE,
				1.8F, 0.7F);
		level.sendParticles(ParticleTypes.LARGE_SMOKE, this.stalker.getX(), this.stalker.getY() + 1.5D,
				this.stalker.getZ(), 18, 0.3D, 0.8D, 0.3D, 0.02D);
		this.introRushTicks = 12;
		// Marking the intro as seen happens when the rush starts, not when the vanish follows 12
		// ticks later.
		HauntManager.markIntroSeen(victim);
	}

	private boolean teleportBehind(ServerPlayer victim) {
		if (!(this.stalker.level() instanceof ServerLevel level)) {
			return false;
		}
		Vec3 look = victim.getViewVector(1.0F);
		Vec3 flat = new Vec3(look.x, 0.0D, look.z).normalize();
		// Uses ground 4 blocks behind the victim; returning false when none is found leaves the
		// grace unset.
		BlockPos at = HauntManager.findGround(level, Mth.floor(victim.getX() - flat.x * 4.0D),
				victim.blockPosition().getY(), Mth.floor(victim.getZ() - flat.z * 4.0D));
		if (at == null) {
			return false;
		}
		float yaw = (float) (Math.toDegrees(Math.atan2(victim.getZ() - (at.getZ() + 0.5D),
				victim.getX() - (at.getX() + 0.5D))) - 90.0F);
		Compat.placeAt(this.stalker, at.getX() + 0.5D, at.getY(), at.getZ() + 0.5D, yaw, 0.0F);
		return true;
	}

	private double nearest() {
		// The closest horizontal distance that stepCloser and creepCloser aim for: 1.5 blocks
		// beyond vanish distance.
		return this.stalker.vanishDistance() + 1.5D;
	}

	/** Tek adımda oyuncuya yaklaş (ışınlanarak). */
	private void stepCloser(ServerPlayer victim, double ratio) {
		if (!(this.stalker.level() instanceof ServerLevel level)) {
			return;
		}
		Vec3 flat = this.stalker.position().subtract(victim.position());
		flat = new Vec3(flat.x, 0.0D, flat.z);
		double dist = flat.length();
		if (dist < 0.001D) {
			return;
		}
		// Example with vanishDistance 3 (nearest 4.5): at dist 20 and ratio 0.5, keep is 10, so
		// the entity jumps 10 blocks; at dist 5, keep 4.5 is at least 4.25 and nothing moves.
		double keep = Math.max(this.nearest(), dist * ratio);
		if (keep >= dist - 0.75D) {
			return;
		}
		Vec3 off = flat.scale(keep / dist);
		BlockPos at = HauntManager.findGround(level, Mth.floor(victim.getX() + off.x),
				this.stalker.blockPosition().getY(), Mth.floor(victim.getZ() + off.z));
		// The final check uses the full distance to the chosen ground, because findGround can pick
		// a different height.
		if (at == null
				|| victim.distanceToSqr(at.getX() + 0.5D, at.getY(), at.getZ() + 0.5D) <= this.nearest() * this.nearest()) {
			return;
		}
		float yaw = (float) (Math.toDegrees(Math.atan2(victim.getZ() - (at.getZ() + 0.5D),
				victim.getX() - (at.getX() + 0.5D))) - 90.0F);
		Compat.placeAt(this.stalker, at.getX() + 0.5D, at.getY(), at.getZ() + 0.5D, yaw, 0.0F);
	}

	/** Oyuncunun başını Araz'ın başına çevirir ve mırıltı çalar. */
	private void forceLook(ServerPlayer victim) {
		double x = this.stalker.getX() - victim.getX();
		double y = this.stalker.getY() + 2.6D - victim.getEyeY();
		double z = this.stalker.getZ() - victim.getZ();
		double h = Math.sqrt(x * x + z * z);
		float yaw = (float) (Math.toDegrees(Math.atan2(z, x)) - 90.0F);
		// The sign is flipped because pitch is positive when looking down.
		float pitch = (float) -Math.toDegrees(Math.atan2(y, h));
		// Teleporting the player to their own position with a new rotation forces the client's
		// view onto the head.
		victim.connection.teleport(victim.getX(), victim.getY(), victim.getZ(), yaw, pitch);
		this.stalker.level().playSound(null, victim.getX(), victim.getY(), victim.getZ(), Araz.MURMUR_SOUND,
				SoundSource.HOSTILE, 0.7F, 0.55F);
	}

	/** Oyuncuya doğru birkaç blok ışınlanarak sessizce yaklaş. */
	private void creepCloser(ServerPlayer victim) {
		if (!(this.stalker.level() instanceof ServerLevel level)) {
			return;
		}
		Vec3 toVictim = victim.position().subtract(this.stalker.position());
		toVictim = new Vec3(toVictim.x, 0.0D, toVictim.z);
		double dist = toVictim.length();
		// Moves up to 3.5 blocks but never past nearest; for example at dist 6 with nearest 4.5
		// the step is 1.5, and steps under 0.75 are skipped.
		double step = Math.min(3.5D, dist - this.nearest());
		if (dist < 0.001D || step < 0.75D) {
			return;
		}
		Vec3 off = toVictim.scale(step / dist);
		BlockPos at = HauntManager.findGround(level, Mth.floor(this.stalker.getX() + off.x),
				this.stalker.blockPosition().getY(), Mth.floor(this.stalker.getZ() + off.z));
		if (at == null
				|| victim.distanceToSqr(at.getX() + 0.5D, at.getY(), at.getZ() + 0.5D) <= this.nearest() * this.nearest()) {
			return;
		}
		// Only the position changes; the current rotation is kept, and tick turns the entity to
		// face the victim again.
		Compat.placeAt(this.stalker, at.getX() + 0.5D, at.getY(), at.getZ() + 0.5D, this.stalker.getYRot(),
				this.stalker.getXRot());
	}

}
