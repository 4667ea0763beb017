// Stand-in for the hotel emulator that loads this plug-in: a user's connection. What it is sent is
// printed as one line naming the user, and kept.
package com.eu.habbo.habbohotel.gameclients;

import com.eu.habbo.habbohotel.users.Habbo;
import com.eu.habbo.messages.ServerMessage;
import com.eu.habbo.messages.outgoing.MessageComposer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameClient {
    private final Habbo habbo;
    public final List<String> received = new CopyOnWriteArrayList<>();

    public GameClient(Habbo habbo) {
        this.habbo = habbo;
    }

    public Habbo getHabbo() {
        return habbo;
    }

    public void sendResponse(MessageComposer composer) {
        sendResponse(composer.compose());
    }

    public void sendResponse(ServerMessage message) {
        receive(message.toString());
    }

    public void receive(String line) {
        received.add(line);
        System.out.println(habbo.getHabboInfo().getUsername() + " <- " + line.replace("\n", "\\n"));
    }
}
