// Stand-in for Minecraft's EntityArgument (no registry serves Minecraft): parses an @e selector with type, tag, limit, x/y/z and distance=..max options into an EntitySelector.
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    public static EntityArgument entity() { return new EntityArgument(true); }

    public static EntityArgument entities() { return new EntityArgument(false); }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return getEntities(context, name).iterator().next();
    }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<? extends Entity> found = context.getArgument(name, EntitySelector.class).findEntities(context.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException(Component.translatable("argument.entity.notfound.entity"));
        return found;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only @e is accepted here; Minecraft also takes @p, @a, @r, @s, player names and UUIDs.
        if (!reader.canRead(2) || reader.peek() != '@' || reader.getString().charAt(start + 1) != 'e') throw error(reader, "argument.entity.selector.unknown", start);
        reader.setCursor(start + 2);
        int limit = Integer.MAX_VALUE;
        EntityType<?> type = null;
        List<String> tags = new ArrayList<>();
        // Coordinates that are not given stay 0 here, whereas Minecraft measures distance from the
        // source's position.
        double[] origin = new double[3];
        double maxDistance = Double.POSITIVE_INFINITY;
        boolean worldLimited = false;
        if (reader.canRead() && reader.peek() == '[') {
            do {
                reader.skip();
                int at = reader.getCursor();
                String option = word(reader);
                if (!reader.canRead() || reader.peek() != '=') throw error(reader, "argument.entity.options.unknown", at);
                reader.skip();
                String value = word(reader);
                // Only these seven options exist here, and none takes a ! negation as in
                // Minecraft.
                switch (option) {
                    case "type" -> {
                        type = value.isEmpty() ? null : BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(value));
                        if (type == null) throw error(reader, "argument.entity.options.type.invalid", at);
                    }
                    case "tag" -> tags.add(value);
                    case "limit" -> {
                        try {
                            limit = Integer.parseInt(value);
                        } catch (NumberFormatException e) {
                            throw error(reader, "parsing.int.invalid", at);
                        }
                        if (limit < 1) throw error(reader, "argument.entity.options.limit.toosmall", at);
                    }
                    case "x", "y", "z", "distance" -> {
                        worldLimited = true;
                        try {
                            // Only the part after .. is read here: 2..5 keeps 5 and drops the 2,
                            // and a value without .. loses its first character, so 15 reads as 5;
                            // Minecraft honours exact values and lower bounds.
                            if (option.equals("distance")) maxDistance = Double.parseDouble(value.substring(value.indexOf("..") + 2));
                            else origin[option.charAt(0) - 'x'] = Double.parseDouble(value);
                        } catch (NumberFormatException e) {
                            throw error(reader, "parsing.double.invalid", at);
                        }
                    }
                    default -> throw error(reader, "argument.entity.options.unknown", at);
                }
            } while (reader.canRead() && reader.peek() == ',');
            if (!reader.canRead() || reader.peek() != ']') throw error(reader, "argument.entity.options.unterminated", reader.getCursor());
            reader.skip();
        }
        if (single && limit > 1) throw error(reader, "argument.entity.toomany", start);
        return new EntitySelector(limit, type, tags, worldLimited, origin, maxDistance);
    }

    private static String word(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && (Character.isLetterOrDigit(reader.peek()) || "_-.+:/".indexOf(reader.peek()) >= 0)) reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }

    private static CommandSyntaxException error(StringReader reader, String key, int at) {
        return new CommandSyntaxException(Component.translatable(key), reader.getString(), at);
    }
}
