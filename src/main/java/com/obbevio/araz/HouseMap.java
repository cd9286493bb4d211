package com.obbevio.araz;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The host's map of the inside of a player's home. Every enclosed space near
 * the home is flooded out and kept as a {@link Room}: its bounding box, its
 * size, its large paintings, how often it was used as a hide and searched, and
 * the openings around it.
 *
 * A player has {@link #MAX_ROOMS} slots; when none is free, the room with the
 * fewest hides and searches is replaced.
 */
final class HouseMap {
    private HouseMap() {}

    static final int MAX_ROOMS = 16;
    private static final int MAX_CELLS = 2500; // over this = open area, not a house
    /**
     * The reach is 20 blocks horizontally and half that vertically.
     */
    private static final int MAX_REACH = 20;
    private static final int MAX_EXITS = 24;
    /**
     * Room keys are "_r:<id>:<field>"; exit keys are "_x:<x>,<y>,<z>".
     */
    static final String ROOM = "_r:", EXIT = "_x:";
    /**
     * Every per-room field must be listed here, or freeId leaves it behind when a slot is reused.
     */
    private static final String[] FIELDS = {"ax", "ay", "az", "bx", "by", "bz", "n", "p", "h", "s", "c"};

    /** One room, read back out of the tracker. */
    record Room(int id, BlockPos min, BlockPos max, int cells, int paintings, int hides, int searched, boolean changed) {
        boolean contains(BlockPos p) {
            return p.getX() >= min.getX() && p.getX() <= max.getX()
                    && p.getY() >= min.getY() - 1 && p.getY() <= max.getY() // one block below the floor counts
                    && p.getZ() >= min.getZ() && p.getZ() <= max.getZ();
        }

        /** Middle of the bounding box; not necessarily inside the room. */
        Vec3 centre() {
            // The +1 turns inclusive block maxima into edges. Example: x from 0 to 4 gives 2.5.
            // The y is floor level.
            return new Vec3((min.getX() + max.getX() + 1) / 2.0, min.getY(), (min.getZ() + max.getZ() + 1) / 2.0);
        }
    }

    // ----------------------------------------------------------------- read
    static List<Room> rooms(ServerLevel level, UUID player) {
        Map<String, Integer> raw = ArazTracker.get(level.getServer()).withPrefix(player, ROOM);
        List<Room> rooms = new ArrayList<>();
        for (int id = 0; id < MAX_ROOMS; id++) {
            String k = ROOM + id + ":";
            // The "n" field marks a slot as used. A slot without it is skipped even if other
            // fields remain.
            if (!raw.containsKey(k + "n")) continue;
            rooms.add(new Room(id,
                    new BlockPos(raw.getOrDefault(k + "ax", 0), raw.getOrDefault(k + "ay", 0), raw.getOrDefault(k + "az", 0)),
                    new BlockPos(raw.getOrDefault(k + "bx", 0), raw.getOrDefault(k + "by", 0), raw.getOrDefault(k + "bz", 0)),
                    raw.get(k + "n"), raw.getOrDefault(k + "p", 0), raw.getOrDefault(k + "h", 0),
                    raw.getOrDefault(k + "s", 0), raw.getOrDefault(k + "c", 0) != 0));
        }
        return rooms;
    }

    /** The remembered room containing this position, or null. */
    static Room roomAt(ServerLevel level, UUID player, BlockPos pos) {
        for (Room r : rooms(level, player)) if (r.contains(pos)) return r;
        return null;
    }

    /** Remembered openings that lead outside. */
    static List<BlockPos> outsideExits(ServerLevel level, UUID player) {
        List<BlockPos> exits = new ArrayList<>();
        for (Map.Entry<String, Integer> e : ArazTracker.get(level.getServer()).withPrefix(player, EXIT).entrySet()) {
            // Only openings marked 1, next to open sky, are returned.
            if (e.getValue() != 1) continue;
            BlockPos p = parse(e.getKey().substring(EXIT.length()));
            if (p != null) exits.add(p);
        }
        return exits;
    }

    private static BlockPos parse(String s) {
        try {
            String[] parts = s.split(",");
            // RuntimeException covers both bad numbers and too few parts. Such keys are skipped.
            return new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    // --------------------------------------------------------------- write
    private static void write(ArazTracker t, UUID player, int id, String field, int value) {
        t.writeCustomCounter(player, ROOM + id + ":" + field, value);
    }

    /** The player has hidden in this room — the room is worth holding. */
    static void markHide(ServerLevel level, UUID player, BlockPos pos) {
        Room r = roomAt(level, player, pos);
        // A position outside every known room counts nothing.
        if (r != null) write(ArazTracker.get(level.getServer()), player, r.id(), "h", r.hides() + 1);
    }

    /** The host has searched this room: counts the search and clears the changed flag. */
    static void markSearched(ServerLevel level, UUID player, Room r) {
        ArazTracker t = ArazTracker.get(level.getServer());
        write(t, player, r.id(), "s", r.searched() + 1);
        write(t, player, r.id(), "c", 0);
    }

    // -------------------------------------------------------------- mapping
    /** The spot is within 32 blocks of the bed or home cell and under a roof. */
    static boolean atHome(ServerLevel level, UUID player, BlockPos pos) {
        BlockPos home = Habits.homeCenter(ArazTracker.get(level.getServer()), player);
        // The distance test is strict: under 32 blocks, compared squared against 1024.
        return home != null && home.distSqr(pos) < 32.0 * 32.0 && !level.canSeeSky(pos);
    }

    private static boolean passable(ServerLevel level, BlockPos p, BlockState s) {
        // Openings count as not passable, so the flood stops at them and records them separately.
        return s.getCollisionShape(level, p).isEmpty() && !Barriers.isOpening(s);
    }

    /**
     * Floods out the space the player is standing in, if it is an enclosed
     * space at home. Returns true when the room is new or has changed.
     */
    static boolean learn(ServerLevel level, UUID player, BlockPos start) {
        if (!atHome(level, player, start)) return false;
        if (!passable(level, start, level.getBlockState(start))) return false;
        Set<BlockPos> cells = new HashSet<>();
        Set<BlockPos> openings = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        cells.add(start);
        queue.add(start);
        int ax = start.getX(), ay = start.getY(), az = start.getZ(), bx = ax, by = ay, bz = az;
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            // A single cell that sees the sky aborts the whole flood.
            if (level.canSeeSky(p)) return false; // open air — not a house
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                if (cells.contains(n) || Math.abs(n.getX() - start.getX()) > MAX_REACH
                        || Math.abs(n.getY() - start.getY()) > MAX_REACH / 2
                        || Math.abs(n.getZ() - start.getZ()) > MAX_REACH) continue;
                BlockState s = level.getBlockState(n);
                // Openings are recorded but never crossed, so one flood covers one room.
                if (Barriers.isOpening(s)) { openings.add(n.immutable()); continue; }
                if (!passable(level, n, s)) continue;
                // Checked before adding, so an enclosed space of more than 2500 cells is rejected.
                if (cells.size() >= MAX_CELLS) return false; // too big to be a house
                // Stored positions are immutable copies, since they serve as set keys and queue
                // entries.
                BlockPos c = n.immutable();
                cells.add(c);
                queue.add(c);
                ax = Math.min(ax, c.getX());
                ay = Math.min(ay, c.getY());
                az = Math.min(az, c.getZ());
                bx = Math.max(bx, c.getX());
                by = Math.max(by, c.getY());
                bz = Math.max(bz, c.getZ());
            }
        }
        if (cells.size() < 4) return false; // too small to keep
        BlockPos min = new BlockPos(ax, ay, az), max = new BlockPos(bx, by, bz);
        // Adding 1 to the maxima makes the box cover the full last block.
        int paintings = largePaintings(level, new AABB(ax, ay, az, bx + 1, by + 1, bz + 1));

        ArazTracker t = ArazTracker.get(level.getServer());
        List<Room> known = rooms(level, player);
        Room same = null;
        // Same formula as Room.centre, so the distance below compares like with like.
        Vec3 centre = new Vec3((ax + bx + 1) / 2.0, ay, (az + bz + 1) / 2.0);
        for (Room r : known) {
            // A known room matches if it holds the start or its centre lies within 3 blocks; the
            // first match wins.
            if (r.contains(start) || r.centre().distanceToSqr(centre) < 3.0 * 3.0) { same = r; break; }
        }
        int id;
        boolean news;
        if (same != null) {
            id = same.id();
            // A noticeable change in size or in paintings marks the room as changed.
            news = Math.abs(same.cells() - cells.size()) > Math.max(6, same.cells() * 0.15) || same.paintings() != paintings;
            if (news) write(t, player, id, "c", 1); // the room has changed — it must be searched again
        } else {
            // The counters are zeroed explicitly because the slot may be one just vacated.
            id = freeId(t, player, known);
            news = true;
            write(t, player, id, "h", 0);
            write(t, player, id, "s", 0);
            write(t, player, id, "c", 0);
        }
        write(t, player, id, "ax", ax);
        write(t, player, id, "ay", ay);
        write(t, player, id, "az", az);
        write(t, player, id, "bx", bx);
        write(t, player, id, "by", by);
        write(t, player, id, "bz", bz);
        // Writing "n" is what makes the slot visible to rooms().
        write(t, player, id, "n", cells.size());
        write(t, player, id, "p", paintings);
        // Openings are recorded even when the room is unchanged.
        rememberOpenings(level, t, player, openings, cells);
        return news;
    }

    /** A free slot if one exists, otherwise the slot of the least used room, cleared. */
    private static int freeId(ArazTracker t, UUID player, List<Room> known) {
        Set<Integer> used = new HashSet<>();
        Room worst = null;
        for (Room r : known) {
            used.add(r.id());
            // A hide weighs four searches. Example: 1 hide (score 4) outranks 3 searches (score
            // 3).
            if (worst == null || r.hides() * 4 + r.searched() < worst.hides() * 4 + worst.searched()) worst = r;
        }
        // With fewer than MAX_ROOMS rooms a free slot always exists; worst is reached only when
        // all are used.
        for (int id = 0; id < MAX_ROOMS; id++) if (!used.contains(id)) return id;
        // the least used room is washed out
        for (String f : FIELDS) t.removeWithPrefix(player, ROOM + worst.id() + ":" + f);
        return worst.id();
    }

    /** Remembers new openings; 1 marks one next to open air under the sky. */
    private static void rememberOpenings(ServerLevel level, ArazTracker t, UUID player, Set<BlockPos> openings, Set<BlockPos> cells) {
        Map<String, Integer> exits = t.withPrefix(player, EXIT);
        for (BlockPos o : openings) {
            String key = EXIT + o.getX() + "," + o.getY() + "," + o.getZ();
            // A known opening keeps the value from its first sighting and is never re-evaluated.
            if (exits.containsKey(key)) continue;
            // No more than 24 openings are kept per player. Once full, new ones are ignored.
            if (exits.size() >= MAX_EXITS) return;
            int outside = 0;
            for (Direction d : Direction.values()) {
                BlockPos n = o.relative(d);
                // A neighbour counts as outside only if it is not a room cell, sees the sky and
                // has no collision shape.
                if (cells.contains(n) || !level.canSeeSky(n)) continue;
                if (level.getBlockState(n).getCollisionShape(level, n).isEmpty()) { outside = 1; break; }
            }
            t.writeCustomCounter(player, key, outside);
            // The local map is updated so the size check counts openings added in this call.
            exits.put(key, outside);
        }
    }

    /** Counts paintings at least 1.5 blocks tall and wide around the box. */
    private static int largePaintings(ServerLevel level, AABB box) {
        int n = 0;
        // Matched by registry path "painting" in any namespace. The box is grown by 1 so paintings
        // hung on the walls are included.
        for (Entity e : level.getEntities((Entity) null, box.inflate(1.0),
                entity -> BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath().equals("painting"))) {
            AABB b = e.getBoundingBox();
            // Both the height and the larger horizontal side must reach 1.5 blocks.
            if (b.getYsize() >= 1.5 && Math.max(b.getXsize(), b.getZsize()) >= 1.5) n++;
        }
        return n;
    }
}
