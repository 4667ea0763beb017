/*
 * Checks that the plug-in carries a user's mentions flag and mention-block list between the
 * database and the session cache. Login reads the stored rows into HabboStats.cache under the
 * Mentions keys, and logout writes what the cache then holds back to the tables.
 */
package com.talneto;

import gnu.trove.list.array.TIntArrayList;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SessionTest extends EmulatorTest {

    @Test
    void loginCachesMentionsFlagAndBlockedSenders() throws Exception {
        sql("UPDATE users_settings SET mentions_enabled = '0' WHERE user_id = 2");
        sql("INSERT INTO users_mentions_blocks (user_id, target_id) VALUES (2, 1)");
        console("login bob 2");

        Map<String, Object> cache = habbo("bob").getHabboStats().cache;
        // The '0' stored in users_settings arrives in the cache as a Boolean false, not as the
        // string.
        assertEquals(false, cache.get(Mentions.MENTIONS_KEY));
        assertEquals(new TIntArrayList(new int[]{ALICE}), cache.get(Mentions.BLOCKED_MENTIONS_KEY));
    }

    @Test
    void logoutWritesMentionsFlagAndBlockedSendersBack() throws Exception {
        sql("INSERT INTO users_mentions_blocks (user_id, target_id) VALUES (2, 1)");
        console("login bob 2");
        Map<String, Object> cache = habbo("bob").getHabboStats().cache;
        cache.put(Mentions.MENTIONS_KEY, false);
        cache.put(Mentions.BLOCKED_MENTIONS_KEY, new TIntArrayList(new int[]{CAROL}));

        console("logout bob");
        assertNull(habbo("bob"));
        assertEquals("0", value("SELECT mentions_enabled FROM users_settings WHERE user_id = 2"));
        // A lone 3 means the block on user 1 inserted above is gone, so logout replaces the stored
        // list rather than adding to it.
        assertEquals("3", value("SELECT GROUP_CONCAT(target_id) FROM users_mentions_blocks WHERE user_id = 2"));
    }
}
