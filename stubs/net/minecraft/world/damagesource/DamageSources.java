// Stand-in for Minecraft's DamageSources (no registry serves Minecraft): factory for the damage sources of a level.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final DamageSource genericKill = new DamageSource("genericKill", null);
    private final DamageSource magic = new DamageSource("magic", null);

    public DamageSource genericKill() { return genericKill; }

    public DamageSource magic() { return magic; }

    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob); }

    public DamageSource playerAttack(Player player) { return new DamageSource("player", player); }
}
