// Stand-in for the hotel emulator that loads this plug-in: builds one message to a client.
package com.eu.habbo.messages.outgoing;

import com.eu.habbo.messages.ServerMessage;

public abstract class MessageComposer {
    protected final ServerMessage response = new ServerMessage();

    public abstract ServerMessage composeInternal();

    public ServerMessage compose() {
        return this.composeInternal();
    }
}
