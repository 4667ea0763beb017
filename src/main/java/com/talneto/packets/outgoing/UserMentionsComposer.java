/*
 * Builds the packet that carries a user's mention list to the client. Each mention row arrives as
 * a string array whose columns are parsed into ints and booleans. The sender's username and look
 * are resolved for each row, first from online clients and then from the offline user record.
 */
package com.talneto.packets.outgoing;

import com.eu.habbo.Emulator;
import com.eu.habbo.habbohotel.users.Habbo;
import com.eu.habbo.habbohotel.users.HabboInfo;
import com.eu.habbo.habbohotel.users.HabboManager;
import com.eu.habbo.messages.ServerMessage;
import com.eu.habbo.messages.outgoing.MessageComposer;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserMentionsComposer extends MessageComposer {

    private static final Logger logger = LoggerFactory.getLogger(UserMentionsComposer.class);

    private final int userId;
    private final List<String[]> mentions;

    /**
     * The list is kept by reference, so changes made to it before composing appear in the packet.
     */
    public UserMentionsComposer(int userId, List<String[]> mentions) {
        this.userId = userId;
        this.mentions = mentions;
    }

    @Override
    public ServerMessage composeInternal() {
        // Tags the packet with the custom mention-list header id.
        this.response.init(CustomOutgoing.UserMentionsComposer);

        // Append user ID
        this.response.appendInt(userId);

        // Append number of mentions
        int mentionsCount = mentions.size();
        // The count goes before the rows, so it must equal the number of entries written in the
        // loop.
        this.response.appendInt(mentionsCount);

        for (String[] mention : mentions) {
            // Each row needs columns 0 to 8; a numeric column holding non-digits makes
            // Integer.parseInt throw NumberFormatException, which aborts the whole packet.
            int mentionId = Integer.parseInt(mention[0]);
            int senderId = Integer.parseInt(mention[1]);

            // Get user look and username of the sender
            String senderLook = getUserLook(senderId);
            // Each sender costs two separate lookups, one for the look and one for the username.
            String senderUsername = getUserUsername(senderId);

            String message = mention[2];
            int timestamp = Integer.parseInt(mention[3]);
            // Boolean.parseBoolean gives true only for "true" in any letter case, so "1" reads as
            // false.
            boolean seen = Boolean.parseBoolean(mention[4]);
            boolean blocked = Boolean.parseBoolean(mention[5]);

            String bannerType = mention[6];
            int bannerId = Integer.parseInt(mention[7]);
            String avatarbg_color = mention[8];

            // The write order differs from the column order, with username before look; the client
            // decodes fields in exactly this sequence.
            this.response.appendInt(mentionId);
            this.response.appendInt(senderId);
            this.response.appendString(senderUsername);
            this.response.appendString(senderLook);
            this.response.appendString(message);
            this.response.appendInt(timestamp);
            this.response.appendBoolean(seen);
            this.response.appendBoolean(blocked);
            this.response.appendString(bannerType);
            this.response.appendInt(bannerId);
            this.response.appendString(avatarbg_color);
        }

        return this.response;
    }

    private String getUserLook(int userId) {
        Habbo user = Emulator.getGameServer().getGameClientManager().getHabbo(userId);
        String look;

        // An online user's session data is used first; otherwise the offline record is read.
        if (user != null && user.getHabboInfo() != null) {
            look = user.getHabboInfo().getLook();
        } else {
            HabboInfo offlineUser = HabboManager.getOfflineHabboInfo(userId);
            // A sender found neither online nor offline gets an empty look, so the row is still
            // written.
            look = offlineUser != null ? offlineUser.getLook() : "";
        }

        return look;
    }

    private String getUserUsername(int userId) {
        Habbo user = Emulator.getGameServer().getGameClientManager().getHabbo(userId);
        String username;

        if (user != null && user.getHabboInfo() != null) {
            username = user.getHabboInfo().getUsername();
        } else {
            HabboInfo offlineUser = HabboManager.getOfflineHabboInfo(userId);
            // An unknown sender yields an empty username instead of null.
            username = offlineUser != null ? offlineUser.getUsername() : "";
        }

        return username;
    }
}
