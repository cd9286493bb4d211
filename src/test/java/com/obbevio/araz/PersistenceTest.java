/*
 * Runs one NeoForge world through play, a player leave, a server stop and a second boot in the
 * same temp directory. It checks which tracker state is written to disk and read back, and which
 * run state is reset. The second boot reuses dir, so it reads the tracker file written on stop.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.*;

import araz.host.Example;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tracker's saved data survives a restart, per-player state goes on leave, run state on stop. */
class PersistenceTest {
    @TempDir Path dir;

    @Test
    void savedDataSurvivesARestartWhileRunStateIsCleared() throws Exception {
        Example.Session s = WorldKit.boot("neoforge", dir, null);
        ArazTracker t = WorldKit.tracker(s);
        UUID id = s.player.getUUID();
        assertTrue(s.player.received.contains("payload: araz:durum ArazStatusPayload[status=0, deaths=0, returns=0, summons=0, lastEvent=0, lastEventMinutes=0]"),
                "the status is sent on join: locked before the intro");
        t.markIntroDone(id);
        t.writeCustomCounter(id, "kapi", 3);
        t.countNight(id, 5);
        t.addMemory(id, ArazTracker.MEMORY_SUMMONS, 3);
        t.saveCampPos(new BlockPos(200, 65, -7));
        s.command("monsterdev");
        // The check of ruinBuilt and reachedRuin after the restart depends on this move, because
        // the test sets neither of them directly.
        WorldKit.moveTo(s, PortalRuin.location(WorldKit.level(s)).offset(0, 0, 4)); // into the ruin: the chase begins
        s.tick(40);
        assertTrue(Chase.isActive(id) && DevMode.on);
        s.client.disconnect();
        s.server.leave(s.player);
        assertFalse(Chase.isActive(id), "the chase is forgotten when the player leaves");
        assertTrue(DevMode.on);
        s.server.stop();
        assertFalse(DevMode.on, "dev mode ends with the server");
        assertTrue(Files.exists(dir.resolve("world/data/araz/tracker.json")));

        s = WorldKit.boot("neoforge", dir, null);
        t = WorldKit.tracker(s);
        assertTrue(t.isIntroDone(id) && t.ruinBuilt() && t.reachedRuin(id) && t.hasCampPos());
        // countNight(id, 5) reads back as one night and addMemory(id, MEMORY_SUMMONS, 3) as an
        // observation of 1, so the test expects these calls to count events rather than store
        // their argument.
        assertEquals(List.of(3, 1, 1, new BlockPos(200, 65, -7)),
                List.of(t.observation(id, "kapi"), t.nights(id), t.observation(id, ArazTracker.MEMORY_SUMMONS), t.campPos()));
        assertTrue(s.player.received.stream().anyMatch(l -> l.startsWith(
                "payload: araz:durum ArazStatusPayload[status=1, deaths=0, returns=0, summons=1, lastEvent=3,")), s.player.received.toString());
        s.drain();
        s.command("monsterdev");
        // Dev mode was off after the restart, so this single toggle turns it on; that shows the
        // stop cleared it rather than saving it.
        assertTrue(WorldKit.chat(s).getFirst().startsWith("🔧 Monster dev mode ON"));
        s.close();
    }
}
