// Stand-in for Minecraft's SetItemCountFunction (no registry serves Minecraft): sets the stack size to a rolled number.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.core.Holder;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public final class SetItemCountFunction {
    private SetItemCountFunction() {}

    public static LootItemFunction.Builder setCount(Holder<? extends NumberProvider> count) {
        return () -> (stack, random) -> stack.copyWithCount(count.value().getInt(random));
    }
}
