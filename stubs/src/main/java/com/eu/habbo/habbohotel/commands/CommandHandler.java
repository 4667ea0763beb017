// Stand-in for the hotel emulator that loads this plug-in: the registered chat commands.
package com.eu.habbo.habbohotel.commands;

import com.eu.habbo.habbohotel.gameclients.GameClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommandHandler {
    private static final List<Command> commands = new CopyOnWriteArrayList<>();

    public static void addCommand(Command command) {
        commands.add(command);
    }

    /**
     * Splits the text after ":" on spaces, params[0] the key, and runs the command with that key if
     * the user has its permission. False when no command ran.
     */
    public static boolean handleCommand(GameClient client, String text) throws Exception {
        String[] params = text.substring(1).split(" ");
        for (Command command : commands) {
            for (String key : command.keys) {
                if (key.equalsIgnoreCase(params[0]) && client.getHabbo().hasPermission(command.permission)) {
                    return command.handle(client, params);
                }
            }
        }
        return false;
    }
}
