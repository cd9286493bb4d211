// Stand-in for Simple Voice Chat's VoicechatPlugin (no registry serves the Simple Voice Chat API): a plugin the voice server loads.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.EventRegistration;

public interface VoicechatPlugin {
    String getPluginId();

    default void registerEvents(EventRegistration registration) {}
}
