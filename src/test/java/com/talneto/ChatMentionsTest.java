/*
 * Runs chat through the plug-in's UserTalkEvent handling and checks every effect of a mention. The
 * checks cover the receiver's alert and list packet, the stored users_mentions and mention_logs
 * rows, the whisper back to the sender, the cooldown timestamp in the sender's cache and the
 * Discord webhook body. Refused mentions are expected to cancel the chat, whisper why and store
 * nothing. Users 1 to 3 are alice, bob and carol, whose rows EmulatorTest clears around each test.
 */
package com.talneto;

import com.eu.habbo.Emulator;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ChatMentionsTest extends EmulatorTest {

    /**
     * Counts rows from sender to receiver; value() returns the count as a string, hence the "1"
     * and "0" comparisons.
     */
    static String mentions(int senderId, int targetId) throws Exception {
        return value("SELECT COUNT(*) FROM users_mentions WHERE user1_id = ? AND user2_id = ?", senderId, targetId);
    }

    /**
     * A refusal both cancels the chat event and leaves the reason as the sender's latest whisper,
     * prefixed "(ALERT)".
     */
    static void refused(String name, String text, String whisper) {
        assertTrue(say(name, text).isCancelled(), text);
        assertEquals("whisper (ALERT): " + whisper, last(name, "whisper"));
    }

    /**
     * Removing the stored tag time lets the next mention through without waiting out the cooldown.
     */
    static void endCooldown(String name) {
        habbo(name).getHabboStats().cache.remove(Mentions.TAG_KEY);
    }

    @Test
    void mentionOfAnOnlineUserAlertsStoresListsAndWhispers() throws Exception {
        console("login alice 1", "login bob 2");
        assertFalse(say("alice", "@bob online hi").isCancelled());

        assertTrue(last("bob", "9001 | furni_placement_error").contains("<u>@bob</u> online hi"));
        String id = value("SELECT id FROM users_mentions WHERE user1_id = 1 AND user2_id = 2");
        // The list packet begins with the receiver's id and the mention count, then the newest
        // mention's id, sender id and sender name.
        assertTrue(last("bob", "4415").startsWith("4415 | 2 | 1 | " + id + " | 1 | alice | "));
        assertEquals("1", value("SELECT COUNT(*) FROM mention_logs WHERE sender_id = 1 AND target_id = 2 AND message = '@bob online hi'"));
        assertEquals("whisper (ALERT): You mentioned bob", last("alice", "whisper"));
        assertNotNull(habbo("alice").getHabboStats().cache.get(Mentions.TAG_KEY));
        // The webhook description carries backslash-n pairs, so the raw body holds "\n" as two
        // characters, which the Java literal "\\n" matches.
        assertNotNull(webhookBody("**Mentioned**: bob\\n\\n**Message**: @bob online hi"));
    }

    @Test
    void mentionOfAnOfflineUserIsStoredForTheirNextList() throws Exception {
        console("login alice 1");
        assertFalse(say("alice", "@carol offline hi").isCancelled());

        assertEquals("1", mentions(ALICE, CAROL));
        assertEquals("whisper (ALERT): You mentioned carol", last("alice", "whisper"));
        assertTrue(webhookBody("@carol offline hi").contains("\"title\":\"Offline Mention - alice\""));
        console("login carol", "packet carol 4416 0");
        // carol was offline when mentioned; her first list request after login (receiver 3, one
        // mention) shows the stored row.
        assertTrue(last("carol", "4415").startsWith("4415 | 3 | 1 | "));
    }

    @Test
    void friendsMentionReachesOnlineFriendsWithMentionsOn() throws Exception {
        // Grants the friends mention to permission rank 2, and reloads the permissions manager as
        // clear() does when it resets the flag.
        sql("UPDATE permissions SET acc_mention_friends = '1' WHERE id = 2");
        Emulator.getGameEnvironment().getPermissionsManager().reload();
        // carol turns her mentions off, so she is expected to get neither the alert nor a row.
        console("login alice 1", "login bob 2", "login carol 3", "say carol :blockmentions");
        assertFalse(say("alice", "@friends party").isCancelled());

        assertNotNull(last("bob", "9001"));
        assertTrue(last("bob", "4415").startsWith("4415 | 2 | 1 | "));
        assertEquals("1", mentions(ALICE, BOB));
        assertNull(last("carol", "9001"));
        assertEquals("0", mentions(ALICE, CAROL));
        assertEquals("whisper (ALERT): You mentioned @friends", last("alice", "whisper"));
        assertTrue(webhookBody("@friends party").contains("Mentioned: **All Online friends**"));
    }

    @Test
    void onlineTargetWithoutSettingsRowIsMentioned() throws Exception {
        // Without a settings row, bob is still treated as having mentions on.
        sql("DELETE FROM users_settings WHERE user_id = 2");
        console("login alice 1", "login bob 2");
        assertFalse(say("alice", "@bob unset").isCancelled());

        assertEquals("1", mentions(ALICE, BOB));
        assertEquals("whisper (ALERT): You mentioned bob", last("alice", "whisper"));
    }

    @Test
    void cooldownRefusesMentionsUntilItEnds() throws Exception {
        console("login alice 1", "login bob 2");
        say("alice", "@bob one");

        assertTrue(say("alice", "@bob two").isCancelled());
        // The remaining wait is whispered in whole seconds; the pattern accepts 0 to 5.
        assertTrue(last("alice", "whisper").matches("whisper \\(ALERT\\): You have to wait [0-5] seconds before you can tag again"));
        // An unknown name passes as plain chat during the cooldown.
        int whispers = habbo("alice").getClient().received.size();
        assertFalse(say("alice", "@nobody three").isCancelled());
        assertEquals(whispers, habbo("alice").getClient().received.size());
        assertEquals("1", mentions(ALICE, BOB));

        int cooldown = Emulator.getConfig().getInt("nitro_mentions.tagging.cooldown.seconds");
        // With a cooldown of c seconds, the stored tag time is set c + 1 seconds in the past, so
        // the cooldown has just run out.
        habbo("alice").getHabboStats().cache.put(Mentions.TAG_KEY, Emulator.getIntUnixTimestamp() - cooldown - 1);
        assertFalse(say("alice", "@bob four").isCancelled());
        assertEquals("2", mentions(ALICE, BOB));
    }

    @Test
    void refusalsWhisperAndCancelWithoutStoringOrCooldown() throws Exception {
        console("login alice 1", "login bob 2");
        refused("alice", "@nobody hi", "nobody does not exist");
        console("say bob :blockmentions");
        refused("alice", "@bob hi", "bob has blocked all mentions");
        console("say bob :blockmentions");
        // carol blocks alice straight in the table while offline, so the refusal must come from
        // the stored block rather than a session cache.
        sql("INSERT INTO users_mentions_blocks (user_id, target_id) VALUES (3, 1)");
        refused("alice", "@carol hi", "carol has blocked mentions from you.");
        sql("INSERT INTO users_ignored (user_id, target_id) VALUES (2, 1)");
        // The ignore row is inserted before bob logs in again, so his new session carries it.
        console("logout bob", "login bob 2");
        refused("alice", "@bob hi", "bob has you on ignore.");
        refused("alice", "@alice hi", "You cannot mention yourself");

        assertEquals("0", value("SELECT COUNT(*) FROM users_mentions WHERE user1_id = 1"));
        // A refused mention sets no cooldown, so the sender may try again at once.
        assertNull(habbo("alice").getHabboStats().cache.get(Mentions.TAG_KEY));
    }

    @Test
    void onlyTheFirstMentionWordCounts() throws Exception {
        console("login alice 1", "login bob 2", "login carol 3");
        say("alice", "@bob @carol hi");
        assertEquals("1", mentions(ALICE, BOB));
        assertEquals("0", mentions(ALICE, CAROL));

        endCooldown("alice");
        // The name ends at the second "@", so "@carol@x" mentions carol.
        say("alice", "@carol@x hi");
        assertEquals("1", mentions(ALICE, CAROL));

        // A word ending in "@" is skipped.
        endCooldown("alice");
        say("alice", "@bob@ @carol hi");
        assertEquals("1", mentions(ALICE, BOB));
        assertEquals("2", mentions(ALICE, CAROL));

        // Without acc_mention_friends, "friends" is looked up as a username.
        refused("bob", "@friends hi", "friends does not exist");
    }
}
