/*
 * Tests the plug-in's start in this JVM, whose start output is already captured, and in a separate
 * java process fed console lines. In this JVM it checks registered texts and settings, re-creation
 * of the database columns on EmulatorLoadedEvent, and that every command key and packet header
 * answers with exactly one message. In the child process it runs a mention end to end and expects
 * the plug-in stopped once input ends.
 */
package com.talneto;

import com.eu.habbo.Emulator;
import com.eu.habbo.plugin.events.emulator.EmulatorLoadedEvent;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest extends EmulatorTest {

    /**
     * Runs java on the test classpath, in stubs/, with the input; returns what it printed.
     */
    static String java(String mainClass, String input) throws Exception {
        // Starts the same java executable as this JVM when it can be found, with the same
        // classpath, and merges stderr into the output so that stack traces reach the assertion
        // message.
        Process process = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"), "-cp", System.getProperty("java.class.path"), mainClass)
                .redirectErrorStream(true).start();
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        // Closing stdin is what ends the child: Emulator.main reads lines until readLine returns
        // null, then stops the plug-ins and exits with 0.
        process.getOutputStream().close();
        // All output is read before waitFor, so the child cannot block on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    @Test
    void startRegistersTextsSettingsColumnsCommandAndHandlers() throws Exception {
        assertTrue(startOutput.contains("Started Mentions Plugin"));
        assertEquals("You cannot mention yourself", Emulator.getTexts().getValue("nitro_mentions.selftag"));
        assertEquals("Example Hotel", Emulator.getConfig().getValue("nitro_mentions.hook_hotelname"));

        // The columns are added again, and the permissions reloaded, when the emulator reports loaded.
        sql("ALTER TABLE permissions DROP COLUMN acc_mention_friends, DROP COLUMN cmd_blockmention");
        sql("ALTER TABLE users_settings DROP COLUMN mentions_enabled, DROP COLUMN hide_mentions_icon");
        // After this reload the cached ranks no longer hold the dropped permission columns, and
        // this happens before the event fires.
        Emulator.getGameEnvironment().getPermissionsManager().reload();
        Emulator.getPluginManager().fireEvent(new EmulatorLoadedEvent());
        assertEquals("4", value("SELECT COUNT(*) FROM information_schema.columns WHERE table_schema = DATABASE() AND column_name IN "
                + "('acc_mention_friends', 'cmd_blockmention', 'mentions_enabled', 'hide_mentions_icon')"));

        console("login bob 2");
        for (String key : new String[]{"disablementions", "blockmention", "blockmentions"}) {
            int before = habbo("bob").getClient().received.size();
            console("say bob :" + key);
            // The key is passed as the failure message, so a command that sends nothing, or more
            // than one line, is named.
            assertEquals(before + 1, habbo("bob").getClient().received.size(), key);
        }
        // The first number in each string is the header, and the rest are the values its handler
        // reads in order: for example, 4417 0 1 gives the values 0 and 1.
        for (String packet : new String[]{"4416 0", "6914 0", "4417 0 1", "4418 0", "4419 0 99999", "4420 0 99999", "4421 0 nobody", "4422 0 nobody", "4423 0 99999"}) {
            int before = habbo("bob").getClient().received.size();
            console("packet bob " + packet);
            assertEquals(before + 1, habbo("bob").getClient().received.size(), packet);
        }
    }

    @Test
    void consoleStartRunsTheReadmeExampleAndStopsAtEndOfInput() throws Exception {
        String output = java("com.eu.habbo.Emulator", "login alice 1\nlogin bob 2\nsay alice @bob hi\npacket bob 4416 0\n");

        assertTrue(output.contains("Started Mentions Plugin"), output);
        // Once when mentioned, once for the 4416 request.
        assertEquals(2, output.split("bob <- 4415 \\| 2 \\| 1 \\| \\d+ \\| 1 \\| alice \\| [^|]+ \\| @bob hi \\|", -1).length - 1, output);
        assertTrue(output.contains("Stopped Mentions Plugin"), output);
    }

    @Test
    void pluginClassRunAloneSaysSo() throws Exception {
        assertTrue(java("com.talneto.Mentions", "").contains("Don't run this seperately"));
    }
}
