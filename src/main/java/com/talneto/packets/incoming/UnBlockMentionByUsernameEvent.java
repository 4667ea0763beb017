/*
 * Lifts a mention block that the current user placed on another user, found by username, and
 * reports the outcome in alert messages. The target is resolved through HabboManager's offline
 * lookup and the block is checked in MentionComponent. On success, the session cache list of
 * blocked ids is updated, the stored block is removed, and the fresh mention list is resent. An
 * unknown name, or a target that is not blocked, only gets an alert.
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

public class UnBlockMentionByUsernameEvent extends MessageHandler {

    private static final Logger logger = LoggerFactory.getLogger(UnBlockMentionByUsernameEvent.class);

    @Override
    public int getRatelimit() {
        return 500;
    }

    @Override
    public void handle() throws Exception {
        int userId = packet.readInt();
        String targetUsername = packet.readString();
        Habbo habbo = this.client.getHabbo();
        // The lookup runs before the session check, so it happens even when no user is attached.
        HabboInfo TargetUser = HabboManager.getOfflineHabboInfo(targetUsername);

        if (habbo == null) {
            return;
        } else if (TargetUser == null) {
            String message = "<b>" + targetUsername + "</b> does not exist.";
            ServerMessage msg = new StaffAlertWithLinkComposer(message, "").compose();
            habbo.getClient().sendResponse(msg);
            return;
        }

        // Check if the block exists
        if (MentionComponent.blockExists(habbo.getHabboInfo().getId(), TargetUser.getId())) {
            // Check if BlockedMentions is set, otherwise create a new list
            TIntArrayList blockedMentionsList = (TIntArrayList) habbo.getHabboStats().cache.get(Mentions.BLOCKED_MENTIONS_KEY);
            // The cache may hold no list yet, so an empty one is made and stored back below.
            if (blockedMentionsList == null) {
                blockedMentionsList = new TIntArrayList();
            }

            // Check again if block still exists and remove TargetUser.getId() from blockedMentionsList
            if (MentionComponent.blockExists(habbo.getHabboInfo().getId(), TargetUser.getId())) {
                // Removes the first entry equal to the target id from the cached list; nothing
                // changes if that id is absent.
                blockedMentionsList.remove(TargetUser.getId());
            }
            // Storing the list back is what puts a newly created list into the cache.
            habbo.getHabboStats().cache.put(Mentions.BLOCKED_MENTIONS_KEY, blockedMentionsList);

            // The stored block is removed after the cache update, so both end up treating the
            // target as unblocked.
            MentionComponent.unblockMentionByUserId(habbo.getHabboInfo().getId(), TargetUser.getId());

            String message = "<b>" + TargetUser.getUsername() + "</b> will now be able to mention you.";
            ServerMessage msg = new StaffAlertWithLinkComposer(message, "").compose();
            habbo.getClient().sendResponse(msg);

            // Resend the user's mention list
            List<String[]> mentions = MentionComponent.getMentionsHabbo(habbo.getHabboInfo().getId());

            // Resending the list lets the client show the mentions again without the block.
            if (habbo.getHabboInfo() != null && habbo.getClient() != null) {
                UserMentionsComposer response = new UserMentionsComposer(habbo.getHabboInfo().getId(), mentions);
                habbo.getClient().sendResponse(response);
            }
        } else {
            String message = "<b>" + TargetUser.getUsername() + "</b> is not blocked.";
            ServerMessage msg = new StaffAlertWithLinkComposer(message, "").compose();
            habbo.getClient().sendResponse(msg);
        }
    }
}
