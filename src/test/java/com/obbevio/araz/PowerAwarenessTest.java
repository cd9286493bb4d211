/*
 * Checks how a player's power tier rises from max health and from single heavy hits, which chat
 * lines announce a rise, and how the tier sets a later Araz's stats. Each test boots its own
 * NeoForge world in the temp dir and marks the intro done first.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.*;

import araz.host.Example;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Araz notices how strong the player has grown, once per tier, and grows to match. */
class PowerAwarenessTest {
    private static final String NOTICED = "Araz has noticed how strong you have become.";

    @TempDir Path dir;

    @Test
    void aStrongerPlayerIsNoticedAndMatched() throws Exception {
        Example.Session s = WorldKit.boot("neoforge", dir, null);
        ArazTracker t = WorldKit.tracker(s);
        UUID id = s.player.getUUID();
        t.markIntroDone(id);
        s.tick(40);
        assertFalse(WorldKit.chat(s).contains(NOTICED), "an ordinary player is not noticed");
        boost(s, "a", 40); // max health 60: three times the usual, tier 4
        s.tick(40);
        List<String> chat = WorldKit.chat(s);
        assertTrue(chat.containsAll(List.of(NOTICED, "He will grow to match you.")), chat.toString());
        // The tier is stored in the tracker as the "guc" observation.
        assertEquals(4, t.observation(id, "guc"));
        boost(s, "b", 40); // max health 100: tier 8
        s.tick(40);
        assertEquals(List.of("Stronger again? So am I."), WorldKit.chat(s));
        s.player.getAttribute(Attributes.MAX_HEALTH).removeModifier(Araz.id("a"));
        s.player.getAttribute(Attributes.MAX_HEALTH).removeModifier(Araz.id("b"));
        s.tick(40);
        assertEquals(List.of(), WorldKit.chat(s));
        assertEquals(8, PowerAwareness.tier(WorldKit.level(s), s.player), "a tier once reached is kept");

        WorldKit.level(s).setDayTime(14000);
        s.command("monsterdev"); // encounters come within seconds
        ArazEntity araz = null;
        // Polls in 40-tick steps, for at most 4000 ticks, for any Araz within 128 blocks of the
        // player.
        for (int i = 0; i < 100 && araz == null; i++) {
            s.tick(40);
            araz = WorldKit.level(s).getEntitiesOfClass(ArazEntity.class, s.player.getBoundingBox().inflate(128), e -> true)
                    .stream().findFirst().orElse(null);
        }
        assertNotNull(araz, "a dev-mode encounter came");
        // At tier 8 max health is 80 + 48 × 8 = 464, so a base of 80 grows by 48 per tier; armor
        // is expected at 20.
        assertEquals(80 + 48 * 8, araz.getMaxHealth(), 0.01);
        assertEquals(20, araz.getAttributeValue(Attributes.ARMOR), 0.01);
        s.close();
    }

    @Test
    void oneStrongHitRaisesTheTierAndIsCapped() throws Exception {
        Example.Session s = WorldKit.boot("neoforge", dir, null);
        ServerLevel level = WorldKit.level(s);
        ArazTracker t = WorldKit.tracker(s);
        UUID id = s.player.getUUID();
        t.markIntroDone(id);
        ArazEntity araz = Compat.create(Araz.ARAZ, level);
        Compat.placeAt(araz, 3.5, 65, 0.5, 0, 0);
        level.addFreshEntity(araz);
        araz.hurtServer(level, level.damageSources().playerAttack(s.player), 60f);
        assertEquals(0, t.observation(id, "guc"), "a hit of 60 is not above the mark");
        // Clearing the invulnerable time lets the second hit land right after the first instead of
        // being absorbed.
        araz.setInvulnerableTime(0);
        araz.hurtServer(level, level.damageSources().playerAttack(s.player), 100f);
        assertEquals(3, t.observation(id, "guc"));
        // 80 - 16 - 16 = 48: the 60 hit and the 100 hit are each capped at 16, a fifth of 80.
        assertEquals(80 - 16 - 16, araz.getHealth(), 0.01, "each hit takes at most a fifth of his health");
        s.tick(40);
        assertTrue(WorldKit.chat(s).contains(NOTICED));
        s.close();
    }

    /**
     * Adds a transient ADD_VALUE max-health modifier under Araz.id(name), so removeModifier with
     * the same name undoes it; the first call lifts 20 to 60.
     */
    private static void boost(Example.Session s, String name, double health) {
        s.player.getAttribute(Attributes.MAX_HEALTH).addTransientModifier(
                new AttributeModifier(Araz.id(name), health, AttributeModifier.Operation.ADD_VALUE));
    }
}
