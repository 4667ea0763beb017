// Stand-in for the hotel emulator that loads this plug-in: an online user, whose whispers and
// messages go to the console through their client.
package com.eu.habbo.habbohotel.users;

import com.eu.habbo.Emulator;
import com.eu.habbo.habbohotel.gameclients.GameClient;
import com.eu.habbo.habbohotel.messenger.Messenger;
import com.eu.habbo.habbohotel.rooms.RoomChatMessageBubbles;

public class Habbo {
    private final HabboInfo habboInfo;
    private final HabboStats habboStats;
    private final Messenger messenger;
    private final GameClient client = new GameClient(this);

    public Habbo(HabboInfo habboInfo, HabboStats habboStats, Messenger messenger) {
        this.habboInfo = habboInfo;
        this.habboStats = habboStats;
        this.messenger = messenger;
    }

    public HabboInfo getHabboInfo() {
        return habboInfo;
    }

    public HabboStats getHabboStats() {
        return habboStats;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public GameClient getClient() {
        return client;
    }

    public void whisper(String message) {
        client.receive("whisper: " + message);
    }

    /**
     * This stub records the whisper whether or not the user is in a room; the emulator's whisper
     * sends nothing to a user who is not in one.
     */
    public void whisper(String message, RoomChatMessageBubbles bubble) {
        client.receive("whisper (" + bubble + "): " + message);
    }

    public boolean hasPermission(String key) {
        return Emulator.getGameEnvironment().getPermissionsManager().hasPermission(habboInfo.rank, key);
    }
}
