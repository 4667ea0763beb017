/*
 * Lifts a mention block that the current user placed on another user, given by numeric id. The
 * target must resolve through HabboManager's offline lookup, or a generic "User does not exist."
 * alert is sent. If the block exists, the cached list of blocked ids and the stored block are both
 * updated, then the refreshed mention list is resent. Unlike the username-based handler, success
 * sends no confirmation alert; a target that is not blocked gets a "not blocked" alert.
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

public class UnBlockMentionUserEvent extends MessageHandler {

    private static final Logger logger = LoggerFactory.getLogger(UnBlockMentionUserEvent.class);

    @Override
    public int getRatelimit() {
        return 500;
    }

    @Override
    public void handle() throws Exception {
        int userId = packet.readInt();
        int targetId = packet.readInt();
        Habbo habbo = this.client.getHabbo();
        // Looks the target up by id, so it works whether or not they are online.
        HabboInfo TargetUser = HabboManager.getOfflineHabboInfo(targetId);

        if (habbo == null) {
            return;
        } else if (TargetUser == null) {
            String message = "User does not exist.";
            ServerMessage msg = new StaffAlertWithLinkComposer(message, "").compose();
            habbo.getClient().sendResponse(msg);
            return;
        }

        // Check if the block exists
        if (MentionComponent.blockExists(habbo.getHabboInfo().getId(), TargetUser.getId())) {
            // Check if BlockedMentions is set, otherwise create a new list
            TIntArrayList blockedMentionsList = (TIntArrayList) habbo.getHabboStats().cache.get(Mentions.BLOCKED_MENTIONS_KEY);
            // With no cached list, an empty one is created so the put below can store it.
            if (blockedMentionsList == null) {
                blockedMentionsList = new TIntArrayList();
            }

            // Check again if block still exists and remove TargetUser.getId() from blockedMentionsList
            if (MentionComponent.blockExists(habbo.getHabboInfo().getId(), TargetUser.getId())) {
                // TIntArrayList.remove(int) removes the first matching value, not an index; an
                // absent id leaves the list unchanged.
                blockedMentionsList.remove(TargetUser.getId());
            }
            // Writes the list back, which matters when it was newly created above.
            habbo.getHabboStats().cache.put(Mentions.BLOCKED_MENTIONS_KEY, blockedMentionsList);

            // Deletes the stored block after the cache update, keeping the two consistent.
            MentionComponent.unblockMentionByUserId(habbo.getHabboInfo().getId(), TargetUser.getId());


            // Resend the user's mention list
            List<String[]> mentions = MentionComponent.getMentionsHabbo(habbo.getHabboInfo().getId());

            if (habbo.getHabboInfo() != null && habbo.getClient() != null) {
                UserMentionsComposer response = new UserMentionsComposer(habbo.getHabboInfo().getId(), mentions);
                habbo.getClient().sendResponse(response);
            }
        } else {
            // Reached when no block exists between the two users; the stored blocks are left
            // untouched.
            String message = "<b>" + TargetUser.getUsername() + "</b> is not blocked.";
            ServerMessage msg = new StaffAlertWithLinkComposer(message, "").compose();
            habbo.getClient().sendResponse(msg);
        }
    }
}
