/*
 * Tests the portal ruin and its chase on a Fabric world; each test boots fresh in its own temp
 * dir. The first covers when the ruin is built, its chest loot, and the greeting that starts the
 * chase. The second follows the chase from the countdown to the banishment and the next day's
 * return. WorldKit.moveTo places the player to trigger each stage.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.*;

import araz.host.Example;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The portal ruin is built when near and greets on entry; the chase counts down, hunts, grabs and banishes. */
class RuinChaseTest {
    private static final String FOUND = "You found the ruin. This is where they kept him.";

    @TempDir Path dir;

    @Test
    void theRuinIsBuiltWhenNearAndGreetsASurvivalPlayerOnEntry() throws Exception {
        Example.Session s = WorldKit.boot("fabric", dir, null);
        ServerLevel level = WorldKit.level(s);
        ArazTracker t = WorldKit.tracker(s);
        UUID id = s.player.getUUID();
        BlockPos ruin = PortalRuin.location(level);
        // Horizontal distance of the ruin from the world origin, computed in double so the squares
        // cannot overflow int.
        double far = Math.sqrt(ruin.getX() * (double) ruin.getX() + ruin.getZ() * (double) ruin.getZ());
        assertTrue(far >= 600 && far < 1400 && ruin.getY() == 20, ruin.toString());
        // The ruin gets built somewhere between 85 and 79 blocks out along X.
        WorldKit.moveTo(s, ruin.offset(85, 45, 0));
        s.tick(40);
        assertFalse(t.ruinBuilt(), "85 blocks away is too far");
        WorldKit.moveTo(s, ruin.offset(79, 45, 0));
        s.tick(40);
        assertTrue(t.ruinBuilt());
        // The ruin's chest sits at offset 4, 0, -3; slots 0, 5 and 2 are checked by their stack
        // strings, count first.
        Container chest = (Container) level.getBlockEntity(ruin.offset(4, 0, -3));
        assertEquals(List.of("2 araz:bozuk_kayit", "1 araz:araz_ozu", "1 minecraft:totem_of_undying"),
                List.of(chest.getItem(0).toString(), chest.getItem(5).toString(), chest.getItem(2).toString()));
        var proof = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .get(ResourceKey.create(Registries.ENCHANTMENT, Araz.id("araz_gecirmez"))).orElseThrow();
        // The totem carries level 1 of the araz_gecirmez enchantment, looked up from the registry
        // by its id.
        assertEquals(1, chest.getItem(2).getEnchantmentLevel(proof));
        assertFalse(WorldKit.chat(s).contains(FOUND));

        s.player.setGameMode(GameType.CREATIVE);
        WorldKit.moveTo(s, ruin.offset(0, 0, 6));
        s.tick(40);
        assertFalse(t.reachedRuin(id), "a creative player is not counted inside");
        // Switching back to survival while still inside triggers the greeting within the next 40
        // ticks.
        s.player.setGameMode(GameType.SURVIVAL);
        s.tick(40);
        List<String> got = s.drain();
        assertTrue(got.containsAll(List.of("chat: " + FOUND, "chat: End of Chapter One", "advancement: araz:kalinti")), got.toString());
        assertTrue(Chase.isActive(id));
        s.close();
    }

    @Test
    void theChaseCountsDownHuntsGrabsBanishesAndWaitsForTheReturn() throws Exception {
        Example.Session s = WorldKit.boot("fabric", dir, null);
        ServerLevel level = WorldKit.level(s);
        UUID id = s.player.getUUID();
        BlockPos ruin = PortalRuin.location(level);
        WorldKit.moveTo(s, ruin.offset(0, 0, 6));
        s.tick(40);
        s.drain();
        // 600 ticks cover the 30-step countdown, one action-bar line per second from 29 down to 0.
        s.tick(600);
        List<String> got = s.drain();
        List<String> bar = got.stream().filter(l -> l.startsWith("actionbar: He is coming: ")).toList();
        assertEquals(30, bar.size());
        assertEquals(List.of("actionbar: He is coming: 29", "actionbar: He is coming: 0"), List.of(bar.get(0), bar.get(29)));
        assertTrue(got.contains("chat: HE IS HERE."), got.toString());
        ArazEntity araz = level.getEntitiesOfClass(ArazEntity.class, s.player.getBoundingBox().inflate(32), e -> true).getFirst();
        assertTrue(araz.isWarden() && araz.isHuntMode());

        // Ticks one at a time, for at most 400 ticks, until the chase ends with the throw.
        for (int i = 0; i < 400 && Chase.isActive(id); i++) s.tick(1);
        assertFalse(Chase.isActive(id));
        // Horizontal distance from the ruin after the throw, using the player's own Y so that
        // height is ignored.
        double thrown = Math.sqrt(s.player.distanceToSqr(ruin.getX(), s.player.getY(), ruin.getZ()));
        assertTrue(thrown > 295 && thrown < 555, "thrown " + thrown);
        assertTrue(WorldKit.chat(s).containsAll(List.of("You should not have come here.", "Don't come back.")));
        assertTrue(WorldKit.tracker(s).isBanished(id));
        assertNotNull(s.player.getEffect(MobEffects.SLOW_FALLING));
        assertTrue(araz.isRemoved(), "he is gone after the throw");

        // 24000 + 1000 is tick 1000 of the next day.
        level.setDayTime(24000 + 1000); // the next day he waits for the return
        WorldKit.moveTo(s, ruin.offset(0, 0, 6));
        s.tick(40);
        got = s.drain();
        assertTrue(got.containsAll(List.of("chat: You came back.", "advancement: araz:surgun_donus")), got.toString());
        araz = level.getEntitiesOfClass(ArazEntity.class, s.player.getBoundingBox().inflate(32), e -> e.isAlive()).getFirst();
        assertFalse(araz.isHuntMode(), "he stands watching");
        // Offset 1 is closer than the 6 used to enter; offset 100 later is past the 70-block
        // give-up range.
        WorldKit.moveTo(s, ruin.offset(0, 0, 1)); // too close: the hunt starts
        s.tick(1);
        assertTrue(araz.isHuntMode());
        WorldKit.moveTo(s, ruin.offset(0, 0, 100)); // run
        s.tick(2);
        assertFalse(Chase.isActive(id), "he gives up beyond 70 blocks");
        s.close();
    }
}
