// Stand-in for the hotel emulator that loads this plug-in: the online users, and users read from the
// users table whether online or not.
package com.eu.habbo.habbohotel.users;

import com.eu.habbo.Emulator;
import com.eu.habbo.habbohotel.messenger.Messenger;
import com.eu.habbo.habbohotel.rooms.Room;
import com.eu.habbo.plugin.events.users.UserLoginEvent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HabboManager {
    private final Map<Integer, Habbo> onlineHabbos = new ConcurrentHashMap<>();

    public Habbo getHabbo(String username) {
        for (Habbo habbo : onlineHabbos.values()) {
            if (habbo.getHabboInfo().getUsername().equalsIgnoreCase(username)) {
                return habbo;
            }
        }
        return null;
    }

    public Map<Integer, Habbo> getOnlineHabbos() {
        return onlineHabbos;
    }

    public static HabboInfo getOfflineHabboInfo(String username) {
        return loadHabboInfo("username", username);
    }

    public static HabboInfo getOfflineHabboInfo(int id) {
        return loadHabboInfo("id", id);
    }

    /**
     * The console's login: loads the user with the ignore list and friends, puts them in the room
     * (none when null) and fires UserLoginEvent.
     */
    public void login(String username, Room room) {
        // In this stub a user is looked up by name from the console, while the emulator loads a
        // connecting client's user by its login ticket.
        HabboInfo info = getOfflineHabboInfo(username);
        if (info == null || onlineHabbos.containsKey(info.getId())) {
            System.out.println(username + " does not exist or is already logged in");
            return;
        }
        info.currentRoom = room;
        Map<Integer, String> ignored = loadUsers("SELECT target_id, '' FROM users_ignored WHERE user_id = ?", info.getId());
        Map<Integer, String> friends = loadUsers("SELECT u.id, u.username FROM messenger_friendships f JOIN users u ON u.id = f.user_two_id WHERE f.user_one_id = ?", info.getId());
        Habbo habbo = new Habbo(info, new HabboStats(ignored.keySet()), new Messenger(friends));
        onlineHabbos.put(info.getId(), habbo);
        Emulator.getPluginManager().fireEvent(new UserLoginEvent(habbo));
    }

    private static HabboInfo loadHabboInfo(String column, Object value) {
        try (Connection connection = Emulator.getDatabase().getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT id, username, look, `rank` FROM users WHERE " + column + " = ?")) {
            statement.setObject(1, value);
            try (ResultSet set = statement.executeQuery()) {
                return set.next() ? new HabboInfo(set.getInt("id"), set.getString("username"), set.getString("look"), set.getInt("rank")) : null;
            }
        } catch (SQLException e) {
            Emulator.getLogging().logSQLException(e);
            return null;
        }
    }

    /**
     * Reads rows of (id, text) for one user id.
     */
    private static Map<Integer, String> loadUsers(String sql, int userId) {
        Map<Integer, String> users = new LinkedHashMap<>();
        try (Connection connection = Emulator.getDatabase().getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setInt(1, userId);
            try (ResultSet set = statement.executeQuery()) {
                while (set.next()) {
                    users.put(set.getInt(1), set.getString(2));
                }
            }
        } catch (SQLException e) {
            Emulator.getLogging().logSQLException(e);
        }
        return users;
    }
}
