/*
 * Holds the outgoing header id for the mention-list packet.
 */
package com.talneto.packets.outgoing;

import com.eu.habbo.messages.outgoing.Outgoing;

public class CustomOutgoing extends Outgoing {
    public static final int UserMentionsComposer = 4415;
}
