// Stand-in for the hotel emulator that loads this plug-in: a message from a client; each read takes
// the next value given on the console.
package com.eu.habbo.messages;

import java.util.Iterator;
import java.util.List;

public class ClientMessage {
    private final Iterator<String> values;

    public ClientMessage(List<String> values) {
        this.values = values.iterator();
    }

    public int readInt() {
        return Integer.parseInt(values.next());
    }

    public String readString() {
        return values.next();
    }
}
