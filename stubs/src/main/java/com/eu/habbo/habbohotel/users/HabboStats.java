// Stand-in for the hotel emulator that loads this plug-in: a user's session cache and ignore list.
package com.eu.habbo.habbohotel.users;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HabboStats {
    public final Map<String, Object> cache = new ConcurrentHashMap<>();
    private final Set<Integer> ignoredUsers;

    HabboStats(Set<Integer> ignoredUsers) {
        this.ignoredUsers = ignoredUsers;
    }

    public boolean userIgnored(int userId) {
        return ignoredUsers.contains(userId);
    }
}
