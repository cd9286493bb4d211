// Stand-in for Minecraft's NBT Tag (no registry serves Minecraft): one value of command NBT (SNBT), read back as a number or a string.
package net.minecraft.nbt;

import java.util.Optional;

public interface Tag {
    default Optional<Number> asNumber() { return Optional.empty(); }

    default Optional<String> asString() { return Optional.empty(); }
}
