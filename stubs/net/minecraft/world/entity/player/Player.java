// Stand-in for Minecraft's Player (no registry serves Minecraft): profile, inventory with hotbar/selected slot, hands, attack, drop, swing and sleep problems.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    public InteractionHand swingingArm;

    protected Player(EntityType<? extends Player> type, Level level, GameProfile profile) {
        super(type, level);
        this.gameProfile = profile;
        this.uuid = profile.id();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    @Override
    protected AttributeSupplier.Builder createDefaultAttributes() { return createAttributes(); }

    public GameProfile getGameProfile() { return gameProfile; }

    public Inventory getInventory() { return inventory; }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    @Override
    public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    @Override
    public ItemStack getMainHandItem() { return inventory.getSelectedItem(); }

    @Override
    public ItemStack getOffhandItem() { return inventory.getItem(Inventory.SLOT_OFFHAND); }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND, stack);
    }

    public void attack(Entity target) {
        if (!(level() instanceof ServerLevel sl)) return;
        // Unlike Minecraft, there is no attack cooldown, critical hit, sweep, knockback or
        // enchantment bonus: the attribute plus the held item's bonus, for example 1.0 + 6.0,
        // gives 7.0 damage.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) + getMainHandItem().getItem().getAttackDamageBonus();
        target.hurtServer(sl, damageSources().playerAttack(this), damage);
    }

    /**
     * Minecraft also starts the swing timer and sends the swing to clients; this stub only records
     * the hand.
     */
    public void swing(InteractionHand hand, SwingAnimation animation, boolean broadcast) { swingingArm = hand; }

    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty() || !(level() instanceof ServerLevel sl)) return null;
        ItemEntity item = new ItemEntity(sl, getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        // Minecraft adds a small random spread and an upward push; here a thrown item just moves
        // at 0.3 along the look vector, and a random drop keeps its constructor's random velocity.
        if (!throwRandomly) item.setDeltaMovement(getLookAngle().scale(0.3));
        sl.addFreshEntity(item);
        return item;
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + gameProfile.name() + "]"; }

    public enum BedSleepingProblem { NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW, TOO_FAR_AWAY, OBSTRUCTED, OTHER_PROBLEM, NOT_SAFE }
}
