// Stand-in for Minecraft's SoundType (no registry serves Minecraft): the sounds a block makes when broken, stepped on or hit.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = of("stone");
    public static final SoundType WOOD = of("wood");
    public static final SoundType GRASS = of("grass");
    public static final SoundType GRAVEL = of("gravel");
    public static final SoundType DEEPSLATE = of("deepslate");
    public static final SoundType GLASS = of("glass");
    public static final SoundType WOOL = of("wool");
    public static final SoundType SAND = of("sand");
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent hitSound;

    /**
     * Holds only break, step and hit sounds; Minecraft's sound type also carries volume, pitch,
     * place and fall sounds.
     */
    public SoundType(SoundEvent breakSound, SoundEvent stepSound, SoundEvent hitSound) {
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.hitSound = hitSound;
    }

    private static SoundType of(String name) {
        return new SoundType(sound(name, "break"), sound(name, "step"), sound(name, "hit"));
    }

    private static SoundEvent sound(String name, String action) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block." + name + "." + action));
    }

    public SoundEvent getBreakSound() { return breakSound; }
    public SoundEvent getStepSound() { return stepSound; }
    public SoundEvent getHitSound() { return hitSound; }
}
