package com.obbevio.araz;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Corrupted Record: each use reveals the next of five story parts in chat
 * and consumes the item. After the third part the ruin's location is
 * announced; after all five the story is complete.
 */
public class CorruptedRecordItem extends Item {

	public CorruptedRecordItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// On the client nothing is read. SUCCESS lets the use go through while the server does the
		// work.
		if (!(player instanceof ServerPlayer serverPlayer) || !(level instanceof ServerLevel serverLevel)) {
			return InteractionResult.SUCCESS;
		}
		ArazTracker tracker = ArazTracker.get(serverLevel.getServer());
		// A result of 0 means every part has been read.
		int part = tracker.readRecord(serverPlayer.getUUID(), serverLevel.getRandom());
		if (part == 0) {
			serverPlayer.sendSystemMessage(Component.translatable("araz.kayit.tamam")
					.withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
			// Nothing left to read: still point the player to the ruin.
			PortalRuin.announceLocation(serverLevel, serverPlayer);
			// Returning FAIL here leaves the stack unconsumed.
			return InteractionResult.FAIL;
		}
		serverPlayer.sendSystemMessage(Component.translatable("araz.kayit.baslik",
						part, ArazTracker.RECORD_COUNT)
				.withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD));
		serverPlayer.sendSystemMessage(Component.translatable(partKey(part))
				.withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
		serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
				Araz.GLITCH_SOUND, SoundSource.PLAYERS, 0.8F, 0.9F);
		// One record is used up for each part read.
		stack.consume(1, player);

		if (tracker.storyComplete(serverPlayer.getUUID())) {
			serverPlayer.sendSystemMessage(Component.translatable("araz.kayit.cozuldu")
					.withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
			Araz.grantAdvancement(serverPlayer, Araz.id("hikaye"), "hikaye");
			serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
					Araz.STARE_SOUND, SoundSource.PLAYERS, 1.0F, 1.2F);
		} else {
			int readCount = tracker.readRecords(serverPlayer.getUUID()).size();
			// After three records the ruin's location is revealed.
			if (readCount == 3) PortalRuin.announceLocation(serverLevel, serverPlayer);
			// There are five parts in all, so after the third read 2 are left.
			int left = ArazTracker.RECORD_COUNT - readCount;
			serverPlayer.sendSystemMessage(Component.translatable("araz.kayit.kalan", left)
					.withStyle(ChatFormatting.DARK_GRAY));
		}
		return InteractionResult.SUCCESS;
	}

	/** Lang key for a numbered part: araz.kayit.&lt;n&gt;. */
	static String partKey(int part) {
		// Locale.ROOT keeps the digits plain, so part 3 gives araz.kayit.3.
		return String.format(Locale.ROOT, "araz.kayit.%d", part);
	}
}
