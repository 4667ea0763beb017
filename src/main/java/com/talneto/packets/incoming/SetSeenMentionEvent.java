/*
 * Handles a client request to mark the current user's mentions as seen, then sends back the
 * refreshed mention list. The seen update is stored before the list is read, so the returned rows
 * already show it. If no user is attached to the session, nothing is updated or sent.
 */
package com.talneto.packets.incoming;

import com.eu.habbo.Emulator;
import com.eu.habbo.habbohotel.users.Habbo;
import com.eu.habbo.messages.incoming.MessageHandler;
import com.talneto.packets.outgoing.UserMentionsComposer;
import com.talneto.users.MentionComponent;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetSeenMentionEvent extends MessageHandler {
    private static final Logger logger = LoggerFactory.getLogger(SetSeenMentionEvent.class);

    @Override
    public int getRatelimit() {
        // Rate limit value the message framework applies to this handler.
        return 500;
    }

    @Override
    public void handle() throws Exception {
        int userId = this.packet.readInt();
        Habbo habbo = this.client.getHabbo();
        if (habbo == null) {
            return;
        }

        // Update mention seen status

        MentionComponent.updateMentionSeenByUserId(habbo.getHabboInfo().getId());

        // Fetch user mentions
        List<String[]> mentions = MentionComponent.getMentionsHabbo(habbo.getHabboInfo().getId());

        // Send response
        if (habbo.getHabboInfo() != null && habbo.getClient() != null) {
            UserMentionsComposer response = new UserMentionsComposer(habbo.getHabboInfo().getId(), mentions);
            habbo.getClient().sendResponse(response);
        }
    }
}
