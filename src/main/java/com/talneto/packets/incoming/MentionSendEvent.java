/*
 * Stores a mention from one user to another and, when the recipient has a live client, pushes
 * their updated mention list. A caller fills the fields through the setters and calls handle().
 * handle() writes the mention to users_mentions and a copy to mention_logs on one connection. The
 * generated key is used only to decide whether to push. The timestamp is fixed when the object is
 * built.
 */
package com.talneto.packets.incoming;

import com.eu.habbo.Emulator;
import com.eu.habbo.habbohotel.users.Habbo;
import com.eu.habbo.messages.incoming.MessageHandler;
import com.talneto.packets.outgoing.UserMentionsComposer;
import com.talneto.users.MentionComponent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Not driven by packet data. The caller sets habbo, target, targetId and message, then calls
 * handle().
 */
public class MentionSendEvent extends MessageHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(MentionSendEvent.class);
    private Habbo habbo;
    private Habbo target;
    private String message;

    @Override
    public int getRatelimit() {
        return 500;
    }

    /**
     * Set when the object is constructed, not when handle() runs, so an instance that is reused
     * writes the same epoch-second value each time.
     */
    private int timestamp = (int) Instant.now().getEpochSecond();
    private int targetId;

    public void setHabbo(Habbo habbo) {
        this.habbo = habbo;
    }

    public void setTarget(Habbo target) {
        this.target = target;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    @Override
    public void handle() throws Exception {
        // A null target is allowed: the mention is still stored, just not pushed to anyone.
        if (message == null || habbo == null) {
            return;
        }

        // Insert the mention into the database
        int mentionId = insertMentionIntoDatabase();
        // -1 means no key was read: either the first insert threw before getGeneratedKeys, or no
        // key row came back.
        if (mentionId != -1) {
            // Send mention to target if available
            if (target != null && target.getHabboInfo() != null) {
                // The list is fetched by targetId, while the composer is given the target's own id.
                List<String[]> mentions = MentionComponent.getMentionsHabbo(targetId);
                // A null list skips the push, though the rows are already written.
                if (mentions != null) {
                    UserMentionsComposer response = new UserMentionsComposer(target.getHabboInfo().getId(), mentions);

                    // A target without a client gets nothing sent.
                    if (target.getClient() != null) {
                        target.getClient().sendResponse(response);
                    }
                }
            }
        } else {
            LOGGER.warn("Failed to insert mention into database");
        }
    }

    private int insertMentionIntoDatabase() {
        int generatedId = -1;
        try (Connection connection = Emulator.getDatabase().getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "INSERT INTO users_mentions (user1_id, user2_id, message, timestamp) VALUES (?, ?, ?, ?)",
                     Statement.RETURN_GENERATED_KEYS);
             PreparedStatement statement2 = connection.prepareStatement(
                     "INSERT INTO mention_logs (sender_id, target_id, message, timestamp) VALUES (?, ?, ?, ?)"
             )) {
            statement.setInt(1, habbo.getHabboInfo().getId());
            // The recipient column takes targetId from setTargetId, not the id of the target
            // Habbo; the target Habbo only decides who receives the push.
            statement.setInt(2, targetId);
            statement.setString(3, message);
            statement.setInt(4, timestamp);
            // Only this statement asks for RETURN_GENERATED_KEYS; the log row needs no key.
            statement.execute();

            // Retrieve the generated keys (the inserted ID)
            ResultSet generatedKeys = statement.getGeneratedKeys();
            if (generatedKeys.next()) {
                generatedId = generatedKeys.getInt(1);
            }

            // Insert into mention_logs table
            statement2.setInt(1, habbo.getHabboInfo().getId());
            statement2.setInt(2, targetId);
            statement2.setString(3, message);
            statement2.setInt(4, timestamp);
            statement2.execute();
        } catch (SQLException e) {
            LOGGER.error("Caught SQL exception while inserting mention", e);
        }
        // If the log insert throws after the key was read, the catch still returns that id, so
        // handle() treats the mention as stored and pushes it.
        return generatedId;
    }
}
