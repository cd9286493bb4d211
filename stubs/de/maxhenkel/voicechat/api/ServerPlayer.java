// Stand-in for Simple Voice Chat's ServerPlayer (no registry serves the Simple Voice Chat API): wraps a Minecraft server player.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface ServerPlayer {
    UUID getUuid();
}
