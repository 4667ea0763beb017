// Stand-in for the hotel emulator that loads this plug-in: the permissions table, a row per rank id
// and a column per permission, '1' granted.
package com.eu.habbo.habbohotel.permissions;

import com.eu.habbo.Emulator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class PermissionsManager {
    private volatile Map<Integer, Map<String, String>> ranks = new HashMap<>();

    public void reload() {
        Map<Integer, Map<String, String>> loaded = new HashMap<>();
        try (Connection connection = Emulator.getDatabase().getDataSource().getConnection();
             Statement statement = connection.createStatement();
             ResultSet set = statement.executeQuery("SELECT * FROM permissions")) {
            ResultSetMetaData columns = set.getMetaData();
            while (set.next()) {
                Map<String, String> rank = new HashMap<>();
                for (int column = 1; column <= columns.getColumnCount(); column++) {
                    rank.put(columns.getColumnLabel(column), set.getString(column));
                }
                loaded.put(set.getInt("id"), rank);
            }
        } catch (SQLException e) {
            Emulator.getLogging().logSQLException(e);
        }
        ranks = loaded;
    }

    public boolean hasPermission(int rankId, String key) {
        Map<String, String> rank = ranks.get(rankId);
        // Only '1' counts as granted in this stub, while the emulator also reads '2' as a
        // permission that holds only for the room's owner.
        return rank != null && "1".equals(rank.get(key));
    }
}
