package com.talneto;

import com.eu.habbo.Emulator;
import com.eu.habbo.habbohotel.users.Habbo;
import com.eu.habbo.plugin.events.users.UserTalkEvent;
import com.eu.habbo.habbohotel.rooms.RoomChatMessage;
import com.sun.net.httpserver.HttpServer;

import gnu.trove.list.array.TIntArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in emulator of stubs/ once, as its console start does (the plug-in found by
 * its plugin.json), with a Discord receiver on the configured port, and clears the example users'
 * rows around each test.
 */
abstract class EmulatorTest {
    static final int ALICE = 1, BOB = 2, CAROL = 3;
    static final BlockingQueue<String> webhookBodies = new LinkedBlockingQueue<>();
    // While set, a GET waits for it: the receiver accepts the connection and does not answer.
    static volatile CountDownLatch silence;
    static String startOutput;
    static HttpServer discord;

    @BeforeAll
    static void start() throws Exception {
        if (startOutput != null) {
            return;
        }
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            Emulator.start();
        } finally {
            System.setOut(out);
        }
        startOutput = captured.toString(StandardCharsets.UTF_8);
        startDiscord();
    }

    /**
     * Listens on the port of nitro_mentions.discord_hook_url: a GET answers 200 (after silence, when
     * set), a POST's body is kept, and a POST to /fail answers 400.
     */
    static void startDiscord() throws Exception {
        URI hook = URI.create(Emulator.getConfig().getValue("nitro_mentions.discord_hook_url"));
        discord = HttpServer.create(new InetSocketAddress("127.0.0.1", hook.getPort()), 0);
        discord.createContext("/", exchange -> {
            int status = 200;
            CountDownLatch wait = silence;
            if (wait != null && exchange.getRequestMethod().equals("GET")) {
                try {
                    wait.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (exchange.getRequestMethod().equals("POST")) {
                webhookBodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                status = exchange.getRequestURI().getPath().equals("/fail") ? 400 : 204;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        discord.start();
    }

    @BeforeEach
    @AfterEach
    void clear() throws Exception {
        for (Habbo habbo : Emulator.getGameEnvironment().getHabboManager().getOnlineHabbos().values()) {
            Emulator.console("logout " + habbo.getHabboInfo().getUsername());
        }
        sql("DELETE FROM users_mentions WHERE user1_id IN (1, 2, 3) OR user2_id IN (1, 2, 3)");
        sql("DELETE FROM mention_logs WHERE sender_id IN (1, 2, 3) OR target_id IN (1, 2, 3)");
        sql("DELETE FROM users_mentions_blocks WHERE user_id IN (1, 2, 3)");
        sql("DELETE FROM users_ignored WHERE user_id IN (1, 2, 3)");
        sql("INSERT IGNORE INTO users_settings (user_id) VALUES (1), (2), (3)");
        sql("UPDATE users_settings SET mentions_enabled = '1' WHERE user_id IN (1, 2, 3)");
        sql("UPDATE permissions SET acc_mention_friends = '0'");
        Emulator.getGameEnvironment().getPermissionsManager().reload();
    }

    /**
     * Waits for a webhook body holding the text.
     */
    static String webhookBody(String text) throws InterruptedException {
        for (String body = webhookBodies.poll(10, TimeUnit.SECONDS); body != null; body = webhookBodies.poll(10, TimeUnit.SECONDS)) {
            if (body.contains(text)) {
                return body;
            }
        }
        return null;
    }

    static boolean cachedBlock(String name, int targetId) {
        return ((TIntArrayList) habbo(name).getHabboStats().cache.get(Mentions.BLOCKED_MENTIONS_KEY)).contains(targetId);
    }

    static void console(String... lines) {
        for (String line : lines) {
            Emulator.console(line);
        }
    }

    static Habbo habbo(String name) {
        return Emulator.getGameEnvironment().getHabboManager().getHabbo(name);
    }

    /**
     * Chat as the emulator fires it; the returned event tells whether the chat was cancelled.
     */
    static UserTalkEvent say(String name, String text) {
        UserTalkEvent event = new UserTalkEvent(habbo(name), new RoomChatMessage(text));
        Emulator.getPluginManager().fireEvent(event);
        return event;
    }

    /**
     * The last message or whisper the user's client was sent that starts with the prefix, or null.
     */
    static String last(String name, String prefix) {
        List<String> received = habbo(name).getClient().received;
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).startsWith(prefix)) {
                return received.get(i);
            }
        }
        return null;
    }

    static PreparedStatement prepare(Connection connection, String sql, Object... values) throws Exception {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }

    static void sql(String sql, Object... values) throws Exception {
        try (Connection connection = Emulator.getDatabase().getDataSource().getConnection();
             PreparedStatement statement = prepare(connection, sql, values)) {
            statement.execute();
        }
    }

    /**
     * The first column of the query's first row, or null.
     */
    static String value(String sql, Object... values) throws Exception {
        try (Connection connection = Emulator.getDatabase().getDataSource().getConnection();
             PreparedStatement statement = prepare(connection, sql, values)) {
            try (ResultSet set = statement.executeQuery()) {
                return set.next() ? set.getString(1) : null;
            }
        }
    }
}
