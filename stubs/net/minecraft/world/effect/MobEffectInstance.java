// Stand-in for Minecraft's MobEffectInstance (no registry serves Minecraft): an effect with duration and amplifier.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    /**
     * This stub drops the ambient and visible flags, while vanilla keeps both on the instance.
     */
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public Holder<MobEffect> getEffect() { return effect; }

    public boolean tick() { return duration == -1 || --duration > 0; }

    @Override
    public String toString() { return effect.value() + " x" + (amplifier + 1) + ", " + duration; }
}
