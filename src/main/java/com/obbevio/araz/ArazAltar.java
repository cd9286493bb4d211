/*
 * Handles right-clicks on one block arrangement: soul sand with a soul torch on top and amethyst
 * blocks at the sand's four diagonal neighbours on the same layer. The single block-use callback
 * registered by init finds the sand from either the clicked torch or the clicked sand and checks
 * the shape with isAltar. It then picks an action by the main-hand item: Araz essence goes to
 * tryForge, a soul lantern to silenceRitual, and anything else becomes an invitation through
 * HauntManager.provoke, limited by a per-player cooldown. LAST_INVITATION, keyed by player UUID,
 * is the only shared state, and reset empties it.
 */
package com.obbevio.araz;

import com.obbevio.araz.platform.Platform;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * Sunak: ruh kumu, üstünde ruh meşalesi ve çaprazında dört ametist bloğu.
 * Boş elle davet, Araz özüyle dövme, ruh feneriyle sessizlik ayini yapılır.
 */
public final class ArazAltar {

    /** İki davet arasındaki bekleme (tick). */
    private static final int COOLDOWN = 200;

    /** Oyuncu başına son davetin oyun zamanı. */
    private static final Map<UUID, Long> LAST_INVITATION = new ConcurrentHashMap<>();
    /** Sessizlik ayini için gereken elmas sayısı. */
    private static final int SILENCE_DIAMONDS = 3;

    /**
     * Clearing the map lets every player invite again at once, whatever their last invitation time
     * was.
     */
    static void reset() {
        LAST_INVITATION.clear();
    }

    private ArazAltar() { }

    public static void init() {
        Platform.I.onBlockUse((player, level, hand, hit) -> {
            // Only server-side, main-hand clicks are handled; PASS hands the click on to other
            // handlers, and ignoring the off hand keeps one click from being handled twice.
            if (level.isClientSide() || hand != InteractionHand.MAIN_HAND) {
                return InteractionResult.PASS;
            }
            if (!(player instanceof ServerPlayer sp)) {
                return InteractionResult.PASS;
            }
            // Sunağa meşaleye ya da ruh kumuna tıklanarak dokunulabilir.
            BlockPos clicked = hit.getBlockPos();
            BlockPos sand;
            // A click on the torch maps to the block below it; isAltar still checks for sand
            // there, so a soul torch on any other block is passed through.
            if (level.getBlockState(clicked).is(Blocks.SOUL_TORCH)) {
                sand = clicked.below();
            } else if (level.getBlockState(clicked).is(Blocks.SOUL_SAND)) {
                sand = clicked;
            } else {
                return InteractionResult.PASS;
            }
            // The earlier client-side check is what lets the level be cast to ServerLevel here.
            if (!isAltar((ServerLevel) level, sand)) {
                return InteractionResult.PASS;
            }
            ServerLevel sl = (ServerLevel) level;

            // Every path in tryForge returns true, so holding essence never reaches the lantern or
            // invitation branches, even when the forge is refused.
            if (player.getItemInHand(hand).is(Araz.ESSENCE_OF_ARAZ)) {
                if (tryForge(sl, sp, sand)) return InteractionResult.SUCCESS;
            }

            // The ritual always counts as handled, even when it aborts for lack of diamonds, so a
            // lantern never triggers an invitation.
            if (player.getItemInHand(hand).is(Items.SOUL_LANTERN)) {
                silenceRitual(sl, sp, sand, hand);
                return InteractionResult.SUCCESS;
            }

            // Cooldown example: last invitation at game time 1000 and a click at 1150 gives a
            // difference of 150, below COOLDOWN 200, so only the "already" message shows and the
            // stored time is left unchanged; a click at 1200 gives 200 and goes ahead.
            long t = sl.getGameTime();
            Long last = LAST_INVITATION.get(sp.getUUID());
            // Negatif fark (zaman geri gittiyse) bekleme sayılmaz.
            if (last != null && t - last >= 0 && (t - last) < COOLDOWN) {
                actionBar(sp, "araz.sunak.zaten");
                return InteractionResult.SUCCESS;
            }

            // The time is stored before provoke runs, so the cooldown restarts even when provoke
            // reports that the invitation was not fresh.
            LAST_INVITATION.put(sp.getUUID(), t);
            // The slain flag is read before provoke is called, so the spoken line uses the state
            // from before this invitation.
            boolean wasSlain = ArazTracker.get(sl.getServer()).isSlain(sp.getUUID());
            boolean fresh = HauntManager.provoke(sp, sl);

            sl.sendParticles(ParticleTypes.REVERSE_PORTAL,
                    sand.getX() + 0.5, sand.getY() + 1.5, sand.getZ() + 0.5, 60, 0.5, 0.9, 0.5, 0.08);
            sl.sendParticles(ParticleTypes.SOUL,
                    sand.getX() + 0.5, sand.getY() + 1.2, sand.getZ() + 0.5, 25, 0.9, 0.3, 0.9, 0.02);
            sl.playSound(null, sand.getX() + 0.5, sand.getY() + 1.0, sand.getZ() + 0.5,
                    SoundEvents.WARDEN_SONIC_BOOM, SoundSource.BLOCKS, 0.8F, 0.5F);

            // A non-fresh invitation shows the same message key as a click during the cooldown.
            actionBar(sp, fresh ? "araz.sunak.davet" : "araz.sunak.zaten");
            // Öldürülmüşse dirilme sözü, değilse canlı sözü.
            ArazSpeechPayload.say(sp, wasSlain ? "araz.sunak.soz.dirildi" : "araz.sunak.soz.canli");
            if (fresh) {
                Araz.grantAdvancement(sp, Araz.id("davet"), "davet");
            }
            return InteractionResult.SUCCESS;
        });
    }

