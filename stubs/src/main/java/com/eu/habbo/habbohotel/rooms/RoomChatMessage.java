// Stand-in for the hotel emulator that loads this plug-in: a line of room chat.
package com.eu.habbo.habbohotel.rooms;

public class RoomChatMessage {
    private final String message;

    public RoomChatMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
