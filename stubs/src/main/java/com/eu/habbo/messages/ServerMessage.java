// Stand-in for the hotel emulator that loads this plug-in: a message to a client, written as its
// header and then each value appended, in order.
package com.eu.habbo.messages;

public class ServerMessage {
    private final StringBuilder text = new StringBuilder();

    public void init(int header) {
        text.setLength(0);
        text.append(header);
    }

    public void appendInt(int value) {
        text.append(" | ").append(value);
    }

    public void appendString(String value) {
        text.append(" | ").append(value);
    }

    public void appendBoolean(boolean value) {
        text.append(" | ").append(value);
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
