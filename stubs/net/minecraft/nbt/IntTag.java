// Stand-in for Minecraft's IntTag (no registry serves Minecraft): a int value of NBT.
package net.minecraft.nbt;

import java.util.Optional;

public record IntTag(int value) implements Tag {
    @Override
    public Optional<Number> asNumber() { return Optional.of(value); }
}
