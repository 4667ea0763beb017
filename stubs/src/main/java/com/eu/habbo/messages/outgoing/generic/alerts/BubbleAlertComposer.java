// Stand-in for the hotel emulator that loads this plug-in: a bubble alert, its key and its values.
package com.eu.habbo.messages.outgoing.generic.alerts;

import com.eu.habbo.messages.ServerMessage;
import com.eu.habbo.messages.outgoing.MessageComposer;
import com.eu.habbo.messages.outgoing.Outgoing;

import java.util.Map;

public class BubbleAlertComposer extends MessageComposer {
    private final String key;
    private final Map<String, String> keys;

    public BubbleAlertComposer(String key, Map<String, String> keys) {
        this.key = key;
        this.keys = keys;
    }

    @Override
    public ServerMessage composeInternal() {
        this.response.init(Outgoing.BubbleAlertComposer);
        this.response.appendString(key);
        this.response.appendInt(keys.size());
        keys.forEach((name, value) -> {
            this.response.appendString(name);
            this.response.appendString(value);
        });
        return this.response;
    }
}
