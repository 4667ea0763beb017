/*
 * Header ids for the mention packets, declared in a subclass of Incoming so they sit beside the
 * base ids; several handlers in this package carry the same name as a constant here.
 */
package com.talneto.packets.incoming;

import com.eu.habbo.messages.incoming.Incoming;

public class CustomIncoming extends Incoming {
    public static final int RequestUserMentionsEvent = 4416;
    public static final int SetSeenMentionEvent = 6914;
    public static final int DeleteMentionUserEvent = 4417;
    public static final int DeleteAllMentionsEvent = 4418;
    public static final int BlockMentionUserEvent = 4419;
    public static final int UnBlockMentionUserEvent = 4420;
    public static final int BlockMentionByUsernameEvent = 4421;
    public static final int UnBlockMentionByUsernameEvent = 4422;
    public static final int FollowUserMentionEvent = 4423;
}
