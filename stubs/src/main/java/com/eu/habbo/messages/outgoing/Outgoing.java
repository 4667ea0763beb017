// Stand-in for the hotel emulator that loads this plug-in: the headers of the messages to clients,
// numbered by this stand-in.
package com.eu.habbo.messages.outgoing;

public class Outgoing {
    public static final int BubbleAlertComposer = 9001;
    public static final int StaffAlertWithLinkComposer = 9002;
    public static final int RoomDataComposer = 9003;
}
