// Stand-in for the hotel emulator that loads this plug-in: a room, one object per id.
package com.eu.habbo.habbohotel.rooms;

public class Room {
    private final int id;

    public Room(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
