/*
 * Drives the :blockmentions chat command through the emulator console and checks the whisper
 * reply, the cached state and the block table. With no argument the command flips bob's mentions
 * setting in his stats cache. With a name it adds or removes a users_mentions_blocks row and the
 * cached block list.
 */
package com.talneto;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BlockMentionsCommandTest extends EmulatorTest {

    @Test
    void noArgumentTogglesMentions() {
        console("login bob 2", "say bob :blockmentions");
        assertEquals("whisper: Succesfully disabled mentions", last("bob", "whisper"));
        // The cache holds a Boolean, so the assertion compares against false, not a string.
        assertEquals(false, habbo("bob").getHabboStats().cache.get(Mentions.MENTIONS_KEY));

        console("say bob :blockmentions");
        assertEquals("whisper: Succesfully enabled mentions", last("bob", "whisper"));
        assertEquals(true, habbo("bob").getHabboStats().cache.get(Mentions.MENTIONS_KEY));
    }

    @Test
    void nameTogglesTheBlockInTableAndCache() throws Exception {
        console("login bob 2", "say bob :blockmentions alice");
        assertEquals("whisper: Blocked mentions from alice", last("bob", "whisper"));
        // bob has id 2 and alice id 1; the blocker is stored in user_id and the blocked sender in
        // target_id.
        assertEquals("1", value("SELECT COUNT(*) FROM users_mentions_blocks WHERE user_id = 2 AND target_id = 1"));
        assertTrue(cachedBlock("bob", ALICE));

        console("say bob :blockmentions alice");
        assertEquals("whisper: Unblocked mentions from alice", last("bob", "whisper"));
        assertEquals("0", value("SELECT COUNT(*) FROM users_mentions_blocks WHERE user_id = 2"));
        assertFalse(cachedBlock("bob", ALICE));

        // An unknown name and a second argument both leave the table untouched and only whisper a
        // reason.
        console("say bob :blockmentions nobody");
        assertEquals("whisper: nobody is not online or doesn't exist", last("bob", "whisper"));
        console("say bob :blockmentions alice carol");
        assertEquals("whisper: Invalid command usage. Use :disablementions or :disablementions <username>", last("bob", "whisper"));
    }
}
