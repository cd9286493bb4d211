// Stand-in for Minecraft's ConstantValue (no registry serves Minecraft): always the same number.
package net.minecraft.world.level.storage.loot.providers.number.ints;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public record ConstantValue(int value) implements NumberProvider {
    @Override
    public int getInt(RandomSource random) {
        return value;
    }
}
