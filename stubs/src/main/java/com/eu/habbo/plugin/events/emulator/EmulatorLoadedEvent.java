// Stand-in for the hotel emulator that loads this plug-in: fired once the emulator is ready.
package com.eu.habbo.plugin.events.emulator;

import com.eu.habbo.plugin.Event;

public class EmulatorLoadedEvent extends Event {
}
