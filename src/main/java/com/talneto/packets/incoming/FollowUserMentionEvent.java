/*
 * Lets a user go to the room of a user chosen by id. It looks the target up both online and
 * offline. It then stops with an alert whisper at the first failing check: offline, unknown, not
 * in a room, the user themself, or already in the same room. Only when every check passes is the
 * target's room data sent to the requester.
 */
package com.talneto.packets.incoming;

import com.eu.habbo.Emulator;
import com.eu.habbo.habbohotel.rooms.RoomChatMessageBubbles;
import com.eu.habbo.habbohotel.users.Habbo;
import com.eu.habbo.habbohotel.users.HabboInfo;
import com.eu.habbo.habbohotel.users.HabboManager;
import com.eu.habbo.messages.incoming.MessageHandler;
import com.eu.habbo.messages.outgoing.rooms.RoomDataComposer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FollowUserMentionEvent extends MessageHandler {
    private static final Logger logger = LoggerFactory.getLogger(FollowUserMentionEvent.class);

    @Override
    public int getRatelimit() {
        return 500;
    }

    @Override
    public void handle() throws Exception {
        int userId = packet.readInt();
        int targetId = packet.readInt();

        Habbo habbo = this.client.getHabbo();
        // Finds only users with an active session; the offline lookup below tells an offline user
        // apart from an id that matches no one.
        Habbo target = Emulator.getGameServer().getGameClientManager().getHabbo(targetId);

        HabboInfo targetOffline = HabboManager.getOfflineHabboInfo(targetId);

        if (habbo == null) {
            return;
        }

        if (target == null && targetOffline != null) {
            habbo.whisper(targetOffline.getUsername() + " is offline", RoomChatMessageBubbles.ALERT);
            return;
        } else if (target == null) {
            habbo.whisper("User does not exist", RoomChatMessageBubbles.ALERT);
            return;
        }

        if (target.getHabboInfo().getCurrentRoom() == null) {
            habbo.whisper(target.getHabboInfo().getUsername() +" is not in a room", RoomChatMessageBubbles.ALERT);
            return;
        }

        // Compared by username rather than by id.
        if (habbo.getHabboInfo().getUsername().equals(target.getHabboInfo().getUsername())) {
            habbo.whisper("Are you trying to follow yourself?", RoomChatMessageBubbles.ALERT);
            return;
        }

        // Compares room objects by reference, so the requester and target count as together only
        // when both point at the same loaded room.
        if (habbo.getHabboInfo().getCurrentRoom() == target.getHabboInfo().getCurrentRoom()) {
            habbo.whisper(target.getHabboInfo().getUsername() + " is in the same room as you", RoomChatMessageBubbles.ALERT);
            return;
        }

        // getCurrentRoom was checked for null above, so the composer always gets a room here.
        habbo.getClient().sendResponse(new RoomDataComposer(target.getHabboInfo().getCurrentRoom(), habbo, true, false));
    }
}
