// Stand-in for Simple Voice Chat's EventRegistration (no registry serves the Simple Voice Chat API): plugins register event listeners here.
package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

public interface EventRegistration {
    <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onEvent);
}
