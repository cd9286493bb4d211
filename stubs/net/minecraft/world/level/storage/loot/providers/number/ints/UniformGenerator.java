// Stand-in for Minecraft's UniformGenerator (no registry serves Minecraft): a number drawn evenly between two rolled bounds.
package net.minecraft.world.level.storage.loot.providers.number.ints;

import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public record UniformGenerator(Holder<? extends NumberProvider> min, Holder<? extends NumberProvider> max) implements NumberProvider {
    @Override
    public int getInt(RandomSource random) {
        int lo = min.value().getInt(random), hi = max.value().getInt(random);
        return hi <= lo ? lo : lo + random.nextInt(hi - lo + 1);
    }
}
