// Stand-in for Minecraft's ListTag (no registry serves Minecraft): a list of NBT values.
package net.minecraft.nbt;

import java.util.ArrayList;

public final class ListTag extends ArrayList<Tag> implements Tag {
}
