// Stand-in for the hotel emulator that loads this plug-in: handles one message from a client.
package com.eu.habbo.messages.incoming;

import com.eu.habbo.habbohotel.gameclients.GameClient;
import com.eu.habbo.messages.ClientMessage;

public abstract class MessageHandler {
    public GameClient client;
    public ClientMessage packet;

    public abstract void handle() throws Exception;

    public int getRatelimit() {
        return 0;
    }
}
