/*
 * Each test boots a fresh Fabric session whose operator player types the commands; startup output
 * is drained first, so only command output is seen. The run helper types one command and returns
 * everything it produced. The tests cover English and Turkish aliases of the dev toggle, the ruin
 * teleport and test build, the staged help text, the altar recipe and the cycling whispers. The
 * last test checks that a player who is not an operator is refused the operator commands but may
 * still read the recipe.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import araz.host.Example;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The chat commands, typed by the operator player of a Fabric-started server. */
class CommandsTest {
    /**
     * This reply is expected for the top-level operator commands typed by a player who is not an
     * operator.
     */
    private static final String UNKNOWN = "chat: Unknown or incomplete command, see below for error";
    private Example.Session s;

    @BeforeEach
    void boot(@TempDir Path dir) {
        s = Example.boot("fabric", dir);
        s.drain();
    }

    @AfterEach
    void close() {
        s.close();
    }

    private List<String> run(String command) {
        s.command(command);
        return s.drain();
    }

    @Test
    void devModeTogglesInBothLanguagesAndFastForwardsTheTimers() {
        // 41 quiet ticks show that nothing is sent before dev mode is on.
        s.tick(41);
        assertEquals(List.of(), s.drain());
        assertEquals(List.of("chat: 🔧 Monster dev mode ON — jumpscare 100%, encounters every ~10-20 s, no night requirement, bed visit on every sleep"),
                run("monsterdev"));
        // The pitch of 90 looks straight down before the 200 ticks in which a sound must arrive.
        s.player.setXRot(90);
        s.tick(200);
        assertTrue(s.drain().stream().anyMatch(l -> l.startsWith("sound: ")), "a phantom sound within 200 ticks");
        // The Turkish alias turns the same mode off.
        assertEquals(List.of("chat: 🔧 Canavar dev modu KAPALI — normal değerlere dönüldü"), run("canavardev"));
        assertFalse(DevMode.on);
    }

