// Stand-in for the hotel emulator that loads this plug-in: the data of a room a user is sent to.
package com.eu.habbo.messages.outgoing.rooms;

import com.eu.habbo.habbohotel.rooms.Room;
import com.eu.habbo.habbohotel.users.Habbo;
import com.eu.habbo.messages.ServerMessage;
import com.eu.habbo.messages.outgoing.MessageComposer;
import com.eu.habbo.messages.outgoing.Outgoing;

public class RoomDataComposer extends MessageComposer {
    private final Room room;
    private final Habbo habbo;
    private final boolean enterRoom;
    private final boolean forward;

    public RoomDataComposer(Room room, Habbo habbo, boolean enterRoom, boolean forward) {
        this.room = room;
        this.habbo = habbo;
        this.enterRoom = enterRoom;
        this.forward = forward;
    }

    @Override
    public ServerMessage composeInternal() {
        // This stub writes only the room id, the user's name and the two flags, while the
        // emulator's composer writes the room's full data, such as its name and owner.
        this.response.init(Outgoing.RoomDataComposer);
        this.response.appendInt(room.getId());
        this.response.appendString(habbo.getHabboInfo().getUsername());
        this.response.appendBoolean(enterRoom);
        this.response.appendBoolean(forward);
        return this.response;
    }
}
