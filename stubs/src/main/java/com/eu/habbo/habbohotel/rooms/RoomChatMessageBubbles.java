// Stand-in for the hotel emulator that loads this plug-in: the chat bubble a whisper is shown in.
package com.eu.habbo.habbohotel.rooms;

public enum RoomChatMessageBubbles {
    ALERT
}
