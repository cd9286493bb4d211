// Stand-in for Minecraft's Vec3Argument (no registry serves Minecraft): three absolute world coordinates; whole x and z are block-centred as in vanilla.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Vec3> {
    public static Vec3Argument vec3() { return new Vec3Argument(); }

    public static <S> Vec3 getVec3(CommandContext<S> context, String name) { return context.getArgument(name, Vec3.class); }

    @Override
    public Vec3 parse(StringReader reader) throws CommandSyntaxException {
        double x = coordinate(reader, true);
        space(reader);
        double y = coordinate(reader, false);
        space(reader);
        return new Vec3(x, y, coordinate(reader, true));
    }

    private static void space(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') throw new CommandSyntaxException(Component.translatable("argument.pos3d.incomplete"), reader.getString(), reader.getCursor());
        reader.skip();
    }

    /**
     * Only plain numbers are read here: vanilla also takes ~ relative and ^ local coordinates,
     * which this stub rejects with the missing-double error.
     */
    private static double coordinate(StringReader reader, boolean centerCorrect) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && "0123456789.-+".indexOf(reader.peek()) >= 0) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        try {
            double v = Double.parseDouble(text);
            return centerCorrect && !text.contains(".") ? v + 0.5 : v;
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw new CommandSyntaxException(Component.translatable("argument.pos.missing.double"), reader.getString(), start);
        }
    }
}
