/*
 * Answers a client's request for its mention list: it reads the mentions stored for the session's
 * own user and sends them back in one UserMentionsComposer. A session without a Habbo gets no
 * reply.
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

public class RequestUserMentionsEvent extends MessageHandler {
    private static final Logger logger = LoggerFactory.getLogger(RequestUserMentionsEvent.class);

    @Override
    public int getRatelimit() {
        return 500;
    }

    @Override
    public void handle() throws Exception {
        int userId = packet.readInt();

        Habbo habbo = this.client.getHabbo();
        if (habbo == null) {
            return;
        }

        // The id comes from the session, not the packet, so a client can only fetch its own
        // mentions.
        List<String[]> mentions = MentionComponent.getMentionsHabbo(habbo.getHabboInfo().getId());
        // The list is fetched first either way; the composer is built only when both the info and
        // the client are present.
        if (habbo.getHabboInfo() != null && habbo.getClient() != null) {
            UserMentionsComposer response = new UserMentionsComposer(habbo.getHabboInfo().getId(), mentions);
            habbo.getClient().sendResponse(response);
        }
    }
}
