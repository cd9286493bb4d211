/*
 * Runs a hostile stalker mob that follows one player through an encounter, with GeckoLib
 * animations chosen on the client from synchronized entity data written on the server. Encounter
 * state is set by beginEncounter and the mark methods, or by tick itself for a freely spawned mob,
 * which picks the nearest player. Each server tick first handles climbing, vaulting, timers and
 * golem throws, then checks in priority order whether the encounter ends, and finally handles
 * crouching, vehicle breaking, the heartbeat and light snuffing. Encounters end through vanish,
 * forceVanish or vanishSilently, which report to HauntManager unless the mob is standalone.
 * Attribute bonuses are transient modifiers keyed by Identifier and are removed before being
 * re-added, so applying one again replaces it rather than stacking it.
 */
package com.obbevio.araz;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.obbevio.araz.platform.Platform;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.VehicleEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraft.world.level.gameevent.EntityPositionSource;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.GameEventListener;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ArazEntity extends Monster implements GeoEntity {

    // === Animasyon arabirimi ===

    private final AnimatableInstanceCache animCache = GeckoLibUtil.createInstanceCache(this);

    // Hareket: değişken yürüyüşler + net sprint döngüleri
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    /**
     * The gait is picked by entity id modulo the array length, so one instance keeps the same walk
     * for its whole life; plain WALK is the fourth choice.
     */
    private static final RawAnimation[] WALKS = {
            RawAnimation.begin().thenLoop("walk_stalk"),  // sinsi süzülüş
            RawAnimation.begin().thenLoop("walk_limp"),   // titrek
            RawAnimation.begin().thenLoop("walk_puppet"), // oynak ipli kukla
            WALK
    };
    /**
     * Chosen by the same id modulo rule as WALKS, for example id 7 gives RUNS[7 % 3 = 1]
     * (run_charge) and WALKS[7 % 4 = 3] (walk).
     */
    private static final RawAnimation[] RUNS = {
            RawAnimation.begin().thenLoop("run_sprint"),   // sırtı bükük sprint
            RawAnimation.begin().thenLoop("run_charge"),   // omuz indirip dalış
            RawAnimation.begin().thenLoop("run_scuttle"),  // hızlı kısa adımlar
    };
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    /**
     * Played once rather than looped, and only while the synced ATTACK counter is above zero.
     */
    private static final RawAnimation ATTACK_ANIM = RawAnimation.begin().thenPlay("attack");
    // Oyun içi etkileşim jestleri (GESTURE senkron verisinde kimlik olarak yaşar)
    private static final RawAnimation[] GESTURES = {
            null,
            RawAnimation.begin().thenPlay("open_doors"),
            RawAnimation.begin().thenPlay("tear_down"),
            RawAnimation.begin().thenLoop("search_look"),
            RawAnimation.begin().thenPlay("sniff"),
            RawAnimation.begin().thenPlay("drag_out"),
            RawAnimation.begin().thenPlay("throat_hold"),
    };
    /**
     * Gesture ids index GESTURES directly; id 0 means no gesture, which is why slot 0 is null and
     * is never played.
     */
    public static final int GESTURE_OPEN = 1;
    public static final int GESTURE_TEAR = 2;
    public static final int GESTURE_LOOK = 3;
    public static final int GESTURE_SNIFF = 4;
    public static final int GESTURE_DRAG = 5;
    public static final int GESTURE_HOLD = 6;
    private static final RawAnimation EXECUTION_ANIM = RawAnimation.begin().thenPlay("infaz");
    private static final RawAnimation VAULT_ANIM = RawAnimation.begin().thenPlay("mantle");
    private static final RawAnimation SHAKE = RawAnimation.begin().thenLoop("shake");
    private static final RawAnimation CROUCH_WALK = RawAnimation.begin().thenLoop("crouch_walk");
    private static final RawAnimation CROUCH_IDLE = RawAnimation.begin().thenLoop("crouch_idle");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Runs on the client with a 5-tick transition and picks by priority: execution, then
        // vault, then attack, then a gesture while standing still, then crouch walk, run or walk
        // while moving, and finally crouch idle or idle.
        controllers.add(new AnimationController<>("hareket", 5, test -> {
            ArazEntity o = (ArazEntity) test.animatable();
            if (o.getExecutionTicks() > 0) return test.setAndContinue(EXECUTION_ANIM);
            if (o.getVaultTicks() > 0) return test.setAndContinue(VAULT_ANIM);
            if (o.getAttackTicks() > 0) return test.setAndContinue(ATTACK_ANIM);
            int g = o.getGesture();
            // The bounds check keeps an unknown id from indexing past the array, and any movement
            // overrides the gesture.
            if (g > 0 && g < GESTURES.length && !test.isMoving()) {
                return test.setAndContinue(GESTURES[g]);
            }
            if (test.isMoving()) {
                if (o.isCrouched()) return test.setAndContinue(CROUCH_WALK);
                // abs keeps the modulo index non-negative so the same id always maps to the same
                // gait.
                int k = Math.abs(o.getId());
                return test.setAndContinue(o.isRunning()
                        ? RUNS[k % RUNS.length] : WALKS[k % WALKS.length]);
            }
            return test.setAndContinue(o.isCrouched() ? CROUCH_IDLE : IDLE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animCache;
    }

    /**
     * Warden mobs ignore dismissSilently and never count as a lesson.
     */
    private boolean warden;
    /**
     * Carrier mobs never strike bystanders, are never saved, never count as a lesson and never
     * pick a victim on their own.
     */
    private boolean carrier;

    /**
     * Only ever set to true; nothing here clears it.
     */
    public void markCarrier() { this.carrier = true; }
    public boolean isWarden() { return warden; }
    public void markWarden() { this.warden = true; }

    // === Demir golem: kaldırıp fırlatma ===

    private int golemId = -1;
    /**
     * Counts down from 40 while the golem hangs overhead; the throw happens on the tick it reaches
     * zero.
     */
    private int golemHoldTicks;
    /**
     * Set to 600 ticks after a thrown golem lands, and blocks new grabs until it runs out.
     */
    private int golemCooldown;
    private boolean golemThrown;
    /**
     * Caps the flight at 50 ticks, so a golem that never touches the ground still triggers the
     * impact.
     */
    private int golemFlightTicks;

    /**
     * After this many ticks the encounter ends through vanish, and past twice this through
     * forceVanish, unless an execution is running.
     */
    private static final int MAX_ENCOUNTER_TICKS = 1500; // 75 sn

    /**
     * Kendisine saldıran demir golemi 2 sn havada tutar, sonra fırlatır; arada
     * yakındaki diğer canlılara da hafifçe vurur.
     */
    private void tickGolemAndOthers(ServerLevel level) {
        // Ticks down every call, including during hold and flight.
        if (golemCooldown > 0) golemCooldown--;

        // Flight phase: the impact deals 28 damage and a power-3 explosion at the golem, then
        // starts the cooldown.
        if (golemThrown) {
            golemFlightTicks--;
            Entity e = level.getEntity(golemId);
            // A golem that vanished or died resets the state without a cooldown, so another grab
            // can follow at once.
            if (!(e instanceof IronGolem g) || !g.isAlive()) {
                golemThrown = false;
                golemId = -1;
                return;
            }
            if (g.onGround() || golemFlightTicks <= 0) {
                // Yere çakıldı: hasar ve patlama
                Compat.damage(g, level, level.damageSources().mobAttack(this), 28f);
                level.explode(this, g.getX(), g.getY(), g.getZ(), 3f,
                        Level.ExplosionInteraction.MOB);
                level.playSound(null, this.getX(), this.getY(), this.getZ(),
                        Araz.HURT_SOUND, SoundSource.HOSTILE, 1.2f, 0.5f);
                golemThrown = false;
                golemId = -1;
                // 30 * 20 = 600 ticks, 30 seconds at 20 ticks per second.
                golemCooldown = 30 * 20;
            }
            return;
        }

        // Golemi başının üstünde asılı tutar
        if (golemHoldTicks > 0) {
            // Decremented first, so the call that brings it to zero does the throw in the else
            // branch below; the mob itself is frozen for the whole hold.
            golemHoldTicks--;
            this.getNavigation().stop();
            this.setDeltaMovement(Vec3.ZERO);
            Entity e = level.getEntity(golemId);
            if (!(e instanceof IronGolem g) || !g.isAlive()) {
                golemId = -1;
                golemHoldTicks = 0;
                return;
            }
            // With a hold of 40, the values 39 down to 1 hover the golem and value 0 throws it.
            if (golemHoldTicks > 0) {
                // Havada asılı
                g.setNoGravity(true);
                g.setDeltaMovement(Vec3.ZERO);
                // The golem is placed 3.2 blocks above the mob each tick, and gravity stays off so
                // it does not sag between ticks.
                g.setPos(this.getX(), this.getY() + 3.2, this.getZ());
                // Ink puffs appear on every eighth hold tick.
                if (golemHoldTicks % 8 == 0) {
                    level.sendParticles(ParticleTypes.SQUID_INK, g.getX(), g.getY() + 1.0,
                            g.getZ(), 6, 0.4, 0.5, 0.4, 0.02);
                }
            } else {
                // Fırlat: kurbandan uzağa doğru savur
                Vec3 dir = victim != null
                        ? new Vec3(this.getX() - victim.getX(), 0, this.getZ() - victim.getZ())
                        : this.getLookAngle();
                // Flattened to horizontal; a near-zero vector (victim straight under the mob) is
                // replaced by +X so normalize never gets zero length.
                dir = new Vec3(dir.x, 0, dir.z);
                dir = dir.lengthSqr() < 0.01 ? new Vec3(1, 0, 0) : dir.normalize();
                g.setNoGravity(false);
                // 1.25 horizontal speed with a 0.42 upward kick, pointing away from the victim.
                g.setDeltaMovement(dir.x * 1.25, 0.42, dir.z * 1.25);
                triggerAttackAnim();
                level.playSound(null, this.getX(), this.getY() + 2.0, this.getZ(),
                        SoundEvents.ENDER_PEARL_THROW, SoundSource.HOSTILE, 1.2f, 0.5f);
                golemThrown = true;
                golemFlightTicks = 50; // ~2.5 sn
            }
            return;
        }

        // Grabbing and bystander strikes are checked once per second and never during an
        // execution.
        if (tickCount % 20 != 0 || getExecutionTicks() > 0) return;

        // Kendisine saldıran demir golemi yakalar
        if (golemCooldown <= 0) {
            // Only golems within 4.5 blocks that are targeting this mob are caught; the first one
            // in the list is taken.
            List<IronGolem> golems = level.getEntitiesOfClass(IronGolem.class,
                    getBoundingBox().inflate(4.5),
                    gg -> gg.isAlive() && gg.getTarget() == this);
            if (!golems.isEmpty()) {
                IronGolem g = golems.get(0);
                golemId = g.getId();
                golemHoldTicks = 40;
                triggerAttackAnim();
                level.playSound(null, this.getX(), this.getY() + 2.0, this.getZ(),
                        Araz.STARE_SOUND, SoundSource.HOSTILE, 1.1f, 0.6f);
                return;
            }
        }

        if (carrier) return; // Taşıyıcı başkalarına dokunmaz.
        // About a 4% chance per one-second check to strike a bystander.
        if (getRandom().nextFloat() >= 0.04f) return;
        // Players, other Araz, golems, the mob's own passengers, tamed animals and owned entities
        // are excluded.
        List<LivingEntity> others = level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(3.0),
                e -> e.isAlive() && !(e instanceof Player) && !(e instanceof ArazEntity)
                        && !(e instanceof IronGolem)
                        && e.getVehicle() != this
                        && !(e instanceof TamableAnimal ta && ta.isTame())
                        && !(e instanceof OwnableEntity oe && oe.getOwner() != null));
        if (others.isEmpty()) return;
        // One random bystander takes 8 damage.
        LivingEntity bystander = others.get(getRandom().nextInt(others.size()));
        triggerAttackAnim();
        Compat.damage(bystander, level, level.damageSources().mobAttack(this), 8f);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, bystander.getX(), bystander.getY() + 0.8,
                bystander.getZ(), 10, 0.3, 0.4, 0.3, 0.03);
    }

    // === Veri senkronizasyonu ===

    private static final EntityDataAccessor<Boolean> CLIMBING =
            SynchedEntityData.defineId(ArazEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Remaining execution ticks; while above zero, damage is refused and timeouts wait.
     */
    private static final EntityDataAccessor<Integer> EXECUTION =
            SynchedEntityData.defineId(ArazEntity.class, EntityDataSerializers.INT);
    /**
     * Entity id of the execution victim, -1 when there is none.
     */
    private static final EntityDataAccessor<Integer> EXECUTION_VICTIM =
            SynchedEntityData.defineId(ArazEntity.class, EntityDataSerializers.INT);
    // Jest kimliği * 1000 + kalan tik
    private static final EntityDataAccessor<Integer> GESTURE =
            SynchedEntityData.defineId(ArazEntity.class, EntityDataSerializers.INT);
    /**
     * Counts down by one per server tick from 30, set by triggerAttackAnim.
     */
    private static final EntityDataAccessor<Integer> ATTACK =
            SynchedEntityData.defineId(ArazEntity.class, EntityDataSerializers.INT);
    /**
     * Remaining vault ticks, counting down from VAULT_TICKS while the scripted ledge climb runs.
     */
    private static final EntityDataAccessor<Integer> VAULT =
            SynchedEntityData.defineId(ArazEntity.class, EntityDataSerializers.INT);
    /**
     * Written only when the value changes, from the move control's speed modifier.
     */
    private static final EntityDataAccessor<Boolean> RUNNING =
            SynchedEntityData.defineId(ArazEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * While true, tick keeps the mob frozen until the victim comes close or time runs out.
     */
    private static final EntityDataAccessor<Boolean> HANGING =
            SynchedEntityData.defineId(ArazEntity.class, EntityDataSerializers.BOOLEAN);

    // Kişilik durumu (sunucu taraflı)
    private StalkerProfile profile;
    /**
     * Null until beginEncounter runs or a free spawn picks the nearest player; most
     * victim-dependent steps check for null first.
     */
    private ServerPlayer victim;
    /**
     * Hunt mode turns on crouch handling, vehicle breaking and creative-mode punishment, and keeps
     * distant watching from ending the encounter.
     */
    private boolean huntMode;
    private boolean bedVisit;
    private boolean closeVisit;
    private boolean glimpse;
    /**
     * Compared with encounterTicks; once exceeded, a glimpse vanishes.
     */
    private int glimpseDuration = 160;
    private boolean teleportUsed;
    private boolean introVisit;
    private boolean introEasy;
    // Gerçek karşılaşma; av modu ile birlikte ders sayılır
    private boolean realEncounter;
    /**
     * Cleared by beginEncounter; standalone mobs are saved, skip HauntManager reports and ignore
     * dismissSilently.
     */
    private boolean standalone = true; // beginEncounter ile başlatılmamış, serbest doğmuş
    /**
     * Tag that lets a standalone mob survive a reload; a loaded mob without it is discarded.
     */
    private static final String SPAWN_EGG_TAG = "araz_yumurta";
    // Kayıtlı dünyadan yüklendi mi
    private boolean loadedFromSave;
    /**
     * Makes the save-tag check run once, on the first server tick.
     */
    private boolean tagChecked;
    /**
     * Counts server ticks of this encounter; all encounter timeouts and the whisper time are
     * measured against it.
     */
    private int encounterTicks;
    /**
     * Ticks left until the next heartbeat; tickHeartbeat decrements it before checking.
     */
    private int heartbeatCooldown;

    /**
     * Last heard sound position and the game time it was heard, read through heardSoundAfter.
     */
    private Vec3 heardSound;
    private long heardAt;
    /**
     * Wrapped in DynamicGameEventListener so the level registers it through
     * updateDynamicGameEventListener.
     */
    private final DynamicGameEventListener<SoundEar> ear =
            new DynamicGameEventListener<>(new SoundEar());

    /**
     * Listens from 2.0 blocks above the mob's position within a 32-block radius.
     */
    private final class SoundEar implements GameEventListener {
        private final PositionSource source = new EntityPositionSource(ArazEntity.this, 2.0f);

        @Override
        public PositionSource getListenerSource() {
            return source;
        }

        @Override
        public int getListenerRadius() {
            return 32;
        }

        @Override
        public boolean handleGameEvent(ServerLevel level, Holder<GameEvent> event,
                                       GameEvent.Context context, Vec3 pos) {
            // Matched by suffix of the registered name, so any namespace for the same event path
            // is accepted.
            String name = event.getRegisteredName();
            // Kendi sesini duymaz; yalnızca nota bloğu, müzik kutusu ve patlamalar.
            if (context.sourceEntity() == ArazEntity.this) return false;
            if (!name.endsWith("note_block_play") && !name.endsWith("jukebox_play")
                    && !name.endsWith("explode")) return false;
            heardSound = pos;
            heardAt = level.getGameTime();
            // True reports the event as handled.
            return true;
        }
    }

    /**
     * Lets other code feed in a sound position, stamped with the current game time.
     */
    void hear(Vec3 pos) {
        heardSound = pos;
        heardAt = this.level().getGameTime();
    }

    /**
     * Returns the sound only if it was heard strictly after the given tick: heardAt 1000 with tick
     * 999 gives the position, with tick 1000 gives null.
     */
    Vec3 heardSoundAfter(long tick) {
        return heardSound != null && heardAt > tick ? heardSound : null;
    }

    @Override
    public void updateDynamicGameEventListener(
            BiConsumer<DynamicGameEventListener<?>, ServerLevel> consumer) {
        // Registered only on the server side.
        if (this.level() instanceof ServerLevel sl) consumer.accept(ear, sl);
    }

    // === Yaratıcı mod cezası ===

    /** Yaratıcı moddaki oyuncuyu hayatta kalma moduna düşürür. */
    private boolean punishCreative(ServerPlayer p) {
        // Returns true only when a punishment happened; hurtServer uses that to cancel the hit.
        if (!p.isCreative() || !ModConfig.get().creativePunishmentEnabled()) return false;
        if (!(this.level() instanceof ServerLevel sl)) return false;
        p.setGameMode(GameType.SURVIVAL);
        ArazSpeechPayload.say(p, "araz.yaratici",
                Component.translatable("araz.yaratici")
                        .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
        sl.playSound(null, p.getX(), p.getY(), p.getZ(),
                Araz.STARE_SOUND, SoundSource.HOSTILE, 1.4f, 0.55f);
        sl.sendParticles(ParticleTypes.LARGE_SMOKE, p.getX(), p.getY() + 1, p.getZ(),
                24, 0.4, 0.7, 0.4, 0.03);
        return true;
    }

    // Avdayken kurban yaratıcı moda geçerse 40 tik sonra cezalandırılır
    private int creativeEscapeTicks;

    /**
     * Any failed condition resets the counter, so the victim must stay in creative within 32
     * blocks, with no distant watch, for 40 ticks in a row.
     */
    private void tickCreativeEscape() {
        if (!huntMode || victim == null || !victim.isCreative()
                || distantWatch || distanceToSqr(victim) > 32 * 32) {
            creativeEscapeTicks = 0;
            return;
        }
        // Pre-increment: the 40th consecutive tick punishes and restarts the count.
        if (++creativeEscapeTicks >= 40) {
            creativeEscapeTicks = 0;
            punishCreative(victim);
        }
    }

    // === Temel özellikler ===

    public ArazEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.xpReward = 20;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Every synced key must be defined here with its default before it can be read or set.
        super.defineSynchedData(builder);
        builder.define(CLIMBING, false);
        builder.define(EXECUTION, 0);
        builder.define(EXECUTION_VICTIM, -1);
        builder.define(HANGING, false);
        builder.define(ATTACK, 0);
        builder.define(GESTURE, 0);
        builder.define(VAULT, 0);
        builder.define(RUNNING, false);
    }

    public boolean isRunning() {
        return this.entityData.get(RUNNING);
    }

    // === Kenara tırmanma: duvarda takılınca üstüne çıkar ===

    private static final int VAULT_TICKS = 18;
    /**
     * climbStallTicks counts consecutive stalled ticks; vaultCooldown blocks new vaults for 40
     * ticks after one, or 20 after a failed landing search.
     */
    private int climbStallTicks, vaultCooldown;
    private double lastClimbY;
    /**
     * Waypoints of the vault: start, pulled back from the wall, raised above the edge, and
     * landing.
     */
    private Vec3 vaultFrom, vaultOut, vaultUp, vaultTo;

    public int getVaultTicks() {
        return this.entityData.get(VAULT);
    }

    /** Tırmanırken takılıyorsa kenarın üstüne çıkar. True → tırmanma sürüyor. */
    private boolean tickVault() {
        // Returns true while a vault runs or starts this tick; tick then skips its normal climb
        // toggling.
        int vt = getVaultTicks();
        if (vt > 0) {
            vt--;
            // Progress from the already decremented counter: the first tick has vt 17, so t = 1/18
            // ≈ 0.056, and the last has vt 0, so t = 1.
            float t = (VAULT_TICKS - vt) / (float) VAULT_TICKS;
            // Üç bölüm: duvardan geri çekil - yukarı çık - iniş noktasına geç
            Vec3 pos;
            // Segments cover 0–0.28, 0.28–0.68 and 0.68–1, each rescaled to 0..1 and smoothed; at
            // t = 0.5 the rise uses (0.5 − 0.28) / 0.40 = 0.55, smoothed to about 0.575.
            if (t < 0.28f) pos = vaultFrom.lerp(vaultOut, smooth(t / 0.28f));
            else if (t < 0.68f) pos = vaultOut.lerp(vaultUp, smooth((t - 0.28f) / 0.40f));
            else pos = vaultUp.lerp(vaultTo, smooth((t - 0.68f) / 0.32f));
            // Position is set directly with physics off (noPhysics set at the start), and fall
            // distance is reset so the drop after the vault does no harm.
            this.getNavigation().stop();
            this.setDeltaMovement(Vec3.ZERO);
            this.setPos(pos.x, pos.y, pos.z);
            this.resetFallDistance();
            // Faces from start to landing; atan2 in degrees minus 90 converts to the game's yaw,
            // which counts from +Z.
            float yaw = (float) (Mth.atan2(vaultTo.z - vaultFrom.z,
                    vaultTo.x - vaultFrom.x) * (180.0 / Math.PI)) - 90f;
            this.setYRot(yaw);
            this.setYHeadRot(yaw);
            this.yBodyRot = yaw;
            this.entityData.set(VAULT, vt);
            // At the end physics returns, CLIMBING clears (which refreshes dimensions), and a
            // 40-tick cooldown starts.
            if (vt == 0) {
                this.noPhysics = false;
                this.entityData.set(CLIMBING, false);
                vaultCooldown = 40;
            }
            return true;
        }
        if (vaultCooldown > 0) vaultCooldown--;
        // Av yukarıda + duvara dayalı + yükselmiyor = tırmanışta takıldı
        boolean stalled = victim != null && victim.getY() - this.getY() > 1.5
                && (isClimbing() || horizontalCollision)
                && this.getY() - lastClimbY < 0.01 && getExecutionTicks() <= 0 && !isHanging();
        // Stored after the comparison, so each tick compares against the previous tick's height.
        lastClimbY = this.getY();
        climbStallTicks = stalled ? climbStallTicks + 1 : 0;
        // A vault needs 10 stalled ticks in a row and no cooldown.
        if (climbStallTicks < 10 || vaultCooldown > 0) return false;
        climbStallTicks = 0;

        // No landing found means another search only after 20 ticks, not on every tick.
        Vec3 landing = findVaultLanding();
        if (landing == null) {
            vaultCooldown = 20;
            return false;
        }
        // Backs away from the landing; fallbacks are the reverse look direction and then +X when
        // the vector is near zero.
        Vec3 out = new Vec3(this.getX() - landing.x, 0, this.getZ() - landing.z);
        out = out.lengthSqr() < 0.01 ? this.getLookAngle().multiply(-1, 0, -1) : out;
        out = out.lengthSqr() < 0.01 ? new Vec3(1, 0, 0) : out.normalize();
        vaultFrom = this.position();
        // Pulled back 1.1 blocks from the wall before rising.
        vaultOut = vaultFrom.add(out.scale(1.1));
        vaultUp = new Vec3(vaultOut.x, landing.y + 0.45, vaultOut.z); // kenarın rahat üstü
        vaultTo = landing;
        // Physics off lets the mob pass through the wall; CLIMBING true switches to
        // CLIMB_DIMENSIONS.
        this.noPhysics = true;
        this.entityData.set(CLIMBING, true);
        this.entityData.set(VAULT, VAULT_TICKS);
        return true;
    }

    /**
     * Smoothstep 3t² − 2t³ on the clamped input: 0 → 0, 0.5 → 0.5, 1 → 1, easing at both ends.
     */
    private static float smooth(float t) {
        t = Mth.clamp(t, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /** Yukarıda, avın yakınında üstünde durulabilecek en uygun yüzey. */
    private Vec3 findVaultLanding() {
        // Scans x and z from −3 to 3 and y from +1 to +6, 294 positions; it reads victim
        // unguarded, so it relies on tickVault's non-null check.
        BlockPos base = this.blockPosition();
        boolean victimOutdoors = this.level().canSeeSky(victim.blockPosition());
        Vec3 best = null;
        double bestScore = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(
                base.offset(-3, 1, -3), base.offset(3, 6, 3))) {
            BlockPos under = p.below();
            VoxelShape shape = this.level().getBlockState(under).getCollisionShape(this.level(), under);
            // A position counts only if the block below has a collision shape to stand on.
            if (shape.isEmpty()) continue;
            // The top comes from the real shape height, so slabs and similar blocks are measured
            // correctly.
            double top = under.getY() + shape.max(Direction.Axis.Y);
            // The landing must be at least one block above the mob's feet and no more than one
            // block above the victim's.
            if (top < this.getY() + 1.0 || top > victim.getY() + 1.0) continue;
            Vec3 room = new Vec3(p.getX() + 0.5, top, p.getZ() + 0.5);
            // The climb-sized box must fit there; the slight deflate stops mere contact from
            // counting as a collision.
            if (!this.level().noCollision(this, CLIMB_DIMENSIONS.makeBoundingBox(room).deflate(0.001)))
                continue;
            // Lowest score wins: squared distance to the mob plus a quarter of the squared
            // distance to the victim, for example 4 + 0.25 * 20 = 9.
            double score = room.distanceToSqr(this.position())
                    + 0.25 * room.distanceToSqr(victim.position());
            // If the victim is under open sky, covered spots get a 12-point penalty.
            if (victimOutdoors && !this.level().canSeeSky(p)) score += 12; // kapalı alana inme
            if (score < bestScore) {
                bestScore = score;
                best = room;
            }
        }
        return best;
    }

    public int getAttackTicks() {
        return this.entityData.get(ATTACK);
    }

    /**
     * The synced value packs id * 1000 + ticks left, so 3040 gives gesture 3.
     */
    public int getGesture() {
        return this.entityData.get(GESTURE) / 1000;
    }

    /** İstemcide oynayacak jesti verilen tik boyunca tutar. */
    public void gesture(int id, int frames) {
        // Frames are capped at 999 so the count never spills into the id digits; gesture(3, 40)
        // stores 3040.
        this.entityData.set(GESTURE, id * 1000 + Math.min(999, frames));
    }

    public void triggerAttackAnim() {
        // 30 ticks of attack animation, counted down in tick.
        this.entityData.set(ATTACK, 30);
    }

    public boolean isHanging() {
        return this.entityData.get(HANGING);
    }

    /** Yerçekimi kapalı, asılı bekler. */
    public void markHanging() {
        // Frozen in tick until the victim is within 4 blocks or the encounter reaches 1200 ticks.
        this.entityData.set(HANGING, true);
        this.setNoGravity(true);
    }

    public int getExecutionTicks() {
        return this.entityData.get(EXECUTION);
    }

    /**
     * Set from outside this class; while positive, damage, timeouts and the heartbeat are all held
     * back.
     */
    public void setExecutionTicks(int ticks) {
        this.entityData.set(EXECUTION, ticks);
    }

    public int getExecutionVictimId() {
        return this.entityData.get(EXECUTION_VICTIM);
    }

    public void setExecutionVictimId(int id) {
        this.entityData.set(EXECUTION_VICTIM, id);
    }

    public boolean isClimbing() {
        return this.entityData.get(CLIMBING);
    }

    // === Eğilme: alçak geçitler ===

    private static final EntityDimensions CLIMB_DIMENSIONS = EntityDimensions.scalable(0.8f, 2.0f);
    /**
     * 1.8 tall instead of the type's default, used only while in the crouching pose.
     */
    private static final EntityDimensions CROUCH_DIMENSIONS = EntityDimensions.scalable(0.8f, 1.8f);
    /**
     * Set to 30 on crouching and reduced by 5 per updateCrouch call, so a crouch lasts at least
     * about 30 ticks while hunting.
     */
    private int crouchHoldTicks;
    /**
     * Player to look at for listenTicks ticks after listenTo.
     */
    private Player listening;
    private int listenTicks;

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // The climbing size takes priority over pose.
        if (isClimbing()) return CLIMB_DIMENSIONS;
        return pose == Pose.CROUCHING ? CROUCH_DIMENSIONS : super.getDefaultDimensions(pose);
    }

    public boolean isCrouched() {
        return this.getPose() == Pose.CROUCHING;
    }

    /** Biri seslendi; kısa bir süre ona bakar. */
    public void listenTo(Player p) {
        // Looks at the player for 50 ticks.
        this.listening = p;
        this.listenTicks = 50;
    }

    /**
     * Returns false only when standing up would not fit; navigation stops so the next path is
     * built for the new height.
     */
    public boolean setCrouched(boolean crouched) {
        if (crouched == isCrouched()) return true;
        if (!crouched && !fitsStanding(position())) return false;
        this.setPose(crouched ? Pose.CROUCHING : Pose.STANDING);
        crouchHoldTicks = crouched ? 30 : 0;
        getNavigation().stop();
        return true;
    }

    /**
     * Tests the type's default size at the given point, shrunk slightly so mere contact does not
     * count.
     */
    boolean fitsStanding(Vec3 at) {
        return level().noCollision(this,
                getType().getDimensions().makeBoundingBox(at).deflate(0.001));
    }

    /**
     * Avdayken ayakta sığmıyorsa ya da yolun önü alçaksa eğilir, geçince kalkar.
     */
    private void updateCrouch() {
        // Minus 5 because this runs every fifth tick.
        if (crouchHoldTicks > 0) crouchHoldTicks -= 5;
        boolean hunting = huntMode && victim != null && !isClimbing() && !isHanging();
        if (!isCrouched()) {
            // Crouches only while hunting, and only if standing does not fit here or a node just
            // ahead is too low.
            if (hunting && (!fitsStanding(position()) || isPathLow())) setCrouched(true);
            return;
        }
        // Eğilmişken: avdayken bekleme süresi ya da alçak geçit bitene dek kalkmaz
        if (hunting && (crouchHoldTicks > 0 || isPathLow())) return;
        setCrouched(false);
    }

    /**
     * Checks at most the next four path nodes: with next index 2 and 5 nodes, nodes 2, 3 and 4.
     */
    private boolean isPathLow() {
        Path path = getNavigation().getPath();
        if (path == null || path.isDone()) return false;
        int last = Math.min(path.getNodeCount(), path.getNextNodeIndex() + 4);
        for (int i = path.getNextNodeIndex(); i < last; i++) {
            Node d = path.getNode(i);
            if (!fitsStanding(new Vec3(d.x + 0.5, d.y, d.z + 0.5))) return true;
        }
        return false;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        // CLIMBING changes the size from getDefaultDimensions, so a refresh is needed on both
        // sides when it syncs.
        super.onSyncedDataUpdated(key);
        if (CLIMBING.equals(key)) refreshDimensions();
    }

    @Override
    public boolean onClimbable() {
        // The synced climbing flag makes movement treat the mob as on a ladder.
        return isClimbing();
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Wall-climber navigation lets paths go up walls, which the climbing flag and vault rely
        // on.
        return new WallClimberNavigation(this, level);
    }

    // === Öznitelikler ve yapay zeka ===

    public static AttributeSupplier.Builder createAttributes() {
        // Base stats before the transient bonuses applied during an encounter.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 80.0)
                .add(Attributes.MOVEMENT_SPEED, 0.38)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers run first: floating, then BedWatchGoal, StrikeGoal and WatchGoal.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new BedWatchGoal(this));
        this.goalSelector.addGoal(2, new StrikeGoal(this));
        this.goalSelector.addGoal(3, new WatchGoal(this));
    }

    // Ders sayısına göre hız bonusu
    private static final Identifier SPEED_BONUS =
            Araz.id("ders_hizi");
    // Çoklu oyuncu: ek oyuncu başına güçlenme
    private static final Identifier MULTI_HEALTH =
            Araz.id("coklu_can");
    private static final Identifier MULTI_DAMAGE =
            Araz.id("coklu_hasar");
    // Mühür yakındayken güçlenme
    private static final Identifier SEAL_HEALTH =
            Araz.id("muhur_can");
    private static final Identifier SEAL_DAMAGE =
            Araz.id("muhur_hasar");
    /**
     * Set once and never cleared, so the seal bonus is applied at most once per mob.
     */
    private boolean sealEmpowerment;
    // Oyuncunun gücüne göre ölçekleme
    private static final Identifier POWER_HEALTH =
            Araz.id("guc_can");
    private static final Identifier POWER_DAMAGE =
            Araz.id("guc_hasar");
    /**
     * Each id here is removed before being re-added, so reapplying a bonus replaces it.
     */
    private static final Identifier CONFIG_DAMAGE =
            Araz.id("ayar_hasar");
    private static final Identifier POWER_ARMOR = Araz.id("guc_zirh");
    private static final Identifier POWER_TOUGHNESS =
            Araz.id("guc_sertlik");

    /**
     * Güç farkındalığı: oyuncunun güç kademesine göre can, hasar, zırh ve sertlik
     * ekler; hepsinin bir üst sınırı vardır.
     */
    void applyPowerScaling(ServerPlayer victim) {
        // Health bonus is max(48 * tier, player attack * 8 − 80), capped at 1500: tier 2 with
        // attack 20 gives max(96, 80) = 96; tier 0 removes all four bonuses.
        if (!(this.level() instanceof ServerLevel sl)) return;
        int tier = PowerAwareness.tier(sl, victim);
        double wantedHealth = tier > 0
                ? Math.min(1500.0, Math.max(48.0 * tier, victim.getAttributeValue(Attributes.ATTACK_DAMAGE) * 8.0 - 80.0))
                : 0;
        setPowerModifier(Attributes.MAX_HEALTH, POWER_HEALTH, wantedHealth);
        // Tier 2 gives +5 damage, +6 armor (cap 20) and +3 toughness (cap 12).
        setPowerModifier(Attributes.ATTACK_DAMAGE, POWER_DAMAGE, 2.5 * tier);
        // Zırh ve sertlik üst sınırlı
        setPowerModifier(Attributes.ARMOR, POWER_ARMOR, Math.min(20.0, 3.0 * tier));
        setPowerModifier(Attributes.ARMOR_TOUGHNESS, POWER_TOUGHNESS, Math.min(12.0, 1.5 * tier));
        // Heals to the new maximum so the bonus takes effect at once.
        setHealth(getMaxHealth());
    }

    private void setPowerModifier(Holder<Attribute> attr,
                                   Identifier id, double amount) {
        // A zero or negative amount only removes the old modifier.
        AttributeInstance a = getAttribute(attr);
        if (a == null) return;
        Compat.removeModifier(a, id);
        if (amount > 0) a.addTransientModifier(Compat.additive(id, amount));
    }

    /** Hasar ayarı çarpanını saldırı özniteliğine uygular (kaydedilmez). */
    public void applyDamageSetting() {
        // Adds value * (f − 1) so the total becomes value * f: a 6 attack with factor 1.5 gains +3
        // for 9; the old modifier is removed first so it is not scaled again.
        AttributeInstance a = getAttribute(Attributes.ATTACK_DAMAGE);
        if (a == null) return;
        Compat.removeModifier(a, CONFIG_DAMAGE);
        float f = ModConfig.get().damageFactor();
        if (f != 1.0f) a.addTransientModifier(
                Compat.additive(CONFIG_DAMAGE, a.getValue() * (f - 1.0f)));
    }

    /** Ekipçe av: yakındaki her ek oyuncu başına can ve hasar ekler. */
    private void applyMultiplayerScaling() {
        // Counts non-spectator players within 32 blocks, the victim included; 3 players give 2
        // extra, so +60 health and +3 damage.
        long others = this.level().players().stream()
                .filter(p -> !p.isSpectator()
                        && p.distanceToSqr(this) < 32 * 32)
                .count();
        int extra = (int) Math.max(0, others - 1);
        AttributeInstance health = getAttribute(Attributes.MAX_HEALTH);
        AttributeInstance damage = getAttribute(Attributes.ATTACK_DAMAGE);
        if (health != null) {
            Compat.removeModifier(health, MULTI_HEALTH);
            if (extra > 0) health.addTransientModifier(
                    Compat.additive(MULTI_HEALTH, 30.0 * extra));
            setHealth(getMaxHealth());
        }
        if (damage != null) {
            Compat.removeModifier(damage, MULTI_DAMAGE);
            if (extra > 0) damage.addTransientModifier(
                    Compat.additive(MULTI_DAMAGE, 1.5 * extra));
        }
    }

    /** Mühür yakındayken bir kez güçlenir. */
    private void sealEmpowerment(ServerLevel level) {
        // +80 health and +4 damage; the flag stops tick from calling this again.
        sealEmpowerment = true;
        AttributeInstance health = getAttribute(Attributes.MAX_HEALTH);
        AttributeInstance damage = getAttribute(Attributes.ATTACK_DAMAGE);
        if (health != null) {
            Compat.removeModifier(health, SEAL_HEALTH);
            health.addTransientModifier(Compat.additive(SEAL_HEALTH, 80.0));
            setHealth(getMaxHealth());
        }
        if (damage != null) {
            Compat.removeModifier(damage, SEAL_DAMAGE);
            damage.addTransientModifier(Compat.additive(SEAL_DAMAGE, 4.0));
        }
        level.playSound(null, this.getX(), this.getY(), this.getZ(),
                Araz.DEATH_SOUND, SoundSource.HOSTILE, 1.3f, 0.6f);
        level.sendParticles(ParticleTypes.SQUID_INK, this.getX(), this.getY() + 1.6,
                this.getZ(), 60, 0.5, 1.2, 0.5, 0.15);
    }

    /**
     * Clears standalone, so saving is skipped and HauntManager gets reports; speed, group and
     * power bonuses follow, each heal fully applying afterward.
     */
    public void beginEncounter(ServerPlayer target, boolean hunt, StalkerProfile profile) {
        this.victim = target;
        this.huntMode = hunt;
        this.profile = profile;
        this.standalone = false;
        this.setTarget(target);
        this.setPersistenceRequired();
        applyLessonSpeed(target);
        applyMultiplayerScaling();
        applyPowerScaling(target);
    }

    /** Kurbanın aldığı ders sayısına göre hız bonusu. */
    private void applyLessonSpeed(ServerPlayer target) {
        // 4% of base speed per lesson, capped at 60% from 15 lessons on: 5 lessons give +20%.
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null || !(level() instanceof ServerLevel sl)) return;
        int lessons = ArazTracker.get(sl.getServer()).lessons(target.getUUID());
        double bonus = Math.min(0.60, lessons * 0.04);
        Compat.removeModifier(speed, SPEED_BONUS);
        if (bonus > 0) {
            speed.addTransientModifier(
                    Compat.multiplyBase(SPEED_BONUS, bonus));
        }
    }

    public StalkerProfile getProfile() { return profile; }
    public ServerPlayer getVictim() { return victim; }
    public boolean isHuntMode() { return huntMode; }

    /**
     * Switching to hunt also plays the IM_COMING line to the victim from the mob's position.
     */
    void escalateToHunt() {
        this.huntMode = true;
        VoiceLines.say(this.victim, VoiceLine.IM_COMING,
                this.getX(), this.getEyeY(), this.getZ());
    }

    public void markBedVisit() { this.bedVisit = true; }
    public boolean isBedVisit() { return bedVisit; }
    public void markCloseVisit() { this.closeVisit = true; }
    public void markGlimpse() { this.glimpse = true; }

    /** 1. evre: kaybolurken ani korkutma yapılmaz. */
    private boolean stageOne;

    public void markStageOne() { this.stageOne = true; }
    public boolean isStageOne() { return stageOne; }

    /** Uzaktan izleme: kıpırdamadan bakar, gerekirse sessizce çekilir. */
    private boolean distantWatch;
    private int distantDuration;
    private int distantWhisperAt = -1; // ne zaman fısıldayacağı (-1: fısıldamaz)
    private int distantStareTicks;

    /**
     * Whisper tick is 60 plus a random value below duration / 2; duration 400 gives 60–259, and
     * max(1, …) keeps the bound positive for short durations.
     */
    public void markDistantWatch(int durationTicks, boolean whisper) {
        this.distantWatch = true;
        this.distantDuration = durationTicks;
        this.distantWhisperAt = whisper
                ? 60 + getRandom().nextInt(Math.max(1, durationTicks / 2)) : -1;
    }

    public boolean isDistantWatch() { return distantWatch; }

    private void tickDistantWatch() {
        // Stands still facing the victim for the whole watch.
        this.getNavigation().stop();
        this.getLookControl().setLookAt(victim, 60f, 60f);
        // Exact match, so the whisper plays at most once.
        if (encounterTicks == distantWhisperAt) {
            VoiceLines.sayFromBehind(victim, VoiceLine.IM_WATCHING_YOU);
        }
        // Kurban uzun süre bakarsa, 40 bloktan fazla yaklaşırsa ya da süre dolarsa çekilir
        Vec3 center = new Vec3(this.getX(), this.getY() + 2.6, this.getZ());
        // Vector from the victim's eyes to a point 2.6 blocks above the mob's feet.
        Vec3 toC = center.subtract(victim.getEyePosition());
        // A dot product above 0.995 means the victim looks within about 5.7 degrees of that point.
        boolean staring = toC.lengthSqr() > 1.0e-4
                && toC.normalize().dot(victim.getViewVector(1.0f)) > 0.995;
        // Rises while stared at and falls otherwise, never below zero; 30 makes the mob withdraw.
        distantStareTicks = staring ? distantStareTicks + 1
                : Math.max(0, distantStareTicks - 1);
        // Stays while stared at for under 30, the victim is at least 40 blocks away and time
        // remains; once per second it withdraws if another living Araz is within 160 blocks.
        if (distantStareTicks < 30 && !(distanceToSqr(victim) < 40 * 40)
                && encounterTicks <= distantDuration) {
            // Yakında başka bir Araz varsa kenara çekilir
            if (encounterTicks % 20 == 0
                    && !level().getEntitiesOfClass(ArazEntity.class,
                            getBoundingBox().inflate(160),
                            o -> o != this && o.isAlive()).isEmpty()) {
                vanishSilently();
            }
            return;
        }
        vanishSilently();
    }

    /** İnfazda, mühürle bağlıyken, serbestken ya da bekçiyken çekilmez; aksi halde sessizce çekilir. */
    public void dismissSilently() {
        // Refused during execution, while seal-bound, and for standalone or warden mobs.
        if (getExecutionTicks() > 0 || isSealBound() || standalone || warden) return;
        vanishSilently();
    }

    private void vanishSilently() {
        // Reports only the end of the watch, not an encounter end, and removes the mob with no
        // effects.
        if (!standalone && victim != null)
            HauntManager.distantWatchEnded(victim.getUUID());
        discard();
    }

    /** Geçici görünüm: 'duration' tikten sonra çekilir. */
    public void markGlimpse(int duration) {
        // Sets the tick count after which the glimpse check in tick vanishes.
        this.glimpse = true;
        this.glimpseDuration = duration;
    }

    /** Bu karşılaşmada ışınlanma kullanıldı mı? */
    public boolean teleportUsed() { return teleportUsed; }
    /** Işınlanma hakkını harcar. */
    public void useTeleport() { this.teleportUsed = true; }
    public void markIntroVisit() { markIntroVisit(false); }
    public void markIntroVisit(boolean easy) { this.introVisit = true; this.introEasy = easy; }
    public boolean isIntroEasy() { return introEasy; }
    // Gerçek karşılaşma: ders sayılır
    public void markReal() { this.realEncounter = true; }
    /** Ders sayılır mı: bekçi ya da taşıyıcı değilse, gerçek karşılaşma ya da av ise. */
    public boolean countsAsLesson() { return !warden && !carrier && (realEncounter || huntMode); }
    public boolean isIntroVisit() { return introVisit; }
    public boolean isCloseVisit() { return closeVisit; }

    /**
     * A close visit vanishes from 2.5 blocks, any other visit from 12.
     */
    public double vanishDistance() {
        return closeVisit ? 2.5 : 12.0;
    }

    /** Kaybolurken verilen olasılıkla kurbana ani korkutma gönderir. */
    public void vanishWithScare(float chance) {
        // A seal-bound mob goes straight to vanish, which keeps it; the scare is skipped in light
        // mode, in stage one, or without a victim.
        if (isSealBound()) { vanish(); return; }
        if (victim != null && level() instanceof ServerLevel
                && !ModConfig.get().lightModeEnabled()
                && !stageOne && getRandom().nextFloat() < chance) {
            Platform.I.sendToPlayer(victim, JumpscarePayload.INSTANCE);
            HauntManager.playLater(victim, Araz.GIGGLE_SOUND, 35);
        }
        vanish();
    }

    /**
     * Kurban mührü tutuyor ve 32 blok içindeyse Araz ona bağlıdır: kaybolamaz.
     */
    private boolean isSealBound() {
        // 32 * 32 compares squared distance, so bound means within 32 blocks.
        return victim != null && victim.isAlive() && !victim.isSpectator()
                && LastLineItem.heldBy(victim) && distanceToSqr(victim) < 32 * 32;
    }

    /** Mühürle bağlıyken kaybolamaz; aksi halde kaybolur. */
    public void vanish() {
        // While bound the mob stays and shows particles each call, with a sound only on ticks
        // divisible by 40.
        if (isSealBound()) {
            if (level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.REVERSE_PORTAL, this.getX(),
                        this.getY() + 1.5, this.getZ(), 25, 0.4, 0.8, 0.4, 0.25);
                if (tickCount % 40 == 0)
                    sl.playSound(null, this.getX(), this.getY(), this.getZ(),
                            Araz.HURT_SOUND, SoundSource.HOSTILE, 0.8f, 0.6f);
            }
            return;
        }
        forceVanish();
    }

    private void releaseGolem() {
        // Gravity is turned back on so a held golem is not left floating.
        if (golemId != -1 && this.level() instanceof ServerLevel sl
                && sl.getEntity(golemId) instanceof IronGolem g) {
            g.setNoGravity(false);
        }
        golemId = -1;
        golemHoldTicks = 0;
        golemThrown = false;
    }

    @Override
    public void remove(RemovalReason reason) {
        // Every removal path releases the golem first.
        releaseGolem();
        super.remove(reason);
    }

    /** Her koşulda kaybolur. */
    public void forceVanish() {
        // Smoke, portal particles and sound, then for non-standalone mobs the encounter end with
        // its lesson and intro flags.
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.LARGE_SMOKE, this.getX(), this.getY() + 1.2,
                    this.getZ(), 40, 0.3, 0.9, 0.3, 0.02);
            sl.sendParticles(ParticleTypes.PORTAL, this.getX(), this.getY() + 1.2,
                    this.getZ(), 30, 0.3, 0.9, 0.3, 0.4);
            sl.playSound(null, this.getX(), this.getY(), this.getZ(),
                    Araz.VANISH_SOUND, SoundSource.HOSTILE, 1.0f, 1.0f);
            if (!standalone && victim != null)
                HauntManager.encounterEnded(victim.getUUID(), sl,
                        countsAsLesson(), introVisit);
            this.discard();
        } else {
            this.discard();
        }
    }

    /**
     * Only standalone, non-carrier mobs are written to the save; a loaded mob without the spawn
     * tag is removed on its first tick.
     */
    @Override
    public boolean shouldBeSaved() {
        // Yalnızca serbest ve taşıyıcı olmayan Araz kaydedilir.
        return standalone && !carrier && super.shouldBeSaved();
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Read on the first tick to decide between discarding and tagging.
        loadedFromSave = true;
    }

    @Override
    public void tick() {
        // Everything after the client check runs only on the server.
        super.tick();
        if (this.level().isClientSide()) return;
        // On the first tick, a loaded untagged mob is discarded, and a freshly spawned standalone
        // non-carrier gets the tag so it survives later loads.
        if (!tagChecked) {
            tagChecked = true;
            if (loadedFromSave) {
                // Etiketsiz kayıtlı Araz eski bir karşılaşmanın artığıdır; kaldırılır.
                if (!Compat.tags(this).contains(SPAWN_EGG_TAG)) {
                    Araz.LOGGER.info("Araz: removed a managed Araz left over from an old save ({})",
                            this.blockPosition());
                    this.discard();
                    return;
                }
            } else if (standalone && !carrier) {
                this.addTag(SPAWN_EGG_TAG);
            }
        }
        // Serbest Araz: en yakın oyuncuyu kurban seçer, avlar ya da izler.
        if (profile == null && !carrier && tickCount > 5
                && this.level().getNearestPlayer(this, 64) instanceof ServerPlayer p) {
            // Runs once: with no profile after 5 ticks, the nearest player within 64 blocks
            // becomes the victim, with a 35% hunt chance unless light mode is on.
            this.victim = p;
            this.huntMode = !ModConfig.get().lightModeEnabled() && getRandom().nextFloat() < 0.35f;
            this.profile = new StalkerProfile();
            this.setTarget(p);
            this.setPersistenceRequired();
            // Asılıysa bırakır.
            if (isHanging() || isNoGravity()) {
                // A hanging or gravity-free free spawn is let down once it has a victim.
                this.entityData.set(HANGING, false);
                this.setNoGravity(false);
            }
        }
        // Mühür yakındaysa bir kez güçlenir.
        if (!sealEmpowerment && isSealBound() && level() instanceof ServerLevel sl) {
            sealEmpowerment(sl);
        }
        // Golem and bystander logic runs every tick; non-standalone mobs report being alive once
        // per second.
        if (level() instanceof ServerLevel sl) {
            tickGolemAndOthers(sl);
            if (!standalone && victim != null && tickCount % 20 == 0)
                HauntManager.reportAlive(victim.getUUID(), sl);
        }
        double dy = victim != null ? victim.getY() - this.getY() : 0;
        // Hysteresis: climbing starts when the victim is at least 2.5 blocks higher and the mob is
        // against a wall, and continues only while the victim is over 0.75 higher and contact
        // lasts.
        boolean climb = isClimbing()
                ? victim != null && dy > 0.75 && this.horizontalCollision
                : victim != null && dy >= 2.5 && this.horizontalCollision;
        tickCreativeEscape();
        // Counts as running when the move control wants a speed modifier of 1.3 or more.
        boolean run = this.getMoveControl().hasWanted()
                && this.getMoveControl().getSpeedModifier() >= 1.3;
        // Written only on change, so unchanged values are not resynced.
        if (run != isRunning()) this.entityData.set(RUNNING, run);
        // Climb changes wait for any vault; leaving a climb in midair leaps toward the victim with
        // 0.4 horizontal and 0.55 upward speed.
        if (!tickVault() && climb != isClimbing()) {
            if (!climb && victim != null && !this.onGround()) {
                // Tırmanış bitince kurbana doğru sıçrar
                Vec3 toward = new Vec3(victim.getX() - this.getX(), 0, victim.getZ() - this.getZ()).normalize();
                this.setDeltaMovement(toward.x * 0.4, 0.55, toward.z * 0.4);
            }
            this.entityData.set(CLIMBING, climb);
        }
        int atk = getAttackTicks();
        // Counts the attack timer down by one per tick until it reaches zero.
        if (atk > 0) this.entityData.set(ATTACK, atk - 1);
        int g = this.entityData.get(GESTURE);
        // Only the low digits drop: 3040 becomes 3039, and 3001 clears to 0.
        if (g > 0) this.entityData.set(GESTURE, (g % 1000) <= 1 ? 0 : g - 1);

        // Incremented before the end checks below, so timeouts compare against the updated count.
        encounterTicks++;
        boolean executing = getExecutionTicks() > 0;
        // Uzaktan izlerken kurban giderse sessizce çekilir
        if (distantWatch && !huntMode && victim != null
                && (!victim.isAlive() || victim.isRemoved() || victim.level() != level())) {
            // Checked before the general victim check so a watcher leaves quietly instead of
            // through forceVanish.
            vanishSilently();
            return;
        }
        // Kurban öldü, silindi ya da boyut değiştirdi: kaybol
        if (victim != null && (!victim.isAlive() || victim.isRemoved() || victim.level() != level())) {
            // Ends the encounter with effects and an encounter-end report.
            forceVanish();
            return;
        }
        // Distant watching replaces the rest of the tick.
        if (distantWatch && !huntMode && victim != null) {
            tickDistantWatch();
            return;
        }
        // An execution defers the timeout; past 3000 ticks even a seal cannot keep the mob.
        if (encounterTicks > MAX_ENCOUNTER_TICKS && !executing) {
            // Karşılaşma çok uzarsa kaybolur; iki katına varırsa zorla
            if (encounterTicks > MAX_ENCOUNTER_TICKS * 2) forceVanish();
            else vanish();
            return;
        }
        // A close visit ends when light at its position exceeds 8, sky light included.
        if (closeVisit && !executing
                && level().getMaxLocalRawBrightness(this.blockPosition()) > 8) {
            vanish();
            return;
        }
        // Ends a glimpse once its duration has passed.
        if (glimpse && encounterTicks > glimpseDuration) {
            vanish();
            return;
        }
        // Hanging replaces the rest of the tick until the victim comes within 4 blocks (squared
        // 16).
        if (isHanging()) {
            setDeltaMovement(Vec3.ZERO);
            getNavigation().stop();
            if (victim != null && distanceToSqr(victim) < 16) {
                this.entityData.set(HANGING, false);
                this.setNoGravity(false);
                if (level() instanceof ServerLevel sl)
                    sl.playSound(null, this.getX(), this.getY(), this.getZ(),
                            Araz.STARE_SOUND, SoundSource.HOSTILE, 1.6f, 0.65f);
                // In light mode the drop ends the visit; otherwise it turns into a hunt.
                if (ModConfig.get().lightModeEnabled()) vanish();
                else escalateToHunt();
            } else if (encounterTicks > 1200) {
                // A hang nobody approaches ends after 1200 ticks.
                vanish();
            }
            return;
        }
        // Eğilip kalkma: ~4 Hz yeterli
        if (tickCount % 5 == 0) updateCrouch();
        // Looks at the player who called, for the ticks set by listenTo, while they are alive in
        // this level.
        if (listenTicks > 0) {
            listenTicks--;
            if (listening != null && listening.isAlive() && listening.level() == level())
                getLookControl().setLookAt(listening, 40.0f, 40.0f);
        }

        // Avdayken kurbanın bindiği aracı parçalar.
        if (huntMode && victim != null && victim.getVehicle() instanceof VehicleEntity v
                && distanceToSqr(victim) < 36 && this.level() instanceof ServerLevel vl) {
            // Within 6 blocks (squared 36) the victim is dismounted first, then the vehicle is
            // removed.
            victim.stopRiding();
            v.discard();
            vl.playSound(null, v.getX(), v.getY(), v.getZ(),
                    SoundEvents.WOOD_BREAK, SoundSource.HOSTILE, 1.2f, 0.7f);
            vl.sendParticles(ParticleTypes.LARGE_SMOKE, v.getX(), v.getY() + 0.5, v.getZ(),
                    20, 0.4, 0.3, 0.4, 0.03);
        }

        // Heartbeat and light snuffing pause during an execution; snuffing runs once per second
        // when the config allows it.
        if (!executing) {
            tickHeartbeat();
            if (tickCount % 20 == 0 && ModConfig.get().lightSnuffing()) snuffNearbyLights();
        }
    }

    /**
     * Yakındaki meşaleleri, kamp ateşlerini ve mumları söndürür; menzil ve sınır
     * HauntManager.lightPersistence değeriyle büyür.
     */
    private void snuffNearbyLights() {
        // Range is 6 + 2L and the limit 4 + 2L for persistence L; L = 1 gives a 17-wide box from 2
        // below to 3 above and at most 6 lights, and the loops stop at the limit.
        if (!(this.level() instanceof ServerLevel sl)) return;
        BlockPos c = this.blockPosition();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int snuffed = 0;
        int light = victim != null ? HauntManager.lightPersistence(victim) : 0;
        int range = 6 + 2 * light, max = 4 + 2 * light;
        for (int dx = -range; dx <= range && snuffed < max; dx++)
            for (int dy = -2; dy <= 3 && snuffed < max; dy++)
                for (int dz = -range; dz <= range && snuffed < max; dz++) {
                    m.set(c.getX() + dx, c.getY() + dy, c.getZ() + dz);
                    BlockState st = sl.getBlockState(m);
                    // Torches are removed, lit campfires and candles are turned off, and anything
                    // else leaves lit false and is skipped.
                    boolean lit = true;
                    if (st.is(Blocks.TORCH) || st.is(Blocks.WALL_TORCH)
                            || st.is(Blocks.SOUL_TORCH) || st.is(Blocks.SOUL_WALL_TORCH)) {
                        sl.removeBlock(m, false);
                    } else if ((st.is(Blocks.CAMPFIRE) || st.is(Blocks.SOUL_CAMPFIRE))
                            && st.getValue(CampfireBlock.LIT)) {
                        sl.setBlockAndUpdate(m, st.setValue(CampfireBlock.LIT, false));
                    } else if (st.getBlock() instanceof CandleBlock && st.getValue(CandleBlock.LIT)) {
                        sl.setBlockAndUpdate(m, st.setValue(CandleBlock.LIT, false));
                    } else {
                        lit = false;
                    }
                    if (!lit) continue;
                    snuffed++;
                    sl.playSound(null, m.getX() + 0.5, m.getY() + 0.5, m.getZ() + 0.5,
                            SoundEvents.FIRE_EXTINGUISH, SoundSource.HOSTILE, 0.6f, 0.55f);
                    sl.sendParticles(ParticleTypes.SMOKE, m.getX() + 0.5, m.getY() + 0.6,
                            m.getZ() + 0.5, 6, 0.1, 0.1, 0.1, 0.01);
                }
    }

    /**
     * Kurban 40 blok içindeyken kalp atışı çalar; yaklaştıkça sesi artar ve hızlanır.
     */
    private void tickHeartbeat() {
        // Beyond 40 blocks nothing plays and the distance is checked again after 20 ticks.
        if (victim == null || !(this.level() instanceof ServerLevel sl)) return;
        if (--heartbeatCooldown > 0) return;
        double d = this.distanceTo(victim);
        if (d > 40) {
            heartbeatCooldown = 20;
            return;
        }
        // At 20 blocks closeness is 0.5, giving volume 0.625 times the config factor and pitch
        // 1.025.
        float closeness = (float) (1.0 - d / 40.0);
        float vol = ModConfig.get().heartbeatVolumeFactor();
        // A factor of zero silences the heartbeat, but the murmur and the interval still apply.
        if (vol > 0) {
            sl.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                    SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE,
                    (0.25f + 0.75f * closeness) * vol,
                    0.9f + 0.25f * closeness);
        }
        // 25 blok içinde ara sıra mırıltı
        if (d < 25 && getRandom().nextFloat() < 0.1f) {
            // Within 25 blocks there is a 10% chance per beat of a murmur at the victim; the next
            // beat then comes 8 + 0.8 * d ticks later, for example 24 ticks at 20 blocks.
            sl.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                    Araz.MURMUR_SOUND, SoundSource.HOSTILE, 0.4f, 1.0f);
        }
        // Mesafe arttıkça aralık uzar
        heartbeatCooldown = 8 + (int)(d * 0.8);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean hitByPlayer) {
        super.dropCustomDeathLoot(level, source, hitByPlayer);
        // The essence drops in addition to the normal death loot.
        this.spawnAtLocation(level, Araz.ESSENCE_OF_ARAZ);
    }

    @Override
    public void die(DamageSource source) {
        // dead is read before super sets it, so a repeated die call does nothing more.
        boolean first = !this.dead;
        super.die(source);
        // A killed non-standalone mob reports the end without counting a lesson or intro.
        if (first && !standalone && victim != null && level() instanceof ServerLevel sl)
            HauntManager.encounterEnded(victim.getUUID(), sl, false, false);
        // A player killer gets the advancement, tracker entries, a status update and a message.
        if (first && level() instanceof ServerLevel sl && source.getEntity() instanceof ServerPlayer p) {
            Araz.grantAdvancement(p, Araz.id("avci"),
                    "avci");
            ArazTracker.get(sl.getServer()).markSlain(p.getUUID());
            ArazTracker.get(sl.getServer()).addMemory(p.getUUID(), "_ani_olum", 1);
            ArazStatusPayload.update(sl, p, false);
            p.sendSystemMessage(Component.translatable("araz.olduruldu")
                    .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // No damage during an execution.
        if (getExecutionTicks() > 0) return false;
        // Uzaktan izlerken vurulursa hasar almadan sessizce çekilir
        if (distantWatch && !huntMode) {
            // A distant watcher that is hit leaves without taking damage.
            vanishSilently();
            return false;
        }
        // A creative player's hit is cancelled once they are forced into survival.
        if (source.getEntity() instanceof ServerPlayer p && punishCreative(p)) {
            return false;
        }
        // Güç farkındalığı: oyuncunun darbesi kaydedilir; açıksa tek darbe azami canın %20'si ile sınırlanır
        if (source.getEntity() instanceof ServerPlayer p && level() instanceof ServerLevel sl) {
            // The raw amount is recorded before the cap; the cap limits one hit to 20% of max
            // health, 16 for an 80-health mob.
            PowerAwareness.registerHit(sl, p, amount);
            if (ModConfig.get().powerScalingEnabled())
                amount = Math.min(amount, this.getMaxHealth() * 0.20f);
        }
        boolean hit = super.hurtServer(level, source, amount);
        // Nothing below runs if the base class rejected the hit.
        if (!hit) return false;
        if (source.getEntity() instanceof Player && profile != null) {
            // The profile receives the capped amount.
            profile.onDamagedByTarget(amount);
        }
        // Dropping below half health makes the mob vanish, which a seal can prevent.
        if (isAlive() && getHealth() < getMaxHealth() * 0.5f) {
            vanish();
        }
        return true;
    }

    /**
     * No ambient sound; the heartbeat and murmurs give the mob its sound.
     */
    @Override
    protected SoundEvent getAmbientSound() { return null; } // sesler heartbeat/fısıltı ile verilir
    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return Araz.HURT_SOUND; }
    @Override
    protected SoundEvent getDeathSound() { return Araz.DEATH_SOUND; }

    /**
     * Interval for ambient sounds, which are null here.
     */
    @Override
    public int getAmbientSoundInterval() { return 120; }
}
