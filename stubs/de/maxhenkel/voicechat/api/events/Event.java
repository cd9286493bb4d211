// Stand-in for Simple Voice Chat's Event (no registry serves the Simple Voice Chat API): the base of voice events.
package de.maxhenkel.voicechat.api.events;

public interface Event {
}
