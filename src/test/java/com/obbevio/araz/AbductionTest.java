/*
 * Boots the haunt host with dev mode on and gives two met players their own scene 200 blocks
 * apart: p has a lone cow near the origin, and q has a cow and two villagers near x=200. The test
 * ticks until the cow is riding an Araz and some villager is too. It then checks each player's
 * advancement and hurt sound and that q's cow was left alone. Finally it waits for the cow to be
 * removed and checks that the carrier vanished with it after walking off.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.npc.villager.Villager;
import org.junit.jupiter.api.Test;

/** Abduction of a looked-at animal or villager, on Forge's stand-in host. */
class AbductionTest extends HauntHost {
    @Test
    void heCarriesOffTheAnimalInSightOrInAVillageAVillager() throws Exception {
        boot("forge");
        dev(true); // on before the haunts exist: their abduction timers then start at 30-60 s instead of 15-30 min
        ServerPlayer p = s.player, q = s.server.join("Villager", false);
        q.snapTo(200.5, 64, 0.5, 0, 0);
        met(p);
        met(q);
        Cow cow = EntityTypes.COW.spawn(lv, new BlockPos(0, 64, 6), EntitySpawnReason.EVENT);
        Cow spared = EntityTypes.COW.spawn(lv, new BlockPos(200, 64, 5), EntitySpawnReason.EVENT);
        List<Villager> village = List.of(EntityTypes.VILLAGER.spawn(lv, new BlockPos(201, 64, 8), EntitySpawnReason.EVENT),
                EntityTypes.VILLAGER.spawn(lv, new BlockPos(199, 64, 10), EntitySpawnReason.EVENT));
        // One-element arrays let the tick callback lambda store results, because locals captured
        // by a lambda must be effectively final.
        ArazEntity[] carrier = new ArazEntity[1];
        double[] start = new double[1];
        // Runs at most 1400 ticks and stops once both abductions are seen; the carrier is recorded
        // only the first time, so start[0] is the distance at the moment of pickup.
        List<String> got = tick(1400, () -> carrier[0] != null && village.stream().anyMatch(v -> v.getVehicle() != null), () -> {
            if (carrier[0] == null && cow.getVehicle() instanceof ArazEntity a) {
                carrier[0] = a;
                start[0] = a.distanceTo(p);
            }
        });
        assertNotNull(carrier[0], "the animal in sight is carried");
        assertTrue(got.contains("advancement: araz:kacirma"));
        assertTrue(got.contains("sound: minecraft:entity.generic.hurt"));
        assertInstanceOf(ArazEntity.class, village.stream().filter(v -> v.getVehicle() != null).findFirst().orElseThrow().getVehicle());
        // The cow beside the villagers is neither ridden nor removed.
        assertTrue(spared.getVehicle() == null && !spared.isRemoved(), "in a village only villagers are taken");
        assertTrue(q.received.contains("advancement: araz:kacirma"));
        assertTrue(q.received.contains("sound: minecraft:entity.villager.hurt"));
        tick(200, cow::isRemoved);
        assertTrue(cow.isRemoved() && carrier[0].isRemoved(), "both vanish at the end of the walk");
        // For example, a pickup 4 blocks from p needs the removed carrier's last position more
        // than 14 blocks from p.
        assertTrue(carrier[0].distanceTo(p) > start[0] + 10, "he walked away with it");
    }
}
