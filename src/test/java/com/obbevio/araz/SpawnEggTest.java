/*
 * Tests the Araz spawn egg and the Last Line on one Forge session, booted once with hafifMod on.
 * hatchAndStare hatches an Araz and places the player to look at it. The first test does this
 * twice, without and then with the Last Line in the off hand, and then kills the bound Araz. The
 * second test reads the Last Line's tooltip.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.*;

import araz.host.Example;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On Forge: the spawn egg's Araz, and the Last Line binding it. Light mode keeps it watching (no hunt roll). */
class SpawnEggTest {
    @TempDir static Path dir;
    static Example.Session s;

    @BeforeAll
    static void boot() { s = ItemHost.boot("forge", dir, "hafifMod", true); }

    @AfterAll
    static void close() { s.close(); }

    /** Uses an egg at 0.5 64 0.5, then stands 20 blocks south looking north at the Araz's head. */
    static ArazEntity hatchAndStare(ServerPlayer p) {
        ItemHost.place(p, 0.5, 64, 0.5, 0);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Araz.SPAWN_EGG));
        assertEquals(InteractionResult.SUCCESS, p.useItem(InteractionHand.MAIN_HAND));
        assertTrue(p.getMainHandItem().isEmpty(), "the egg is used up");
        List<ArazEntity> found = p.level().getEntitiesOfClass(ArazEntity.class, p.getBoundingBox().inflate(2));
        assertEquals(1, found.size());
        ItemHost.place(p, 0.5, 64, 20.5, 180);
        return found.get(0);
    }

    @Test
    void eggArazWatchesAndVanishesUnlessBoundThenDiesToAPlayer() {
        ServerPlayer p = s.player;
        ArazEntity free = hatchAndStare(p);
        s.tick(10);
        assertSame(p, free.getTarget(), "it picks the nearest player");
        s.tick(40);
        List<String> seen = s.drain();
        assertTrue(seen.contains("advancement: araz:baktin"), seen::toString);
        assertTrue(free.isRemoved(), "stared at, an unbound Araz vanishes");

        // The Last Line stays in the off hand through the next hatch, because hatchAndStare sets
        // only the main hand.
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Araz.LAST_LINE));
        ArazEntity bound = hatchAndStare(p);
        s.tick(50);
        assertTrue(bound.isAlive(), "the Last Line held within 32 blocks keeps it from vanishing");
        assertEquals(160.0F, bound.getMaxHealth(), "bound once, it grows stronger");

        // Moves the Last Line into the main hand and stands 2 blocks south of the Araz, within
        // attack reach.
        p.setItemInHand(InteractionHand.MAIN_HAND, p.getOffhandItem());
        p.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        ItemHost.place(p, 0.5, 64, 2.5, 180);
        s.drain();
        // Hits are spaced 11 ticks apart so that each one lands after the hurt cooldown, for at
        // most 40 hits.
        for (int hits = 0; bound.isAlive() && hits < 40; hits++) {
            p.attack(bound);
            s.tick(11);
        }
        List<String> kill = s.drain();
        assertFalse(bound.isAlive());
        assertTrue(kill.contains("sound: araz:hasar") && kill.contains("sound: araz:olum"), kill::toString);
        assertTrue(kill.contains("advancement: araz:avci") && kill.contains("chat: " + ItemHost.tr("araz.olduruldu")), kill::toString);
        // Looks for the Essence drop within 3 blocks of where the dead Araz lies.
        assertTrue(p.level().getEntitiesOfClass(ItemEntity.class, bound.getBoundingBox().inflate(3))
                .stream().anyMatch(e -> e.getItem().is(Araz.ESSENCE_OF_ARAZ)), "a player kill drops Essence");
    }

    @Test
    void lastLineTooltipTellsItBinds() {
        // Builds the tooltip with an empty context and normal flags and compares plain strings:
        // the name line comes first, then the araz.son_satir.ipucu line.
        List<String> lines = new ItemStack(Araz.LAST_LINE).getTooltipLines(Item.TooltipContext.EMPTY, s.player, TooltipFlag.NORMAL)
                .stream().map(c -> c.getString()).toList();
        assertEquals(List.of(ItemHost.tr("item.araz.son_satir"), ItemHost.tr("araz.son_satir.ipucu")), lines);
    }
}
