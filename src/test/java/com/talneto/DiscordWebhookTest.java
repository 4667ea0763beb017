/*
 * Checks the Discord log the plug-in sends for each mention and the DiscordWebhook class on its
 * own. Bodies reach the local receiver from EmulatorTest and are read back with webhookBody(). Two
 * tests stop the receiver or make it hang, then look for the plug-in's error on System.err. Both
 * put the receiver back in a finally block so later tests still see a working webhook.
 */
package com.talneto;

import com.eu.habbo.Emulator;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talneto.discord.DiscordWebhook;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DiscordWebhookTest extends EmulatorTest {

    @Test
    void mentionIsPostedAsOneEmbedAfterTheDelay() throws Exception {
        console("login alice 1", "login bob 2");
        say("alice", "@bob logged");

        // webhookBody waits up to 10 seconds per body, which covers the plug-in's delay before
        // posting.
        JsonObject body = JsonParser.parseString(webhookBody("@bob logged")).getAsJsonObject();
        assertEquals("Nitro Mentions Logs", body.get("username").getAsString());
        JsonObject embed = body.getAsJsonArray("embeds").get(0).getAsJsonObject();
        assertEquals("alice", embed.get("title").getAsString());
        // Parsed JSON turns the description's backslash-n escapes into real line breaks.
        assertTrue(embed.get("description").getAsString().startsWith("**Mentioned**: bob\n\n**Message**: @bob logged\n\n**Time**: "));
        assertEquals("Nitro Mentions", embed.getAsJsonObject("author").get("name").getAsString());
        assertEquals("Example Hotel", embed.getAsJsonObject("footer").get("text").getAsString());
        // The thumbnail URL carries the sender's look string, the same one the mention list shows
        // for alice.
        assertTrue(embed.getAsJsonObject("thumbnail").get("url").getAsString().contains("hd-600-1.hr-515-33.ch-635-70"));
    }

    /**
     * Whether a mention prints the text on System.err within the seconds.
     */
    static boolean mentionPrintsError(String text, int seconds) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Output is captured with autoflush so the polling loop sees each line as it is printed.
        System.setErr(new PrintStream(captured, true));
        try {
            console("login alice 1", "login bob 2");
            say("alice", "@bob unheard");
            // Checks ten times a second, so seconds = 10 allows 100 checks of 100 ms before giving
            // up.
            for (int i = 0; i < seconds * 10 && !captured.toString(StandardCharsets.UTF_8).contains(text); i++) {
                Thread.sleep(100);
            }
        } finally {
            // System.err is restored even when login or chat throws, so later tests print
            // normally.
            System.setErr(err);
        }
        return captured.toString(StandardCharsets.UTF_8).contains(text);
    }

    @Test
    void unresponsiveWebhookIsReportedAndSkipped() throws Exception {
        // Stopping the receiver makes connections to its port fail at once, with no delay.
        discord.stop(0);
        try {
            assertTrue(mentionPrintsError("Webhook URL is not responsive", 10));
        } finally {
            startDiscord();
        }
    }

    @Test
    void silentWebhookTimesOutAndIsReported() throws Exception {
        // While the latch is set, the receiver accepts GET requests but never answers them; the
        // 30-second window leaves room for a timeout before the error is printed.
        silence = new CountDownLatch(1);
        try {
            assertTrue(mentionPrintsError("Webhook URL is not responsive", 30));
        } finally {
            // Counting down releases any handler thread still waiting before the latch is dropped.
            silence.countDown();
            silence = null;
        }
    }

    @Test
    void executePostsTheEmbedAsJson() throws Exception {
        String url = Emulator.getConfig().getValue("nitro_mentions.discord_hook_url");
        DiscordWebhook webhook = new DiscordWebhook(url);
        DiscordWebhook.EmbedObject embed = new DiscordWebhook.EmbedObject();
        embed.setTitle("say \"hi\"");
        // In Java source this is one, a backslash, n and two; put() passes it into the JSON
        // unescaped, so the parsed description holds a line break.
        embed.setDescription("one\\ntwo");
        embed.setColor(new Color(2014898));
        embed.setAuthor("Nitro Mentions", "https://hotel.example", "https://hotel.example/a.gif");
        webhook.addEmbed(embed);
        webhook.setUsername("Logs");
        webhook.execute();

        JsonObject body = JsonParser.parseString(webhookBody("one\\ntwo")).getAsJsonObject();
        assertEquals("Logs", body.get("username").getAsString());
        // The avatar was never set, so its key is left out instead of being sent as null.
        assertFalse(body.has("avatar_url"));
        JsonObject sent = body.getAsJsonArray("embeds").get(0).getAsJsonObject();
        assertEquals("say \"hi\"", sent.get("title").getAsString());
        assertEquals("one\ntwo", sent.get("description").getAsString());
        assertEquals(2014898, sent.get("color").getAsInt());
        assertEquals("https://hotel.example/a.gif", sent.getAsJsonObject("author").get("icon_url").getAsString());
        assertFalse(sent.has("footer") || sent.has("thumbnail") || sent.has("url"));

        // Replaces the last path segment with /fail, where the receiver keeps the body but answers
        // 400, which execute() throws as an IOException.
        DiscordWebhook failing = new DiscordWebhook(url.replaceFirst("/[^/]*$", "/fail"));
        failing.addEmbed(embed);
        assertThrows(IOException.class, failing::execute);
    }
}
