/*
 * Checks the haunted herd mischief on a Fabric session with natural encounters off. The player is
 * past the intro and has the herd counter at 5, with dev mode on. The first test waits for spawned
 * cows to glow, which is how the tests detect possession, then follows them to the player and
 * watches the glow end. The second turns on light mode and runs a full 4000 ticks to see that an
 * adult cow can be possessed, a calf and a tamed wolf are not, and the player loses no health.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.wolf.Wolf;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The haunted herd, a mischief of HERD_MASTER ("hayvan" seen five times), on Fabric's stand-in host. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HauntedHerdTest extends HauntHost {

    @BeforeAll
    static void start() throws Exception {
        // The false switch turns natural encounters off, so only mischief such as the herd runs.
        boot("fabric", "dogalKarsilasmalar", "false");
        met(s.player);
        // Five sightings of the herd observation unlock HERD_MASTER.
        ArazTracker.get(s.server).writeCustomCounter(s.player.getUUID(), Evolution.HERD_MASTER.observation(), 5);
        s.tick(41);
        dev(true);
    }

    /**
     * Three cows at x, x+2 and x+4 on row z 8; herd(8) puts them at x 8, 10 and 12.
     */
    static List<Cow> herd(int x) {
        List<Cow> cows = new ArrayList<>();
        for (int i = 0; i < 3; i++) cows.add(EntityTypes.COW.spawn(lv, new BlockPos(x + 2 * i, 64, 8), EntitySpawnReason.EVENT));
        return cows;
    }

    /**
     * Possession is detected by the glowing effect alone.
     */
    static boolean glows(Animal a) {
        return a.getEffect(MobEffects.GLOWING) != null;
    }

    @Test
    @Order(1)
    void possessedAnimalsGlowAndFollowTheirVictimForAWhile() {
        List<Cow> cows = herd(8);
        // Ticks until any of the three cows glows, up to 4000 ticks, and keeps what the player
        // received.
        List<String> got = tick(4000, () -> cows.stream().anyMatch(HauntedHerdTest::glows));
        List<Cow> possessed = cows.stream().filter(HauntedHerdTest::glows).toList();
        assertFalse(possessed.isEmpty(), "one to three animals are possessed");
        assertTrue(got.contains("sound: araz:mirilti"));
        assertNotNull(possessed.get(0).getEffect(MobEffects.SPEED));
        // The done check is always false, so all 200 ticks run before the distances are checked.
        tick(200, () -> false);
        for (Cow c : possessed) assertTrue(c.distanceTo(s.player) < 3, "it came to the player");
        // 400 more ticks; by then no possessed cow may still glow.
        tick(400, () -> false);
        assertTrue(possessed.stream().noneMatch(HauntedHerdTest::glows), "the possession wears off");
        // The cows are discarded so they cannot be possessed in the next test.
        cows.forEach(Cow::discard);
    }

    @Test
    @Order(2)
    void petsAndYoungAreSparedAndInLightModeTheHerdNeverStrikes() {
        config("hafifMod", true);
        s.player.snapTo(0.5, 64, 0.5, 0, 0);
        Cow cow = EntityTypes.COW.spawn(lv, new BlockPos(-10, 64, 8), EntitySpawnReason.EVENT);
        Cow calf = EntityTypes.COW.spawn(lv, new BlockPos(-8, 64, 10), EntitySpawnReason.EVENT);
        // A negative age makes the cow a calf.
        calf.setAge(-24000);
        Wolf pet = EntityTypes.WOLF.spawn(lv, new BlockPos(-6, 64, 10), EntitySpawnReason.EVENT);
        pet.tame(s.player);
        float health = s.player.getHealth();
        // Index 0 records the adult cow glowing and index 1 the calf or the pet, each set once and
        // never cleared.
        boolean[] seen = new boolean[2];
        tick(4000, () -> false, () -> {
            seen[0] |= glows(cow);
            seen[1] |= glows(calf) || glows(pet);
        });
        assertTrue(seen[0]);
        assertFalse(seen[1], "a pet or a calf was possessed");
        assertEquals(health, s.player.getHealth(), "light mode keeps the herd harmless");
    }
}
