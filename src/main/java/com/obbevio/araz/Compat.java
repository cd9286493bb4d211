package com.obbevio.araz;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;

/**
 * Thin wrappers around game API calls, so the rest of the mod goes through
 * one place for them.
 **/
public final class Compat {

	private Compat() {}

	/** Identifier in the minecraft namespace. */
	public static Identifier mc(String path) {
		// mc("stone") gives minecraft:stone.
		return Identifier.withDefaultNamespace(path);
	}

	/** Whether the block state counts as solid. */
	public static boolean isSolid(BlockState state) {
		return state.isSolid();
	}

	/**
	 * Writes up to four lines to the front of a sign, black text, not glowing.
	 * Missing lines are left empty.
	 */
	public static void writeSign(SignBlockEntity sign, Component... lines) {
		// List.of is immutable, so it is copied into an ArrayList before lines are set.
		List<Component> text = new ArrayList<>(List.of(Component.empty(), Component.empty(), Component.empty(), Component.empty()));
		// Lines past the fourth are ignored. With fewer than four, the rest stay empty.
		for (int i = 0; i < lines.length && i < 4; i++) text.set(i, lines[i]);
		// The same four lines serve as both the plain and the filtered messages.
		SignText signText = new SignText(List.copyOf(text), List.copyOf(text), DyeColor.BLACK, false);
		sign.setText(signText, SignTextSlot.FRONT);
	}

	/** The server level the player is in. */
	public static ServerLevel world(ServerPlayer player) {
		return player.level();
	}

	/** Sends a player its own current motion. Other entities are left alone. */
	public static void sendVelocity(Entity entity) {
		// Only players get the packet; other entities are skipped.
		if (entity instanceof ServerPlayer sp) sp.connection.send(new ClientboundSetEntityMotionPacket(sp));
	}

	/** Creates an entity of the type with the EVENT spawn reason. */
	public static <T extends Entity> T create(EntityType<T> type, Level level) {
		// This can return null, and the callers in Chase check for that.
		return type.create(level, EntitySpawnReason.EVENT);
	}

	/** Places the entity at the given position and rotation. */
	public static void placeAt(Entity entity, double x, double y, double z, float yaw, float pitch) {
		entity.snapTo(x, y, z, yaw, pitch);
	}

	/** Server-side damage. */
	public static boolean damage(LivingEntity entity, ServerLevel level, DamageSource source, float amount) {
		return entity.hurtServer(level, source, amount);
	}

	/** Clears the entity's invulnerability time. */
	public static void resetInvulnerability(LivingEntity entity) {
		entity.setInvulnerableTime(0);
	}

	/** Teleports the player to absolute coordinates in the level. */
	public static void teleport(ServerPlayer player, ServerLevel level, double x, double y, double z, float yaw, float pitch) {
		// An empty relative set makes position and rotation all absolute.
		player.teleportTo(level, x, y, z, Set.of(), yaw, pitch, false);
	}

	/** Swings the player's hand with the default animation. */
	public static void swingHand(Player player, InteractionHand hand) {
		player.swing(hand, SwingAnimation.DEFAULT, true);
	}

	/** Puts the stack into the player's inventory. */
	public static void addToInventory(Player player, ItemStack stack) {
		player.getInventory().placeItemBackInInventory(stack, Prediction.SERVER_ONLY);
	}

	/** The name from the player's game profile. */
	public static String profileName(Player player) {
		return player.getGameProfile().name();
	}

	/** The entity's tags. */
	public static Set<String> tags(Entity entity) {
		return entity.entityTags();
	}

	/** Value of the mob griefing game rule. */
	public static boolean mobGriefing(ServerLevel level) {
		return level.getGameRules().get(GameRules.MOB_GRIEFING);
	}

	/** The overworld's time of day. */
	public static long dayTime(ServerLevel level) {
		// This reads the overworld clock even when given another level.
		return level.getOverworldClockTime();
	}

	/** Lowest Y of the level. */
	public static int bottomY(Level level) {
		return level.getMinY();
	}

	/** Highest Y of the level. */
	public static int topY(Level level) {
		// Chase climbs only up to topY - 2, so the two-block landing gap stays inside the level.
		return level.getMaxY();
	}

	/** The level's respawn position. */
	public static BlockPos spawnPoint(ServerLevel level) {
		return level.getRespawnData().pos();
	}

	/** Whether the command source has gamemaster permissions. */
	public static boolean isOperator(CommandSourceStack source) {
		return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
	}

	/** +amount, as a single id-keyed modifier. */
	public static AttributeModifier additive(Identifier modifierId, double amount) {
		return new AttributeModifier(modifierId, amount, AttributeModifier.Operation.ADD_VALUE);
	}

	/** +ratio * base, as a single id-keyed modifier. */
	public static AttributeModifier multiplyBase(Identifier modifierId, double ratio) {
		// Base-multiplied modifiers add ratio times base. For example, 0.35 on a base of 0.3 adds
		// 0.105, giving 0.405.
		return new AttributeModifier(modifierId, ratio, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
	}

	/** Removes the modifier with the given id. */
	public static void removeModifier(AttributeInstance attribute, Identifier modifierId) {
		attribute.removeModifier(modifierId);
	}

	/** Block properties carrying the block's id. */
	public static BlockBehaviour.Properties blockProperties(ResourceKey<Block> key) {
		// The id goes onto the properties before the block is built from them.
		return BlockBehaviour.Properties.of().setId(key);
	}

	/** Item properties carrying the item's id. */
	public static Item.Properties itemProperties(ResourceKey<Item> key) {
		return new Item.Properties().setId(key);
	}
}
