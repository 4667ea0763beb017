// Stand-in for the hotel emulator that loads this plug-in: fired when a user chats in a room; a
// cancelled chat is not shown.
package com.eu.habbo.plugin.events.users;

import com.eu.habbo.habbohotel.rooms.RoomChatMessage;
import com.eu.habbo.habbohotel.users.Habbo;
import com.eu.habbo.plugin.Event;

public class UserTalkEvent extends Event {
    public final Habbo habbo;
    public final RoomChatMessage chatMessage;

    public UserTalkEvent(Habbo habbo, RoomChatMessage chatMessage) {
        this.habbo = habbo;
        this.chatMessage = chatMessage;
    }
}