    @Test
    void kalintiTeleportsToTheRuinSpotAndHereBuildsATestRuin() {
        // The ruin reply must match PortalRuin.location, and the player lands at x+0.5, y+1, z+4.5
        // of it.
        Matcher m = Pattern.compile("chat: ⛬ Portal kalıntısı: (-?\\d+) (-?\\d+) (-?\\d+)").matcher(run("kalinti").get(0));
        assertTrue(m.matches());
        BlockPos ruin = new BlockPos(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        assertEquals(PortalRuin.location(s.player.level()), ruin);
        assertEquals(new Vec3(ruin.getX() + 0.5, ruin.getY() + 1, ruin.getZ() + 4.5), s.player.position());

        // "here" builds around the player's block: a wall block at +9 east and 3 up, a floor under
        // it, and the player is moved to x+0.5, same y, z+4.5.
        BlockPos at = s.player.blockPosition();
        assertEquals(List.of("chat: ⛬ Test kalıntısı kuruldu: " + at.getX() + " " + at.getY() + " " + at.getZ()), run("kalinti here"));
        ServerLevel level = s.player.level();
        assertNotEquals(Blocks.AIR, level.getBlockState(at.offset(9, 3, 0)).getBlock(), "hall wall");
        assertNotEquals(Blocks.AIR, level.getBlockState(at.below()).getBlock(), "hall floor");
        assertEquals(new Vec3(at.getX() + 0.5, at.getY(), at.getZ() + 4.5), s.player.position());
        assertTrue(run("kalinti burada").get(0).startsWith("chat: ⛬ Test kalıntısı kuruldu: "));
    }

    @Test
    void helpNamesTheCampThenTheRuinThenTheAltar() {
        // Once the intro is done, help names the camp; "yardim" and bare "araz" give the same two
        // lines.
        ArazTracker tracker = ArazTracker.get(s.server);
        tracker.markIntroDone(s.player.getUUID());
        List<String> camp = run("araz help");
        BlockPos c = Camp.location(s.server.overworld());
        assertEquals(List.of("chat: Araz: what now?", "chat: Someone camped near " + c.getX() + ", " + c.getY() + ", " + c.getZ()
                + " before you. Find what they left."), camp);
        assertEquals(camp, run("araz yardim"));
        assertEquals(camp, run("araz"));

        // Seeded RandomSource 0 to 2 reads three records, so help names the ruin and shows "3 of
        // 5".
        for (int i = 0; i < 3; i++) tracker.readRecord(s.player.getUUID(), RandomSource.create(i));
        BlockPos r = PortalRuin.location(s.server.overworld());
        assertEquals("chat: The records point to a ruin near " + r.getX() + ", " + r.getY() + ", " + r.getZ() + ". (3 of 5 records read)",
                run("araz help").get(1));
        // Seeds 3 and 4 read the last two records, and help then asks for the Essence.
        for (int i = 3; i < 5; i++) tracker.readRecord(s.player.getUUID(), RandomSource.create(i));
        assertEquals("chat: The story is whole. Now you need the Essence of Araz: it lies in the ruin's hall chest, or on his body.",
                run("araz help").get(1));
        s.player.getInventory().add(new ItemStack(Araz.LAST_LINE));
        assertEquals(List.of("chat: Araz: what now?", "chat: You hold the Last Line. Carry it close to him and end his story."), run("araz help"));

        // Once slain, help ends with three lines that point to the altar command.
        tracker.markSlain(s.player.getUUID());
        assertEquals(List.of("chat: Araz: what now?", "chat: You killed him. But something unfinished never quite ends.",
                "chat: The altar can call him back. Type /araz altar to see how to build it."), run("araz help"));
    }

    @Test
    void altarPrintsTheRecipe() {
        List<String> recipe = run("araz altar");
        // Seven lines in all; index 3 is the amethyst step and index 6 the silence ritual.
        assertEquals(7, recipe.size());
        assertEquals("chat: The Altar of Araz", recipe.get(0));
        assertEquals("chat: 3. Put an amethyst block on each of the four diagonal corners beside the soul sand.", recipe.get(3));
        assertEquals("chat: Touch it holding a Soul Lantern, with 3 diamonds on you: a silence ritual keeps him away for an hour.", recipe.get(6));
        assertEquals(recipe, run("araz sunak"));
    }

    @Test
    void whisperSendsTheNextVoiceLineAndWrapsAfterTwelve() {
        List<String> first = run("araz whisper");
        assertTrue(first.get(0).startsWith("payload: araz:replik VoiceLinePayload[voiceLine=0,"), first.get(0));
        assertEquals(List.of("sound: araz:replik.en.arkana_bakma", "chat: 1/12  Araz: Don't look behind you"), first.subList(1, 3));
        assertEquals("chat: 2/12  Araz: I'm watching you", run("araz fisilda").get(2));
        for (int i = 3; i <= 12; i++) run("araz whisper");
        assertEquals("chat: 1/12  Araz: Don't look behind you", run("araz whisper").get(2));
    }

    @Test
    void aPlayerWhoIsNoOperatorIsRefusedTheOperatorCommands() {
        // For each refused command the first new reply is checked: "araz" subcommands answer
        // "Incorrect argument", and the other commands answer as unknown.
        ServerPlayer guest = s.server.join("Guest", false);
        Vec3 at = guest.position();
        for (String command : List.of("monsterdev", "canavardev", "kalinti", "kalinti here", "araz whisper")) {
            int before = guest.received.size();
            s.server.runCommand(guest, command);
            assertEquals(command.startsWith("araz") ? "chat: Incorrect argument for command" : UNKNOWN, guest.received.get(before), command);
        }
        // Nothing must have happened: dev mode is off, the guest has not moved and no voice
        // payload was sent.
        assertFalse(DevMode.on);
        assertEquals(at, guest.position());
        assertTrue(guest.received.stream().noneMatch(l -> l.startsWith("payload: araz:replik")));
        int before = guest.received.size();
        // The recipe stays open to a player who is not an operator.
        s.server.runCommand(guest, "araz altar");
        assertEquals("chat: The Altar of Araz", guest.received.get(before));
    }
}
