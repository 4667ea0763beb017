// Stand-in for the hotel emulator that loads this plug-in: the base of every event; a cancelled
// event stops what fired it.
package com.eu.habbo.plugin;

public abstract class Event {
    private boolean cancelled = false;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
