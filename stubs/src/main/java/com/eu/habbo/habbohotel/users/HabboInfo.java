// Stand-in for the hotel emulator that loads this plug-in: a user's row of the users table, and
// the room they are in.
package com.eu.habbo.habbohotel.users;

import com.eu.habbo.habbohotel.rooms.Room;

public class HabboInfo {
    private final int id;
    private final String username;
    private final String look;
    final int rank;
    Room currentRoom;

    HabboInfo(int id, String username, String look, int rank) {
        this.id = id;
        this.username = username;
        this.look = look;
        this.rank = rank;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getLook() {
        return look;
    }

    public Room getCurrentRoom() {
        return currentRoom;
    }
}