    /**
     * Hikâye tamamsa ve oyuncuda henüz yoksa Araz özünü Son Satır'a dönüştürür.
     * Her durumda etkileşim tüketilmiş sayılır.
     */
    private static boolean tryForge(ServerLevel level, ServerPlayer player, BlockPos sunak) {
        ArazTracker tr = ArazTracker.get(level.getServer());
        // Without the finished story, the essence is kept and only a message is shown.
        if (!tr.storyComplete(player.getUUID())) {
            actionBar(player, "araz.sunak.hikaye_eksik");
            return true;
        }
        // When a Last Line is already in the inventory, nothing is consumed, so a player gets at
        // most one through this path.
        if (player.getInventory().contains(new ItemStack(Araz.LAST_LINE))) {
            actionBar(player, "araz.sunak.zaten_dovuldu");
            return true;
        }

        // The callback only handles MAIN_HAND, so this shrinks the essence stack that was clicked
        // with.
        player.getItemInHand(InteractionHand.MAIN_HAND).shrink(1);
        Compat.addToInventory(player, new ItemStack(Araz.LAST_LINE));

        level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                sunak.getX() + 0.5, sunak.getY() + 1.4, sunak.getZ() + 0.5, 120, 0.6, 1.1, 0.6, 0.25);
        level.sendParticles(ParticleTypes.END_ROD,
                sunak.getX() + 0.5, sunak.getY() + 1.2, sunak.getZ() + 0.5, 40, 0.4, 0.6, 0.4, 0.05);
        level.playSound(null, sunak.getX() + 0.5, sunak.getY() + 1.0, sunak.getZ() + 0.5,
                SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 1.2F, 0.6F);
        level.playSound(null, sunak.getX() + 0.5, sunak.getY() + 1.0, sunak.getZ() + 0.5,
                Araz.STARE_SOUND, SoundSource.BLOCKS, 1.0F, 0.8F);

        player.sendSystemMessage(Component.translatable("araz.sunak.dovuldu")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        Araz.grantAdvancement(player, Araz.id("son_satir"), "dovuldu");
        return true;
    }

    /**
     * Sessizlik ayini: envanterden 3 elmas ve eldeki ruh fenerini alır,
     * musallatı ileri iter.
     */
    private static void silenceRitual(ServerLevel level, ServerPlayer player,
                                      BlockPos sunak, InteractionHand hand) {
        // Diamonds are first counted across all slots, so nothing is removed unless at least three
        // exist in total, even when they are split over several stacks.
        Inventory inv = player.getInventory();
        int totalDiamonds = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).is(Items.DIAMOND)) {
                totalDiamonds += inv.getItem(i).getCount();
            }
        }
        if (totalDiamonds < SILENCE_DIAMONDS) {
            actionBar(player, "araz.sunak.sessizlik_eksik");
            return;
        }
        int kalan = SILENCE_DIAMONDS;
        // Removal example: slots holding 1 and then 5 diamonds; the first gives 1 (kalan 2), the
        // second gives 2 and keeps 3, and the loop stops once kalan reaches 0.
        for (int i = 0; i < inv.getContainerSize() && kalan > 0; i++) {
            ItemStack slot = inv.getItem(i);
            if (slot.is(Items.DIAMOND)) {
                int ver = Math.min(kalan, slot.getCount());
                slot.shrink(ver);
                kalan -= ver;
            }
        }
        // The lantern is taken only after the diamonds, so an aborted ritual takes nothing.
        player.getItemInHand(hand).shrink(1);
        HauntManager.pushBackHaunt(player, 72000);

        level.sendParticles(ParticleTypes.SOUL,
                sunak.getX() + 0.5, sunak.getY() + 1.4, sunak.getZ() + 0.5, 50, 0.6, 0.8, 0.6, 0.03);
        level.sendParticles(ParticleTypes.END_ROD,
                sunak.getX() + 0.5, sunak.getY() + 1.2, sunak.getZ() + 0.5, 30, 0.5, 0.5, 0.5, 0.04);
        level.playSound(null, sunak.getX() + 0.5, sunak.getY() + 1.0, sunak.getZ() + 0.5,
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.0F, 0.5F);
        level.playSound(null, sunak.getX() + 0.5, sunak.getY() + 1.0, sunak.getZ() + 0.5,
                Araz.VANISH_SOUND, SoundSource.BLOCKS, 0.9F, 0.7F);

        actionBar(player, "araz.sunak.sessizlik");
    }

    /**
     * The sand and torch are checked first, then only the four diagonal corners on the sand's
     * layer; blocks that share an edge with the sand are not examined.
     */
    private static boolean isAltar(ServerLevel level, BlockPos kum) {
        if (!level.getBlockState(kum).is(Blocks.SOUL_SAND)
                || !level.getBlockState(kum.above()).is(Blocks.SOUL_TORCH)) {
            return false;
        }
        return level.getBlockState(kum.offset(1, 0, 1)).is(Blocks.AMETHYST_BLOCK)
                && level.getBlockState(kum.offset(1, 0, -1)).is(Blocks.AMETHYST_BLOCK)
                && level.getBlockState(kum.offset(-1, 0, 1)).is(Blocks.AMETHYST_BLOCK)
                && level.getBlockState(kum.offset(-1, 0, -1)).is(Blocks.AMETHYST_BLOCK);
    }

    /**
     * Sends the action-bar packet straight over the player's connection, styled dark purple like
     * the other altar messages.
     */
    private static void actionBar(ServerPlayer player, String key) {
        player.connection.send(new ClientboundSetActionBarTextPacket(
                Component.translatable(key).withStyle(ChatFormatting.DARK_PURPLE)));
    }
}
