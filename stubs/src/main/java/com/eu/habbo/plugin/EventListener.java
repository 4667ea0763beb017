// Stand-in for the hotel emulator that loads this plug-in: marks a class whose @EventHandler methods
// receive events.
package com.eu.habbo.plugin;

public interface EventListener {
}
