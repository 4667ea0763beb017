/*
 * Handles a client request to block mentions from a user given by name. After resolving the name,
 * it refuses if the block already exists. Otherwise it adds the target id to the session's cached
 * blocked list, stores the block through MentionComponent, alerts the user and pushes a fresh
 * mention list. Every reply is a staff alert whose text wraps the name in HTML bold tags.
 */
package com.talneto.packets.incoming;

import com.eu.habbo.Emulator;
import com.eu.habbo.habbohotel.users.Habbo;
import com.eu.habbo.habbohotel.users.HabboInfo;
import com.eu.habbo.habbohotel.users.HabboManager;
import com.eu.habbo.messages.ServerMessage;
import com.eu.habbo.messages.incoming.MessageHandler;
import com.eu.habbo.messages.outgoing.generic.alerts.StaffAlertWithLinkComposer;
import com.talneto.Mentions;
import com.talneto.packets.outgoing.UserMentionsComposer;
import com.talneto.users.MentionComponent;

import gnu.trove.list.array.TIntArrayList;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlockMentionByUsernameEvent extends MessageHandler {
    private static final Logger logger = LoggerFactory.getLogger(BlockMentionByUsernameEvent.class);

    @Override
    public int getRatelimit() {
        // The same value the other mention handlers return when they override this.
        return 500;
    }

    @Override
    public void handle() throws Exception {
        int userId = packet.readInt();
        String targetUsername = packet.readString();

        Habbo habbo = this.client.getHabbo();
        // Resolves the name whether or not the target is online, and runs before the session
        // check.
        HabboInfo TargetUser = HabboManager.getOfflineHabboInfo(targetUsername);
        String message;

        if (habbo == null) {
            return;
        }

        if (TargetUser == null) {
            // The unknown name is echoed as typed inside the alert text.
            message = "<b>" + targetUsername + "</b> does not exist.";
            ServerMessage msg = new StaffAlertWithLinkComposer(message, "").compose();
            habbo.getClient().sendResponse(msg);
            return;
        }

        if (!MentionComponent.blockExists(habbo.getHabboInfo().getId(), TargetUser.getId())) {
            // The cache entry may be missing, so an empty list is created and stored back below.
            TIntArrayList blockedMentionsList = (TIntArrayList) habbo.getHabboStats().cache.get(Mentions.BLOCKED_MENTIONS_KEY);

            if (blockedMentionsList == null) {
                blockedMentionsList = new TIntArrayList();
            }

            if (!MentionComponent.blockExists(habbo.getHabboInfo().getId(), TargetUser.getId())) {
                // Add to the list if not already blocked
                blockedMentionsList.add(TargetUser.getId());
            }

            habbo.getHabboStats().cache.put(Mentions.BLOCKED_MENTIONS_KEY, blockedMentionsList);

            // The cached list is already updated when the store write happens, so both reflect the
            // block before the alert goes out.
            MentionComponent.blockMentionByUserId(habbo.getHabboInfo().getId(), TargetUser.getId());
            message = "You have blocked <b>" + TargetUser.getUsername() + "</b> from mentioning you.";
            ServerMessage msg = new StaffAlertWithLinkComposer(message, "").compose();
            habbo.getClient().sendResponse(msg);

            // The list is reread after the block, so the client's view is rebuilt from the store.
            List<String[]> mentions = MentionComponent.getMentionsHabbo(habbo.getHabboInfo().getId());
            if (habbo.getHabboInfo() != null && habbo.getClient() != null) {
                UserMentionsComposer response = new UserMentionsComposer(habbo.getHabboInfo().getId(), mentions);
                habbo.getClient().sendResponse(response);
            }
        } else {
            // When the block already exists nothing is changed; only the alert is sent.
            message = "<b>" + TargetUser.getUsername() + "</b> is already blocked!";
            ServerMessage msg = new StaffAlertWithLinkComposer(message, "").compose();
            habbo.getClient().sendResponse(msg);
            return;
        }
    }
}
