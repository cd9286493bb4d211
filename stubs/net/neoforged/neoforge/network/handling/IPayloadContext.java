// Stand-in for NeoForge's IPayloadContext: the player a payload came from (server side) or the client's player.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface IPayloadContext {
    Player player();
}
