// Stand-in for Forge's RegisterEvent: fired once per registry on the mod's bus group; entries go into that registry.
package net.minecraftforge.registries;

import java.util.function.Consumer;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class RegisterEvent {
    private final Identifier registryId;
    private final Registry<?> registry;

    public RegisterEvent(Identifier registryId, Registry<?> registry) {
        this.registryId = registryId;
        this.registry = registry;
    }

    public static EventBus<RegisterEvent> getBus(BusGroup modBusGroup) {
        return EventBus.create(modBusGroup, RegisterEvent.class);
    }

    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, Consumer<RegisterHelper<T>> consumer) {
        if (registryKey.identifier().equals(registryId)) {
            Registry<T> target = (Registry<T>) registry;
            consumer.accept((key, value) -> Registry.register(target, key, value));
        }
    }

    @FunctionalInterface
    public interface RegisterHelper<T> {
        void register(ResourceKey<T> key, T value);
    }
}
