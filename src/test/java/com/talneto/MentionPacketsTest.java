/*
 * Sends mention packets as bob through the emulator console and checks their effects on the table,
 * the cached block list and the reply packets. mentionBob creates the fixture mention from alice
 * in room 1 to bob in room 2. Most actions are followed by a fresh 4415 list, whose fields run:
 * receiver id, count, and then for each mention its id, sender id, name, look, message, timestamp,
 * seen, blocked, banner type, banner id and background colour. Notices arrive as 9002 packets and
 * refusals as ALERT whispers.
 */
package com.talneto;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MentionPacketsTest extends EmulatorTest {

    /**
     * alice (room 1) mentions bob (room 2); returns the mention's id.
     */
    static String mentionBob(String text) throws Exception {
        // Logs both users in only once per test, because clear() logs everyone out between tests.
        if (habbo("alice") == null) {
            console("login alice 1", "login bob 2");
        }
        // Clears the cooldown so each call stores a new mention.
        habbo("alice").getHabboStats().cache.remove(Mentions.TAG_KEY);
        say("alice", text);
        // The highest id is the mention just stored.
        return value("SELECT MAX(id) FROM users_mentions WHERE user2_id = 2");
    }

    static String blocks() throws Exception {
        return value("SELECT COUNT(*) FROM users_mentions_blocks WHERE user_id = 2 AND target_id = 1");
    }

    @Test
    void listSendsEveryFieldNewestFirst() throws Exception {
        String first = mentionBob("@bob first");
        String second = mentionBob("@bob second");
        // The expected line uses first's timestamp for both rows, so the test relies on the two
        // mentions being stored within the same second.
        String time = value("SELECT timestamp FROM users_mentions WHERE id = ?", first);

        console("packet bob 4416 0");
        // second comes before first; the empty banner type and background colour show up as blank
        // fields, and the banner id as 0.
        assertEquals("4415 | 2 | 2 | " + second + " | 1 | alice | hd-600-1.hr-515-33.ch-635-70 | @bob second | " + time + " | false | false |  | 0 |  | "
                + first + " | 1 | alice | hd-600-1.hr-515-33.ch-635-70 | @bob first | " + time + " | false | false |  | 0 | ", last("bob", "4415"));
    }

    @Test
    void setSeenMarksAllSeen() throws Exception {
        mentionBob("@bob hi");
        console("packet bob 6914 0");
        // After 6914 the list shows seen as true, and the table holds '1'.
        assertTrue(last("bob", "4415").endsWith("| @bob hi | " + value("SELECT timestamp FROM users_mentions WHERE user2_id = 2") + " | true | false |  | 0 | "));
        assertEquals("1", value("SELECT seen FROM users_mentions WHERE user2_id = 2"));
    }

    @Test
    void deleteRemovesOnlyTheReceiversMention() throws Exception {
        String id = mentionBob("@bob hi");
        int received = habbo("bob").getClient().received.size();
        // Id 0 matches no mention, and bob receives no packet at all.
        console("packet bob 4417 0 0");
        assertEquals(received, habbo("bob").getClient().received.size());
        // alice is the sender, not the receiver, so her delete matches no row and the mention
        // stays.
        console("packet alice 4417 0 " + id);
        assertEquals("1", value("SELECT COUNT(*) FROM users_mentions WHERE id = ?", id));

        console("packet bob 4417 0 " + id);
        assertEquals("0", value("SELECT COUNT(*) FROM users_mentions WHERE id = ?", id));
        // After the delete, bob's list is resent with a count of 0.
        assertEquals("4415 | 2 | 0", last("bob", "4415"));
    }

    @Test
    void deleteAllLeavesNone() throws Exception {
        mentionBob("@bob one");
        mentionBob("@bob two");
        console("packet bob 4418 0");
        assertEquals("0", value("SELECT COUNT(*) FROM users_mentions WHERE user2_id = 2"));
        assertEquals("4415 | 2 | 0", last("bob", "4415"));
    }

    @Test
    void blockAndUnblockById() throws Exception {
        mentionBob("@bob hi");
        // Blocking by user id 1 adds the row and cache entry, and the resent list shows the
        // mention as blocked.
        console("packet bob 4419 0 1");
        assertEquals("1", blocks());
        assertTrue(cachedBlock("bob", ALICE));
        assertTrue(last("bob", "4415").endsWith(" | false | true |  | 0 | "));
        habbo("alice").getHabboStats().cache.remove(Mentions.TAG_KEY);
        assertTrue(say("alice", "@bob again").isCancelled());
        assertEquals("whisper (ALERT): bob has blocked mentions from you.", last("alice", "whisper"));
        console("packet bob 4419 0 1");
        // A second block of the same user adds nothing and sends a 9002 notice instead.
        assertEquals("9002 | <b>alice</b> is already blocked! | ", last("bob", "9002"));

        console("packet bob 4420 0 1");
        assertEquals("0", blocks());
        assertFalse(cachedBlock("bob", ALICE));
        assertTrue(last("bob", "4415").endsWith(" | false | false |  | 0 | "));
        console("packet bob 4420 0 1");
        assertEquals("9002 | <b>alice</b> is not blocked. | ", last("bob", "9002"));
        // An id with no user gets a notice, not a whisper.
        console("packet bob 4419 0 99999");
        assertEquals("9002 | User does not exist. | ", last("bob", "9002"));
    }

    @Test
    void blockAndUnblockByName() throws Exception {
        mentionBob("@bob hi");
        // 4421 and 4422 take a username where 4419 and 4420 take an id, and they confirm success
        // with their own 9002 notices.
        console("packet bob 4421 0 alice");
        assertEquals("9002 | You have blocked <b>alice</b> from mentioning you. | ", last("bob", "9002"));
        assertEquals("1", blocks());
        assertTrue(cachedBlock("bob", ALICE));
        assertTrue(last("bob", "4415").endsWith(" | false | true |  | 0 | "));
        console("packet bob 4421 0 alice");
        assertEquals("9002 | <b>alice</b> is already blocked! | ", last("bob", "9002"));

        console("packet bob 4422 0 alice");
        assertEquals("9002 | <b>alice</b> will now be able to mention you. | ", last("bob", "9002"));
        assertEquals("0", blocks());
        assertFalse(cachedBlock("bob", ALICE));
        console("packet bob 4422 0 alice");
        assertEquals("9002 | <b>alice</b> is not blocked. | ", last("bob", "9002"));
        console("packet bob 4421 0 nobody");
        assertEquals("9002 | <b>nobody</b> does not exist. | ", last("bob", "9002"));
    }

    @Test
    void followAnswersEachCase() {
        // alice is online in room 1, so bob's request for user 1 is answered with a 9003 packet.
        console("login alice 1", "login bob 2", "packet bob 4423 0 1");
        assertEquals("9003 | 1 | bob | true | false", last("bob", "9003"));

        console("packet bob 4423 0 3");
        assertEquals("whisper (ALERT): carol is offline", last("bob", "whisper"));
        console("packet bob 4423 0 99999");
        assertEquals("whisper (ALERT): User does not exist", last("bob", "whisper"));
        // carol is online but in no room, which gives a different whisper than when she was
        // offline.
        console("login carol", "packet bob 4423 0 3");
        assertEquals("whisper (ALERT): carol is not in a room", last("bob", "whisper"));
        console("packet bob 4423 0 2");
        assertEquals("whisper (ALERT): Are you trying to follow yourself?", last("bob", "whisper"));
        // Logging bob in to room 1 puts him beside alice, so following her is refused.
        console("logout bob", "login bob 1", "packet bob 4423 0 1");
        assertEquals("whisper (ALERT): alice is in the same room as you", last("bob", "whisper"));
    }
}
