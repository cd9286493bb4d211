// Stand-in for Simple Voice Chat's ServerLevel (no registry serves the Simple Voice Chat API): wraps a Minecraft server level.
package de.maxhenkel.voicechat.api;

public interface ServerLevel {
    Object getServerLevel();
}
