// Stand-in for the hotel emulator that loads this plug-in: finds an online user by id.
package com.eu.habbo.habbohotel.gameclients;

import com.eu.habbo.Emulator;
import com.eu.habbo.habbohotel.users.Habbo;

public class GameClientManager {
    public Habbo getHabbo(int id) {
        return Emulator.getGameEnvironment().getHabboManager().getOnlineHabbos().get(id);
    }
}
