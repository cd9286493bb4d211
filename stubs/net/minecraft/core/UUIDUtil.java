// Stand-in for Minecraft's UUIDUtil (no registry serves Minecraft): UUID codecs (four ints, and the dashed string).
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.UUID;

public final class UUIDUtil {
    /**
     * A list that is not four ints, or a malformed string, throws here, where Minecraft's UUID
     * codecs return a DataResult error.
     */
    public static final Codec<UUID> CODEC = Codec.INT.listOf().xmap(UUIDUtil::fromInts, UUIDUtil::toInts);
    public static final Codec<UUID> STRING_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

    private UUIDUtil() {
    }

    private static UUID fromInts(List<Integer> ints) {
        if (ints.size() != 4) throw new IllegalStateException("Input is not a list of 4 ints");
        return new UUID((long) ints.get(0) << 32 | ints.get(1) & 0xFFFFFFFFL, (long) ints.get(2) << 32 | ints.get(3) & 0xFFFFFFFFL);
    }

    private static List<Integer> toInts(UUID uuid) {
        long m = uuid.getMostSignificantBits(), l = uuid.getLeastSignificantBits();
        return List.of((int) (m >> 32), (int) m, (int) (l >> 32), (int) l);
    }
}
