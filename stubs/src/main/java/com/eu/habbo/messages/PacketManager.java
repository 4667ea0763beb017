// Stand-in for the hotel emulator that loads this plug-in: the handler class of each client header.
package com.eu.habbo.messages;

import com.eu.habbo.habbohotel.gameclients.GameClient;
import com.eu.habbo.messages.incoming.MessageHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PacketManager {
    private final Map<Integer, Class<? extends MessageHandler>> handlers = new ConcurrentHashMap<>();

    public void registerHandler(int header, Class<? extends MessageHandler> handler) {
        handlers.put(header, handler);
    }

    /**
     * Hands the packet to a new instance of the handler registered for the header.
     */
    public void handlePacket(GameClient client, int header, ClientMessage packet) throws Exception {
        Class<? extends MessageHandler> type = handlers.get(header);
        if (type == null) {
            System.out.println("No handler for header " + header);
            return;
        }
        MessageHandler handler = type.getDeclaredConstructor().newInstance();
        handler.client = client;
        handler.packet = packet;
        handler.handle();
    }
}
