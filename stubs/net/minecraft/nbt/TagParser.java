// Stand-in for Minecraft's TagParser (no registry serves Minecraft): reads SNBT compounds, lists, quoted/unquoted strings and int/float/double numbers from a command line.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class TagParser {
    private TagParser() {}

    public static CompoundTag parseCompoundAsArgument(StringReader reader) throws CommandSyntaxException {
        if (!(readValue(reader) instanceof CompoundTag tag)) throw error(reader, "Expected '{'");
        return tag;
    }

    private static Tag readValue(StringReader r) throws CommandSyntaxException {
        skipSpace(r);
        if (!r.canRead()) throw error(r, "Expected value");
        char c = r.peek();
        if (c == '{') {
            CompoundTag tag = new CompoundTag();
            r.skip();
            while (!next(r, '}')) {
                String key = c(r) == '"' || c(r) == '\'' ? readQuoted(r) : readWord(r);
                if (key.isEmpty()) throw error(r, "Expected key");
                if (!next(r, ':')) throw error(r, "Expected ':'");
                tag.put(key, readValue(r));
                if (!next(r, ',') && c(r) != '}') throw error(r, "Expected '}'");
            }
            return tag;
        }
        if (c == '[') {
            ListTag list = new ListTag();
            r.skip();
            while (!next(r, ']')) {
                list.add(readValue(r));
                if (!next(r, ',') && c(r) != ']') throw error(r, "Expected ']'");
            }
            return list;
        }
        if (c == '"' || c == '\'') return new StringTag(readQuoted(r));
        String word = readWord(r);
        if (word.isEmpty()) throw error(r, "Expected value");
        try {
            if (word.matches("[-+]?\\d+")) return new IntTag(Integer.parseInt(word));
            if (word.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?[fF]")) return new FloatTag(Float.parseFloat(word));
            // Only int, float and double numbers are read. Suffixes b, s and L, the words true and
            // false, and typed arrays such as [I;1,2] give strings or parse errors here, where
            // Minecraft reads byte, short, long and array tags.
            if (word.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?[dD]?")) return new DoubleTag(Double.parseDouble(word));
        } catch (NumberFormatException ignored) {
        }
        return new StringTag(word);
    }

    private static char c(StringReader r) {
        skipSpace(r);
        return r.canRead() ? r.peek() : 0;
    }

    private static boolean next(StringReader r, char expected) {
        if (c(r) != expected) return false;
        r.skip();
        return true;
    }

    private static void skipSpace(StringReader r) {
        while (r.canRead() && Character.isWhitespace(r.peek())) r.skip();
    }

    private static String readWord(StringReader r) {
        StringBuilder b = new StringBuilder();
        while (r.canRead() && (Character.isLetterOrDigit(r.peek()) || "_-.+".indexOf(r.peek()) >= 0)) {
            b.append(r.peek());
            r.skip();
        }
        return b.toString();
    }

    private static String readQuoted(StringReader r) throws CommandSyntaxException {
        char quote = r.peek();
        StringBuilder b = new StringBuilder();
        for (r.skip(); r.canRead(); r.skip()) {
            char ch = r.peek();
            if (ch == quote) {
                r.skip();
                return b.toString();
            }
            // Any character after a backslash is kept as it is, so "\n" gives "n", whereas
            // Minecraft's SNBT either rejects or interprets escapes other than the quote and the
            // backslash.
            if (ch == '\\') r.skip();
            if (r.canRead()) b.append(r.peek());
        }
        throw error(r, "Unclosed quoted string");
    }

    private static CommandSyntaxException error(StringReader r, String message) {
        return new CommandSyntaxException(new LiteralMessage(message), r.getString(), r.getCursor());
    }
}
