// Stand-in for Minecraft's ResourceArgument (no registry serves Minecraft): a registry entry named by its id, looked up in the command build context.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;

public class ResourceArgument<T> implements ArgumentType<Holder.Reference<T>> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final HolderLookup<T> lookup;

    private ResourceArgument(CommandBuildContext context, ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
        this.lookup = context.lookupOrThrow(registryKey);
    }

    public static <T> ResourceArgument<T> resource(CommandBuildContext context, ResourceKey<? extends Registry<T>> registryKey) {
        return new ResourceArgument<>(context, registryKey);
    }

    /**
     * No check is made here; Minecraft also rejects an entity type that cannot be summoned and an
     * entry from another registry.
     */
    @SuppressWarnings("unchecked")
    public static <S> Holder.Reference<EntityType<?>> getSummonableEntityType(CommandContext<S> context, String name) {
        return context.getArgument(name, Holder.Reference.class);
    }

    @Override
    public Holder.Reference<T> parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && "0123456789abcdefghijklmnopqrstuvwxyz_-.:/".indexOf(reader.peek()) >= 0) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        try {
            ResourceKey<T> key = ResourceKey.create(registryKey, Identifier.parse(text));
            var found = lookup.get(key);
            if (found.isPresent()) return found.get();
        } catch (IllegalArgumentException e) {
            reader.setCursor(start);
            throw new CommandSyntaxException(Component.translatable("argument.id.invalid"), reader.getString(), start);
        }
        reader.setCursor(start);
        throw new CommandSyntaxException(Component.translatable("argument.resource.not_found", text, registryKey.identifier().toString()), reader.getString(), start);
    }
}
