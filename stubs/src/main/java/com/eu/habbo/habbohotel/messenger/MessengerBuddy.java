// Stand-in for the hotel emulator that loads this plug-in: one friend on a user's friends list.
package com.eu.habbo.habbohotel.messenger;

public class MessengerBuddy {
    private final String username;

    MessengerBuddy(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
