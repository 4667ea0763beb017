/*
 * Clears every mention stored for the requesting user, then pushes the list as it now stands, so
 * the client's view is rebuilt from the store after the delete. Both calls use the session's own
 * user id.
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

public class DeleteAllMentionsEvent extends MessageHandler {
    private static final Logger logger = LoggerFactory.getLogger(DeleteAllMentionsEvent.class);

    @Override
    public void handle() throws Exception {
        int userId = packet.readInt();

        Habbo habbo = this.client.getHabbo();
        if (habbo == null) {
            return;
        }

        // Runs before the reread below, so the pushed list reflects the deletion; a session
        // without a Habbo has already returned with no reply.
        MentionComponent.deleteAllMentions(habbo.getHabboInfo().getId());

        List<String[]> mentions = MentionComponent.getMentionsHabbo(habbo.getHabboInfo().getId());
        if (habbo.getHabboInfo() != null && habbo.getClient() != null) {
            UserMentionsComposer response = new UserMentionsComposer(habbo.getHabboInfo().getId(), mentions);
            habbo.getClient().sendResponse(response);
        }
    }
}
