// Stand-in for the hotel emulator that loads this plug-in: a chat command, run by its keys by users
// who have its permission.
package com.eu.habbo.habbohotel.commands;

import com.eu.habbo.habbohotel.gameclients.GameClient;

public abstract class Command {
    final String permission;
    final String[] keys;

    public Command(String permission, String[] keys) {
        this.permission = permission;
        this.keys = keys;
    }

    public abstract boolean handle(GameClient gameClient, String[] params) throws Exception;
}
