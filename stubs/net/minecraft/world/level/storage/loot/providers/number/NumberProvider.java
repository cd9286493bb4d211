// Stand-in for Minecraft's NumberProvider (no registry serves Minecraft): a number a loot table rolls.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public interface NumberProvider {
    int getInt(RandomSource random);
}
