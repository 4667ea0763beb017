/*
 * Blocks mentions from a user given by id, following the same steps as the by-name handler. It
 * resolves the target and refuses when the block exists. Otherwise it adds the id to the session's
 * cached blocked list, stores the block and pushes a refreshed mention list. Unlike the by-name
 * path, a successful block sends no alert; the client only receives the new list.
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

public class BlockMentionUserEvent extends MessageHandler {
    private static final Logger logger = LoggerFactory.getLogger(BlockMentionUserEvent.class);

    @Override
    public int getRatelimit() {
        return 500;
    }

    @Override
    public void handle() throws Exception {
        int userId = packet.readInt();
        int targetId = packet.readInt();

        Habbo habbo = this.client.getHabbo();
        // Resolved by id whether or not the target is online, and before the session check.
        HabboInfo TargetUser = HabboManager.getOfflineHabboInfo(targetId);
        String message;

        if (habbo == null) {
            return;
        }

        if (TargetUser == null) {
            // This reply does not show the id, while the by-name handler echoes the name.
            message = "User does not exist.";
            ServerMessage msg = new StaffAlertWithLinkComposer(message, "").compose();
            habbo.getClient().sendResponse(msg);
            return;
        }

        if (!MentionComponent.blockExists(habbo.getHabboInfo().getId(), TargetUser.getId())) {
            TIntArrayList blockedMentionsList = (TIntArrayList) habbo.getHabboStats().cache.get(Mentions.BLOCKED_MENTIONS_KEY);

            // A missing cache entry becomes an empty list, which is written back under
            // BLOCKED_MENTIONS_KEY.
            if (blockedMentionsList == null) {
                blockedMentionsList = new TIntArrayList();
            }

            if (!MentionComponent.blockExists(habbo.getHabboInfo().getId(), TargetUser.getId())) {
                // Add to the list if not already blocked
                blockedMentionsList.add(TargetUser.getId());
            }

            habbo.getHabboStats().cache.put(Mentions.BLOCKED_MENTIONS_KEY, blockedMentionsList);

            // The cache is updated first, then the store, then the mention list is reread so the
            // client receives the state after the block.
            MentionComponent.blockMentionByUserId(habbo.getHabboInfo().getId(), TargetUser.getId());

            List<String[]> mentions = MentionComponent.getMentionsHabbo(habbo.getHabboInfo().getId());
            if (habbo.getHabboInfo() != null && habbo.getClient() != null) {
                UserMentionsComposer response = new UserMentionsComposer(habbo.getHabboInfo().getId(), mentions);
                habbo.getClient().sendResponse(response);
            }
        } else {
            // Blocking again changes nothing and only reports the existing block.
            message = "<b>" + TargetUser.getUsername() + "</b> is already blocked!";
            ServerMessage msg = new StaffAlertWithLinkComposer(message, "").compose();
            habbo.getClient().sendResponse(msg);
            return;
        }
    }
}
