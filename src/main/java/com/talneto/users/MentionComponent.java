/*
 * Reads and writes the mention tables in the emulator's database through its pooled connections.
 * The per-user mentions live in users_mentions (user1_id sent, user2_id received), and blocks live
 * in users_mentions_blocks. Every method opens and closes its own connection and logs SQLException
 * instead of throwing it. A caller therefore cannot tell a failed write from a successful one, and
 * a failed read looks like an empty result.
 */
package com.talneto.users;

import com.eu.habbo.Emulator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The stored mentions and mention blocks. In users_mentions_blocks, user_id is the user who blocks
 * and target_id the sender blocked.
 */
public class MentionComponent {

    /**
     * True only when a row for exactly this blocker and sender exists; a database error is logged
     * and reads as false, that is, not blocked.
     */
    public static boolean blockExists(int userId, int targetId) {
        try (Connection connection = Emulator.getDatabase().getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT 1 FROM users_mentions_blocks WHERE user_id = ? AND target_id = ? LIMIT 1")) {
            statement.setInt(1, userId);
            statement.setInt(2, targetId);

            try (ResultSet set = statement.executeQuery()) {
                return set.next();
            }
        } catch (SQLException e) {
            Emulator.getLogging().logSQLException(e);
        }
        return false;
    }

    /**
     * Inserts without checking for an existing row; whether a repeat adds a second row depends on
     * the table's keys.
     */
    public static void blockMentionByUserId(int userId, int targetId) {
        execute("INSERT INTO users_mentions_blocks (user_id, target_id) VALUES (?, ?)", userId, targetId);
    }

    public static void unblockMentionByUserId(int userId, int targetId) {
        execute("DELETE FROM users_mentions_blocks WHERE user_id = ? AND target_id = ?", userId, targetId);
    }

    /**
     * Returns the mentions userId received, newest first, each in UserMentionsComposer's field
     * order: id, sender id, message, timestamp, seen, blocked, banner type, banner id, background
     * colour. Seen and blocked are "true" or "false". The list is empty when there are none or the
     * query fails.
     */
    public static List<String[]> getMentionsHabbo(int userId) {
        List<String[]> mentions = new ArrayList<>();

        try (Connection connection = Emulator.getDatabase().getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT m.id, m.user1_id, m.message, m.timestamp, m.seen, " +
                     "EXISTS (SELECT 1 FROM users_mentions_blocks b WHERE b.user_id = m.user2_id AND b.target_id = m.user1_id) AS blocked, " +
                     "m.banner_type, m.banner_id, m.background_color FROM users_mentions m WHERE m.user2_id = ? ORDER BY m.id DESC")) {
            statement.setInt(1, userId);

            try (ResultSet set = statement.executeQuery()) {
                while (set.next()) {
                    mentions.add(new String[]{
                            set.getString("id"),
                            set.getString("user1_id"),
                            set.getString("message"),
                            set.getString("timestamp"),
                            String.valueOf(set.getString("seen").equals("1")),
                            String.valueOf(set.getInt("blocked") == 1),
                            set.getString("banner_type"),
                            set.getString("banner_id"),
                            set.getString("background_color")
                    });
                }
            }
        } catch (SQLException e) {
            Emulator.getLogging().logSQLException(e);
        }

        return mentions;
    }

    public static void updateMentionSeenByUserId(int userId) {
        // Marks every mention this user received as seen, old and new alike.
        execute("UPDATE users_mentions SET seen = '1' WHERE user2_id = ?", userId);
    }

    /**
     * Deletes the mention only when userId received it.
     */
    public static void deleteMentionByMentionId(int userId, int mentionId) {
        // Arguments are passed as mentionId, then userId, because execute binds them by position
        // to id = ? and then user2_id = ?.
        execute("DELETE FROM users_mentions WHERE id = ? AND user2_id = ?", mentionId, userId);
    }

    /**
     * Removes only received mentions; mentions this user sent to others stay.
     */
    public static void deleteAllMentions(int userId) {
        execute("DELETE FROM users_mentions WHERE user2_id = ?", userId);
    }

    /**
     * Each int is bound to the placeholder of the same position, starting at 1, so the count and
     * order of values must match the question marks in sql.
     */
    private static void execute(String sql, int... values) {
        try (Connection connection = Emulator.getDatabase().getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setInt(i + 1, values[i]);
            }
            statement.execute();
        } catch (SQLException e) {
            Emulator.getLogging().logSQLException(e);
        }
    }
}
