// Stand-in for Minecraft's Entity (no registry serves Minecraft): position, rotation, motion, tags, riding and synched data kept in fields.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public int tickCount;
    public int invulnerableTime;
    public boolean horizontalCollision;
    public boolean noPhysics;
    private double x, y, z;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private boolean noGravity;
    private boolean silent;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private Pose pose = Pose.STANDING;
    private EntityDimensions dimensions;
    private RemovalReason removalReason;
    private final Set<String> tags = new LinkedHashSet<>();
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private double fallDistance;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {}

    protected void readAdditionalSaveData(ValueInput input) {}

    public void updateDynamicGameEventListener(BiConsumer<DynamicGameEventListener<?>, ServerLevel> consumer) {}

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        tickCount++;
        horizontalCollision = false;
        yRotO = yRot;
        xRotO = xRot;
        if (invulnerableTime > 0) invulnerableTime--;
        if (vehicle != null) {
            if (vehicle.isRemoved()) stopRiding();
            else setPos(vehicle.getX(), vehicle.getY() + vehicle.getBbHeight(), vehicle.getZ());
        }
    }

    /** Moves by the delta movement; falls onto blocks below, stops at solid blocks sideways; over an empty column it keeps its height. */
    protected void applyMovement() {
        if (vehicle != null) return;
        Vec3 d = deltaMovement;
        boolean supported = solidAt(x, y - 0.01, z);
        boolean voidBelow = !noPhysics && !supported && !blockBelow();
        if (voidBelow) d = new Vec3(d.x, 0, d.z);
        else if (!noGravity && !noPhysics && !supported) d = d.add(0, -0.08, 0);
        double nx = x + d.x, ny = y + d.y, nz = z + d.z;
        if (!noPhysics && (d.x != 0 || d.z != 0) && (solidAt(nx, y, nz) || solidAt(nx, y + 1, nz))) {
            horizontalCollision = true;
            nx = x;
            nz = z;
            d = new Vec3(0, d.y, 0);
        }
        if (!noPhysics && d.y < 0 && solidAt(nx, ny, nz)) {
            ny = Mth.floor(ny) + 1;
            d = new Vec3(d.x, 0, d.z);
        }
        if (d.y < 0) fallDistance -= d.y; else fallDistance = 0;
        setPos(nx, ny, nz);
        onGround = !noPhysics && (voidBelow || solidAt(x, y - 0.01, z)) && d.y <= 0;
        double f = onGround ? 0.546 : 0.91;
        d = new Vec3(d.x * f, onGround ? 0 : d.y * 0.98, d.z * f);
        deltaMovement = d.lengthSqr() < 1.0E-6 ? Vec3.ZERO : d;
    }

    protected boolean solidAt(double px, double py, double pz) {
        return level.getBlockState(BlockPos.containing(px, py, pz)).isSolid();
    }

    private boolean blockBelow() {
        BlockPos feet = BlockPos.containing(x, y, z);
        for (int i = 1; feet.getY() - i >= level.getMinY(); i++) if (!level.getBlockState(feet.below(i)).isAir()) return true;
        return false;
    }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public EntityType<?> getType() { return type; }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public RandomSource getRandom() { return random; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public int getBlockX() { return Mth.floor(x); }

    public int getBlockY() { return Mth.floor(y); }

    public int getBlockZ() { return Mth.floor(z); }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    /**
     * This stub probes 0.2 below the feet, while vanilla uses a tiny offset and prefers the block
     * actually supporting the entity.
     */
    public BlockPos getOnPos() { return BlockPos.containing(x, y - 0.2, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public float getYRot() { return yRot; }

    /**
     * This stub stores non-finite rotations as given, for example NaN stays NaN, while vanilla
     * logs them and keeps the old value.
     */
    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = Mth.clamp(xRot % 360.0F, -90.0F, 90.0F); }

    public void setYHeadRot(float yHeadRot) {}

    public void setYBodyRot(float yBodyRot) {}

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    public void setDeltaMovement(double dx, double dy, double dz) { setDeltaMovement(new Vec3(dx, dy, dz)); }

    public void push(double dx, double dy, double dz) { setDeltaMovement(deltaMovement.add(dx, dy, dz)); }

    public boolean onGround() { return onGround; }

    public void resetFallDistance() { fallDistance = 0; }

    public boolean isNoGravity() { return noGravity; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public void setSilent(boolean silent) { this.silent = silent; }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    /**
     * The pose switch is extra in this stub; vanilla only sets the shared crouch flag and leaves
     * pose changes to the player's tick.
     */
    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
        if (pose == Pose.STANDING || pose == Pose.CROUCHING) setPose(down ? Pose.CROUCHING : Pose.STANDING);
    }

    public boolean isCrouching() { return pose == Pose.CROUCHING; }

    public boolean isSprinting() { return sprinting; }

    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    public Pose getPose() { return pose; }

    public void setPose(Pose pose) {
        this.pose = pose;
        refreshDimensions();
    }

    protected EntityDimensions getDefaultDimensions(Pose pose) { return type.getDimensions(); }

    public void refreshDimensions() { dimensions = getDefaultDimensions(pose); }

    public float getBbHeight() { return dimensions.height(); }

    public AABB getBoundingBox() { return dimensions.makeBoundingBox(x, y, z); }

    public double getEyeY() { return y + dimensions.eyeHeight(); }

    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    /**
     * This stub ignores partialTick, while vanilla interpolates between the previous and current
     * rotation when it is below 1.
     */
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(getXRot(), getYRot()); }

    public Vec3 getLookAngle() { return getViewVector(1.0F); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float p = xRot * Mth.DEG_TO_RAD, yw = -yRot * Mth.DEG_TO_RAD;
        double cy = Math.cos(yw), sy = Math.sin(yw), cp = Math.cos(p), sp = Math.sin(p);
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.getX(), other.getY(), other.getZ()); }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean isAlive() { return !isRemoved(); }

    public boolean isRemoved() { return removalReason != null; }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public void remove(RemovalReason reason) { setRemoved(reason); }

    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        ejectPassengers();
        // This stub stops riding for every reason, while vanilla keeps the vehicle link for
        // reasons that do not destroy the entity, such as UNLOADED_WITH_PLAYER and
        // CHANGED_DIMENSION.
        stopRiding();
    }

    /**
     * In this stub every entity ignores damage unless a subclass overrides this method; in vanilla
     * Entity the method is abstract.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    public DamageSources damageSources() { return level.damageSources(); }

    /**
     * Unlike vanilla, a vehicle with exactly one player passenger still counts as saveable in this
     * stub.
     */
    public boolean shouldBeSaved() { return removalReason == null && vehicle == null; }

    public Set<String> entityTags() { return tags; }

    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!silent) level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }

    public Entity getVehicle() { return vehicle; }

    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }

    public boolean startRiding(Entity target, boolean force, boolean sendEvent) {
        // This stub ignores force and sendEvent and runs no canRide or passenger-capacity check;
        // vanilla refuses rides that fail those checks unless forced.
        if (target == this || target.vehicle == this) return false;
        stopRiding();
        vehicle = target;
        target.passengers.add(this);
        setPos(target.getX(), target.getY() + target.getBbHeight(), target.getZ());
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void ejectPassengers() {
        for (Entity p : new ArrayList<>(passengers)) p.stopRiding();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + " #" + id + " " + String.format(java.util.Locale.ROOT, "%.2f, %.2f, %.2f", x, y, z) + (removalReason != null ? " removed " + removalReason : "") + "]";
    }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }
}
