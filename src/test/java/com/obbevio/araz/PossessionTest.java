/*
 * Drives the possession crisis on a shared Forge session that start() boots once. The two tests
 * run in a fixed order because they share that server and its ticks. The first lets a hunt reach
 * the player and checks the enter and leave lines, the payloads and the glowing effect. The second
 * calls HauntManager.tryPossession and PossessionManager.possess directly to check each gate and a
 * leave in the middle of an episode.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The possession crisis, started when a hunting Araz reaches its victim, on Forge's stand-in host. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PossessionTest extends HauntHost {
    /**
     * The chat lines the player receives on being possessed and on release, built from translated
     * text so they match the received log.
     */
    static final String ENTERS = "chat: " + text("araz.musallat.giris"), LEAVES = "chat: " + text("araz.musallat.cikis");

    @BeforeAll
    static void start() throws Exception {
        boot("forge");
    }

    @Test
    @Order(1)
    void aHunterThatReachesHisVictimTakesHerBodyThenLetsGo() {
        // unlocked after tonight's blood-moon roll, so no blood moon joins in
        met(s.player);
        s.tick(81);
        possessionUnlocked(s.player);
        dev(true);
        // Takes a stop condition of ENTERS being received and a per-step action that sets the
        // pitch to -90, which looks straight up; got holds the lines received meanwhile.
        List<String> got = tick(3000, () -> s.player.received.contains(ENTERS), () -> s.player.setXRot(-90));
        assertTrue(got.contains(ENTERS), "possessed by a hunt");
        assertTrue(got.contains("payload: araz:possession PossessionPayload[active=true]"));
        assertTrue(got.contains("payload: araz:soz ArazSpeechPayload[key=araz.musallat.beden]"));
        assertTrue(PossessionManager.isPossessed(s.player.getUUID()));
        assertNotNull(s.player.getEffect(MobEffects.GLOWING));
        got = tick(330, () -> s.player.received.contains(LEAVES));
        assertTrue(got.contains("actionbar: " + text("araz.musallat.beden")), "the pranks run with their action-bar line");
        // The release payload must reach the player before the leave chat line does.
        assertTrue(got.indexOf(LEAVES) > got.indexOf("payload: araz:possession PossessionPayload[active=false]"));
        assertFalse(PossessionManager.isPossessed(s.player.getUUID()));
        assertTrue(araz().stream().anyMatch(a -> a.getVictim() == s.player), "then he stands in front of her");
    }

    @Test
    @Order(2)
    void theCrisisNeedsItsSwitchAbilityAndTimerAndEndsQuietlyWhenTheVictimLeaves() {
        ServerPlayer p = s.server.join("Victim", false);
        met(p);
        s.tick(41);
        dev(false);
        dev(true);
        s.tick(101);
        assertFalse(HauntManager.tryPossession(p, lv), "not before POSSESSION is unlocked");
        possessionUnlocked(p);
        config("musallatKrizi", false);
        assertFalse(HauntManager.tryPossession(p, lv), "not with the crisis switched off");
        config("musallatKrizi", true);
        assertTrue(HauntManager.tryPossession(p, lv));
        // A successful attempt blocks the next one at once, so a second call right after it
        // returns false.
        assertFalse(HauntManager.tryPossession(p, lv), "then it waits");
        ArazEntity stalker = Araz.ARAZ.create(lv, net.minecraft.world.entity.EntitySpawnReason.EVENT);
        // Passes a freshly created ArazEntity that was never added to the level; the assert below
        // expects possess to remove it.
        PossessionManager.possess(lv, p, stalker);
        assertTrue(p.received.contains(ENTERS) && stalker.isRemoved());
        s.tick(20);
        s.server.leave(p);
        s.tick(400);
        // The player leaves 20 ticks into the episode and 400 more ticks pass, yet no leave line
        // is sent and the episode is no longer recorded.
        assertFalse(p.received.contains(LEAVES));
        assertFalse(PossessionManager.isPossessed(p.getUUID()), "the episode was dropped");
    }
}
