/*
 * Runs one Forge session for the whole class, opened in @BeforeAll and closed in @AfterAll, with
 * tests ordered so state carries over. The first test keeps the Seal of Araz in the off hand and
 * meets a hunting Araz twice: first at full health, then at 7 HP. The second test builds the altar
 * block by block and reads the action-bar replies for the invitation, the forging of the Last Line
 * and the silence ritual.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.*;

import araz.host.Example;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** On Forge: the Seal of Araz against a hunting Araz, and the altar's three uses. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AltarAndSealTest {
    @TempDir static Path dir;
    static Example.Session s;

    @BeforeAll
    static void boot() { s = ItemHost.boot("forge", dir); }

    @AfterAll
    static void close() { s.close(); }

    /** Uses spawn eggs until one Araz rolls a hunt (35% each) and has struck or vanished; returns what the player got. */
    static List<String> meetAHunter(ServerPlayer p) {
        List<String> got = new ArrayList<>();
        for (int egg = 0; egg < 60; egg++) {
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Araz.SPAWN_EGG));
            p.useItem(InteractionHand.MAIN_HAND);
            ArazEntity a = p.level().getEntitiesOfClass(ArazEntity.class, p.getBoundingBox().inflate(2), ArazEntity::isAlive).get(0);
            boolean hunted = false;
            for (int t = 0; t < 40 && a.isAlive(); t++) {
                s.tick(1);
                hunted |= a.isHuntMode();
            }
            got.addAll(s.drain());
            if (hunted) return got;
        }
        return fail("no hunting Araz in 60 eggs");
    }

    @Test
    @Order(1)
    void sealSavesTheVictimOnlyAtLowHealth() {
        ServerPlayer p = s.player;
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Araz.SEAL_OF_ARAZ));
        meetAHunter(p);
        assertTrue(p.getHealth() < 20, "a hunting Araz strikes");
        assertTrue(p.getOffhandItem().is(Araz.SEAL_OF_ARAZ), "above 7 HP the seal is kept");

        // From 7 HP the strike triggers the seal: health is then exactly 1, the seal is gone from
        // the off hand and regeneration is applied.
        p.setHealth(7);
        List<String> got = meetAHunter(p);
        assertEquals(1.0F, p.getHealth());
        assertTrue(p.getOffhandItem().isEmpty(), "the seal breaks");
        assertNotNull(p.getEffect(MobEffects.REGENERATION));
        assertTrue(got.contains("payload: araz:nisane SealPayload[]") && got.contains("chat: " + ItemHost.tr("araz.nisane")), got::toString);
    }

    /**
     * A null held item empties the main hand; use must succeed, and only the first action-bar line
     * is returned, with its prefix removed.
     */
    static String use(ServerPlayer p, BlockPos pos, Item held) {
        p.setItemInHand(InteractionHand.MAIN_HAND, held == null ? ItemStack.EMPTY : new ItemStack(held));
        assertEquals(InteractionResult.SUCCESS, p.useBlock(pos, Direction.UP));
        return s.drain().stream().filter(l -> l.startsWith("actionbar: ")).findFirst().orElse("none").substring("actionbar: ".length());
    }

    /**
     * Sums the counts over every slot, since one item may sit in several stacks.
     */
    static int count(Inventory inv, Item item) {
        int n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) if (inv.getItem(i).is(item)) n += inv.getItem(i).getCount();
        return n;
    }

    @Test
    @Order(2)
    void altarInvitesForgesAndSilencesOrRefuses() {
        ServerPlayer p = s.player;
        ServerLevel level = p.level();
        Inventory inv = p.getInventory();
        // Soul sand goes at (5,64,0) with a soul torch on top, and amethyst on three of its four
        // diagonal corners. The player stands two blocks west at yaw 270.
        BlockPos sand = new BlockPos(5, 64, 0);
        ItemHost.place(p, 3.5, 64, 0.5, 270);
        level.setBlockAndUpdate(sand, Blocks.SOUL_SAND.defaultBlockState());
        level.setBlockAndUpdate(sand.above(), Blocks.SOUL_TORCH.defaultBlockState());
        for (int[] c : new int[][]{{1, 1}, {1, -1}, {-1, 1}}) level.setBlockAndUpdate(sand.offset(c[0], 0, c[1]), Blocks.AMETHYST_BLOCK.defaultBlockState());
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(InteractionResult.PASS, p.useBlock(sand, Direction.UP), "a corner is missing: no altar");
        // The fourth corner completes the altar.
        level.setBlockAndUpdate(sand.offset(-1, 0, -1), Blocks.AMETHYST_BLOCK.defaultBlockState());

        // Using the torch above the sand works as well as using the sand.
        assertEquals(ItemHost.tr("araz.sunak.davet"), use(p, sand.above(), null));
        assertTrue(ArazTracker.get(s.server).isIntroDone(p.getUUID()), "the invitation starts the haunt");
        assertEquals(ItemHost.tr("araz.sunak.zaten"), use(p, sand, null), "a second invitation waits for the cooldown");

        assertEquals(ItemHost.tr("araz.sunak.hikaye_eksik"), use(p, sand, Araz.ESSENCE_OF_ARAZ));
        assertEquals(1, p.getMainHandItem().getCount(), "the essence is kept");
        // Five Corrupted Records are used one by one before forging, and their output is drained
        // away.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Araz.CORRUPTED_RECORD, 5));
        for (int i = 0; i < 5; i++) p.useItem(InteractionHand.MAIN_HAND);
        s.drain();
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Araz.ESSENCE_OF_ARAZ));
        assertEquals(InteractionResult.SUCCESS, p.useBlock(sand, Direction.UP));
        List<String> forged = s.drain();
        assertTrue(forged.contains("chat: " + ItemHost.tr("araz.sunak.dovuldu")) && forged.contains("advancement: araz:son_satir"), forged::toString);
        assertEquals(1, count(inv, Araz.LAST_LINE));
        assertEquals(0, count(inv, Araz.ESSENCE_OF_ARAZ));
        // Moving the selection to slot 8 makes use put its essence there instead of in the slot
        // selected before.
        inv.setSelectedSlot(8);
        assertEquals(ItemHost.tr("araz.sunak.zaten_dovuldu"), use(p, sand, Araz.ESSENCE_OF_ARAZ));
        assertEquals(1, count(inv, Araz.LAST_LINE));

        assertEquals(ItemHost.tr("araz.sunak.sessizlik_eksik"), use(p, sand, Items.SOUL_LANTERN));
        assertEquals(1, count(inv, Items.SOUL_LANTERN), "without 3 diamonds nothing is taken");
        // With 2 diamonds in slot 1 and 5 in slot 2, taking 3 from the first slots first leaves 0
        // and 4.
        inv.setItem(1, new ItemStack(Items.DIAMOND, 2));
        inv.setItem(2, new ItemStack(Items.DIAMOND, 5));
        assertEquals(ItemHost.tr("araz.sunak.sessizlik"), use(p, sand, Items.SOUL_LANTERN));
        assertEquals(List.of(0, 4), List.of(inv.getItem(1).getCount(), inv.getItem(2).getCount()), "3 diamonds, the first slots first");
        assertEquals(0, count(inv, Items.SOUL_LANTERN));
    }
}
