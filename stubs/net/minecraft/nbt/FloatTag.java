// Stand-in for Minecraft's FloatTag (no registry serves Minecraft): a float value of NBT.
package net.minecraft.nbt;

import java.util.Optional;

public record FloatTag(float value) implements Tag {
    @Override
    public Optional<Number> asNumber() { return Optional.of(value); }
}
