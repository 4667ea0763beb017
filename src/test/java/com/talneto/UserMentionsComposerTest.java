/*
 * Checks the order of a mention's fields: id, sender id, sender name and look, text, time, seen,
 * blocked, then the last three as given. Only a case-insensitive "true" becomes true, so TRUE
 * gives true and yes gives false; the unknown sender 99999 gets an empty name and look.
 */
package com.talneto;

import com.talneto.packets.outgoing.UserMentionsComposer;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class UserMentionsComposerTest extends EmulatorTest {

    @Test
    void writesFieldsInClientOrderWithSeenAndBlockedAsBooleans() {
        List<String[]> mentions = List.of(
                new String[]{"7", "1", "hi", "100", "TRUE", "yes", "badge", "3", "#fff"},
                new String[]{"8", "99999", "yo", "200", "false", "true", "", "0", ""});

        assertEquals("4415 | 2 | 2 | 7 | 1 | alice | hd-600-1.hr-515-33.ch-635-70 | hi | 100 | true | false | badge | 3 | #fff"
                + " | 8 | 99999 |  |  | yo | 200 | false | true |  | 0 | ", new UserMentionsComposer(BOB, mentions).compose().toString());
    }
}
