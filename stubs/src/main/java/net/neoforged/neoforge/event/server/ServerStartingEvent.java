// Stand-in for NeoForge's ServerStartingEvent, which can't be had here.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStartingEvent extends Event {
}
