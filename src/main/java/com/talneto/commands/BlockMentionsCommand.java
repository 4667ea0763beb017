/*
 * Lets a user change mention settings through a chat command: either a mentions flag kept in the
 * session's stats cache, or a block on one named user stored through MentionComponent. With no
 * arguments the flag flips. With one argument, that user's block is toggled, and the cached list
 * of blocked ids is brought in line with the stored state. Any other count whispers the
 * invalid-usage text. Replies come from the emulator's text table, with %username% filled in where
 * needed.
 */
package com.talneto.commands;

import com.eu.habbo.Emulator;
import com.eu.habbo.habbohotel.commands.Command;
import com.eu.habbo.habbohotel.gameclients.GameClient;
import com.eu.habbo.habbohotel.users.HabboInfo;
import com.eu.habbo.habbohotel.users.HabboManager;
import com.talneto.Mentions;
import com.talneto.users.MentionComponent;

import gnu.trove.list.array.TIntArrayList;

public class BlockMentionsCommand extends Command {

    public BlockMentionsCommand(String permission, String[] keys) {
        super(permission, keys);
    }

    @Override
    public boolean handle(GameClient gameClient, String[] params) throws Exception {
        // params[0] holds the command key itself, so a length of 1 means no arguments were given.
        // A missing flag key counts as off, so the first use always takes the else branch and sets
        // the flag to true.
        if (params.length == 1) {
            // Toggle the mentions flag
            if (gameClient.getHabbo().getHabboStats().cache.containsKey(Mentions.MENTIONS_KEY) && (boolean) gameClient.getHabbo().getHabboStats().cache.get(Mentions.MENTIONS_KEY)) {
                // Turn the flag off
                gameClient.getHabbo().getHabboStats().cache.put(Mentions.MENTIONS_KEY, false);
                gameClient.getHabbo().whisper(Emulator.getTexts().getValue("nitro_mentions.cmd_blockmentions.off.success"));
            } else {
                // Turn the flag on
                gameClient.getHabbo().getHabboStats().cache.put(Mentions.MENTIONS_KEY, true);
                gameClient.getHabbo().whisper(Emulator.getTexts().getValue("nitro_mentions.cmd_blockmentions.on.success"));
            }
        } else if (params.length == 2) {
            // Block/unblock specific user mentions
            HabboInfo habboInfo = HabboManager.getOfflineHabboInfo(params[1]);

            // The name is looked up whether or not the user is online; a null result means no such
            // user, and the raw argument is echoed in the not-found reply.
            if (habboInfo != null) {
                int userId = gameClient.getHabbo().getHabboInfo().getId(); // User's ID
                int targetId = habboInfo.getId(); // Mentioned user's ID

                // Check if the mention block already exists
                if (MentionComponent.blockExists(userId, targetId)) {
                    MentionComponent.unblockMentionByUserId(userId, targetId);
                    gameClient.getHabbo().whisper(Emulator.getTexts().getValue("nitro_mentions.cmd_blockmentions.unblocked.success").replace("%username%", habboInfo.getUsername()));
                } else {
                    MentionComponent.blockMentionByUserId(userId, targetId);
                    gameClient.getHabbo().whisper(Emulator.getTexts().getValue("nitro_mentions.cmd_blockmentions.blocked.success").replace("%username%", habboInfo.getUsername()));
                }

                // The cached list may be absent for this session, so a fresh one is made and then
                // put back under the same key. Example: if 7 is in the list and the command is run
                // again for user 7, the block is removed, blockExists now returns false, and
                // remove(7) drops the first entry equal to 7.
                TIntArrayList blockedMentionsList = (TIntArrayList) gameClient.getHabbo().getHabboStats().cache.get(Mentions.BLOCKED_MENTIONS_KEY);

                if (blockedMentionsList == null) {
                    blockedMentionsList = new TIntArrayList();
                }

                // The store is asked again after the toggle, so the cached list follows whatever
                // state the store now holds.
                if (MentionComponent.blockExists(userId, targetId)) {
                    // Add to the list if now blocked
                    blockedMentionsList.add(targetId);
                } else {
                    // Remove from the list if previously blocked
                    blockedMentionsList.remove(targetId);
                }

                gameClient.getHabbo().getHabboStats().cache.put(Mentions.BLOCKED_MENTIONS_KEY, blockedMentionsList);
            } else {
                gameClient.getHabbo().whisper(Emulator.getTexts().getValue("nitro_mentions.cmd_blockmentions.not_found").replace("%username%", params[1]));
            }
        } else {
            gameClient.getHabbo().whisper(Emulator.getTexts().getValue("nitro_mentions.cmd_blockmentions.invalid"));
        }

        // Returns true on every path, including the invalid-usage and not-found replies.
        return true;
    }
}
