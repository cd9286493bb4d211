/*
 * Tests the two reading items on one Fabric session, booted once. The Corrupted Record's uses
 * reveal story parts and announce the ruin. The Observation Log prints what the tracker holds for
 * the player. Each use is checked by draining the player's received lines and comparing them with
 * translated text from ItemHost.tr.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.*;

import araz.host.Example;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On Fabric: reading the Corrupted Records and the Observation Log. */
class RecordAndLogTest {
    @TempDir static Path dir;
    static Example.Session s;

    @BeforeAll
    static void boot() { s = ItemHost.boot("fabric", dir); }

    @AfterAll
    static void close() { s.close(); }

    @Test
    void eachRecordRevealsAnUnreadPartUntilTheStoryIsWhole() {
        ServerPlayer p = s.player;
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Araz.CORRUPTED_RECORD, 7));
        BlockPos ruin = PortalRuin.location(p.level());
        String announce = "chat: " + ItemHost.tr("araz.kalinti.tarif", ruin.getX(), ruin.getY(), ruin.getZ());
        Set<Integer> parts = new HashSet<>();
        // Five uses from a stack of seven: each must show exactly one part not seen before, in any
        // order, so parts grows by one per use.
        for (int use = 1; use <= 5; use++) {
            assertEquals(InteractionResult.SUCCESS, p.useItem(InteractionHand.MAIN_HAND));
            assertEquals(7 - use, p.getMainHandItem().getCount(), "one record is used up per part");
            List<String> got = s.drain();
            // parts.add returns false for a part that was already shown, which fails the test.
            for (int n = 1; n <= 5; n++) if (got.contains("chat: " + ItemHost.tr("araz.kayit." + n))) assertTrue(parts.add(n), "part " + n + " shown twice");
            assertEquals(use, parts.size(), got::toString);
            assertEquals(use == 3, got.contains(announce), "the ruin is announced on the third part only");
            assertEquals(use == 5, got.contains("chat: " + ItemHost.tr("araz.kayit.cozuldu")) && got.contains("advancement: araz:hikaye"), got::toString);
        }
        // Once all five parts are read, a sixth use fails and the item is kept, leaving 2 of the
        // 7.
        assertEquals(InteractionResult.FAIL, p.useItem(InteractionHand.MAIN_HAND));
        assertEquals(2, p.getMainHandItem().getCount(), "with all read the record is kept");
        List<String> refused = s.drain();
        assertTrue(refused.contains("chat: " + ItemHost.tr("araz.kayit.tamam")) && refused.contains(announce), refused::toString);
    }

    @Test
    void observationLogShowsWhatHeLearnedAndIsKept() {
        ServerPlayer p = s.player;
        UUID id = p.getUUID();
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Araz.OBSERVATION_LOG));
        assertEquals(InteractionResult.SUCCESS, p.useItem(InteractionHand.MAIN_HAND));
        // With nothing tracked yet, the log prints only the title, the araz.gunluk.yok line and
        // the glitch sound.
        assertEquals(List.of("chat: " + ItemHost.tr("araz.gunluk.baslik"), "chat: " + ItemHost.tr("araz.gunluk.yok"), "sound: araz:glitch"), s.drain());

        ArazTracker t = ArazTracker.get(s.server);
        t.markIntroDone(id);
        t.countNight(id, 1);
        t.countNight(id, 2);
        t.addLesson(id);
        // Four "kapi" observations and one "uyku" appear as counts 4 and 1 on their own log lines,
        // and two counted nights appear as 2.
        for (int i = 0; i < 4; i++) t.addObservation(id, "kapi");
        t.addObservation(id, "uyku");
        p.useItem(InteractionHand.MAIN_HAND);
        assertEquals(List.of("chat: " + ItemHost.tr("araz.gunluk.baslik"), "chat: " + ItemHost.tr("araz.gunluk.geceler", 2),
                "chat: " + ItemHost.tr("araz.gunluk.dersler", 1), "chat: " + ItemHost.tr("araz.gunluk.kapi", 4), "chat: " + ItemHost.tr("araz.gunluk.uyku", 1),
                "chat: " + ItemHost.tr("araz.gunluk.yetenek", ItemHost.tr("araz.gunluk.y.kirici")), "chat: " + ItemHost.tr("araz.gunluk.son"), "sound: araz:glitch"), s.drain());

        t.markSlain(id);
        p.useItem(InteractionHand.MAIN_HAND);
        // After markSlain, the second line of output, right after the title, is the
        // araz.gunluk.olu line.
        assertEquals("chat: " + ItemHost.tr("araz.gunluk.olu"), s.drain().get(1));
        assertEquals(1, p.getMainHandItem().getCount(), "the log is not used up");
    }
}
