// Stand-in for the hotel emulator that loads this plug-in: an alert with a message and a link.
package com.eu.habbo.messages.outgoing.generic.alerts;

import com.eu.habbo.messages.ServerMessage;
import com.eu.habbo.messages.outgoing.MessageComposer;
import com.eu.habbo.messages.outgoing.Outgoing;

public class StaffAlertWithLinkComposer extends MessageComposer {
    private final String message;
    private final String link;

    public StaffAlertWithLinkComposer(String message, String link) {
        this.message = message;
        this.link = link;
    }

    @Override
    public ServerMessage composeInternal() {
        this.response.init(Outgoing.StaffAlertWithLinkComposer);
        this.response.appendString(message);
        this.response.appendString(link);
        return this.response;
    }
}
