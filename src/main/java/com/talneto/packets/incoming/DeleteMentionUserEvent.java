/*
 * Deletes one mention, chosen by id, for the requesting user and pushes the refreshed mention
 * list. The delete call gets the session's own user id together with the mention id.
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

public class DeleteMentionUserEvent extends MessageHandler {
    private static final Logger logger = LoggerFactory.getLogger(DeleteMentionUserEvent.class);

    @Override
    public void handle() throws Exception {
        int userId = packet.readInt();
        int mentionId = packet.readInt();

        Habbo habbo = this.client.getHabbo();

        if (habbo == null) {
            return;
        }

        // Ids of zero or below are dropped with no reply, so the client gets no list update in
        // that case.
        if (mentionId <= 0) {
            return;
        }

        // The reread that follows sends the list as it stands once the delete has run.
        MentionComponent.deleteMentionByMentionId(habbo.getHabboInfo().getId(), mentionId);

        List<String[]> mentions = MentionComponent.getMentionsHabbo(habbo.getHabboInfo().getId());
        if (habbo.getHabboInfo() != null && habbo.getClient() != null) {
            UserMentionsComposer response = new UserMentionsComposer(habbo.getHabboInfo().getId(), mentions);
            habbo.getClient().sendResponse(response);
        }
    }
}
