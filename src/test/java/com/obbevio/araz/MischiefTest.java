/*
 * Checks mischief on a Forge session with natural encounters off, so only mischief acts while dev
 * mode is on. The first test places a torch and a stocked chest on either side of the player and
 * waits until the torch is out, the diamonds are gone, a sign stands and more than two footprints
 * lie within 12 blocks. It then checks the sounds, the sign texts and a fake join or leave line.
 * The second turns light snuffing and chest ransacking off in config and sees both kept, while a
 * door draws knocks.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Mischief on the dark-time timer, on Forge's stand-in host; natural encounters are off so only mischief runs. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MischiefTest extends HauntHost {
    /**
     * The torch is three blocks west of the player and the chest three blocks east.
     */
    static final BlockPos TORCH = new BlockPos(-3, 64, 0), CHEST = new BlockPos(3, 64, 0);

    @BeforeAll
    static void start() throws Exception {
        boot("forge", "dogalKarsilasmalar", "false");
        met(s.player);
        s.tick(41);
        dev(true);
    }

    /**
     * Fills slot 0 with 3 diamonds and slot 1 with 5 candles, so changes can be seen by item and
     * count.
     */
    static Container chest() {
        lv.setBlockAndUpdate(CHEST, Blocks.CHEST.defaultBlockState());
        Container c = (Container) lv.getBlockEntity(CHEST);
        c.setItem(0, new ItemStack(Items.DIAMOND, 3));
        c.setItem(1, new ItemStack(Items.CANDLE, 5));
        return c;
    }

    static List<String> signs() {
        List<String> out = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(-12, 64, -12), new BlockPos(12, 64, 12))) {
            if (lv.getBlockEntity(p) instanceof SignBlockEntity sign) out.add(sign.getFrontText().getMessage(1, false).getString());
        }
        return out;
    }

    /**
     * Footprints are counted as coarse dirt in the ground layer at y 63 over the same 25 by 25
     * square.
     */
    static int prints() {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(-12, 63, -12), new BlockPos(12, 63, 12))) n += lv.getBlockState(p).is(Blocks.COARSE_DIRT) ? 1 : 0;
        return n;
    }

    @Test
    @Order(1)
    void inTheDarkHeSnuffsLightsRansacksChestsAndLeavesSignedFootprints() {
        lv.setBlockAndUpdate(TORCH, Blocks.TORCH.defaultBlockState());
        Container c = chest();
        // Stops only when all four kinds of mischief have happened, or after 4000 ticks.
        List<String> got = tick(4000, () -> lv.getBlockState(TORCH).isAir() && !c.getItem(0).is(Items.DIAMOND)
                && !signs().isEmpty() && prints() > 2);
        assertTrue(lv.getBlockState(TORCH).isAir());
        assertTrue(got.contains("sound: araz:sondurme"), "the snuff is heard");
        assertTrue(got.contains("sound: minecraft:block.chest.open"), "the ransack is heard");
        Set<String> tabela = Set.of(text("araz.tabela.1"), text("araz.tabela.2"), text("araz.tabela.3"), text("araz.tabela.4"));
        // Every sign found must carry one of the four translated sign lines.
        assertTrue(tabela.containsAll(signs()), signs().toString());
        assertTrue(got.stream().anyMatch(l -> l.equals("chat: Player left the game") || l.equals("chat: Player joined the game")),
                "a fake join/leave line");
    }

    @Test
    @Order(2)
    void configKeepsLightsAndChestsWhileADoorDrawsKnocks() {
        // Both switches are saved through ModConfig as the config screen does, without a restart.
        config("isikSondurme", false);
        config("sandikKaristirma", false);
        lv.setBlockAndUpdate(TORCH, Blocks.TORCH.defaultBlockState());
        lv.setBlockAndUpdate(new BlockPos(0, 64, 6), Blocks.OAK_DOOR.defaultBlockState());
        Container c = chest();
        // The done check is always false, so all 2000 ticks run.
        List<String> got = tick(2000, () -> false);
        assertTrue(lv.getBlockState(TORCH).is(Blocks.TORCH));
        // Three diamonds remain in slot 0, so nothing was taken from the chest.
        assertEquals(3, c.getItem(0).getCount());
        assertTrue(c.getItem(1).is(Items.CANDLE));
        assertTrue(got.contains("sound: minecraft:entity.zombie.attack_wooden_door"), "knocks on the door");
    }
}
