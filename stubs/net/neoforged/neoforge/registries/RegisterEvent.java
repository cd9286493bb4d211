// Stand-in for NeoForge's RegisterEvent (mod bus): fired once per registry; entries go into that registry.
package net.neoforged.neoforge.registries;

import java.util.function.Consumer;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

/**
 * Runs the consumer only when the key's identifier matches this event's registry id, and registers
 * each entry straight into that registry.
 */
public class RegisterEvent extends Event {
    private final Identifier registryId;
    private final Registry<?> registry;

    public RegisterEvent(Identifier registryId, Registry<?> registry) {
        this.registryId = registryId;
        this.registry = registry;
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
