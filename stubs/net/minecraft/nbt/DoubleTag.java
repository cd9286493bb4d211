// Stand-in for Minecraft's DoubleTag (no registry serves Minecraft): a double value of NBT.
package net.minecraft.nbt;

import java.util.Optional;

public record DoubleTag(double value) implements Tag {
    @Override
    public Optional<Number> asNumber() { return Optional.of(value); }
}
