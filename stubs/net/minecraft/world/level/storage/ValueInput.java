// Stand-in for Minecraft's ValueInput (no registry serves Minecraft): the saved fields an entity is loaded from (entities are not saved here, so it carries none).
package net.minecraft.world.level.storage;

public interface ValueInput {
}
