// Stand-in for the hotel emulator that loads this plug-in: a user's friends list.
package com.eu.habbo.habbohotel.messenger;

import java.util.LinkedHashMap;
import java.util.Map;

public class Messenger {
    private final Map<Integer, MessengerBuddy> friends = new LinkedHashMap<>();

    public Messenger(Map<Integer, String> friends) {
        friends.forEach((id, username) -> this.friends.put(id, new MessengerBuddy(username)));
    }

    public Map<Integer, MessengerBuddy> getFriends() {
        return friends;
    }
}
