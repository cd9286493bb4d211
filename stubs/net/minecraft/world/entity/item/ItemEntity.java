// Stand-in for Minecraft's ItemEntity (no registry serves Minecraft): a dropped stack that falls, is picked up by a touching player and despawns.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityTypes.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
        setYRot(random.nextFloat() * 360.0F);
        setDeltaMovement(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1);
    }

    public ItemStack getItem() { return item; }

    public void setItem(ItemStack stack) { this.item = stack; }

    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }

    public void setDefaultPickUpDelay() { pickupDelay = 10; }

    /**
     * Unlike Minecraft, nearby stacks never merge, and no age value stops the despawn countdown.
     */
    @Override
    public void tick() {
        super.tick();
        if (item.isEmpty()) {
            discard();
            return;
        }
        applyMovement();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        if (++age >= LIFETIME) {
            discard();
            return;
        }
        if (pickupDelay == 0 && !level().isClientSide()) {
            for (Player p : level().players()) {
                // Minecraft widens the player's box by 1.0 horizontally and 0.5 vertically; this
                // stub widens it by 1.0 on all three axes.
                if (p.isAlive() && !p.isSpectator() && p.getBoundingBox().inflate(1.0).intersects(getBoundingBox())) {
                    p.getInventory().add(item);
                    if (item.isEmpty()) {
                        discard();
                        return;
                    }
                }
            }
        }
    }
}
