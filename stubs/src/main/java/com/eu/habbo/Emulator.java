// Stand-in for the hotel emulator that loads this plug-in: the members the plug-in calls, a start
// that loads plugin jars from plugins/, and a console that takes the place of the game clients.
package com.eu.habbo;

import com.eu.habbo.habbohotel.commands.CommandHandler;
import com.eu.habbo.habbohotel.gameclients.GameClientManager;
import com.eu.habbo.habbohotel.permissions.PermissionsManager;
import com.eu.habbo.habbohotel.rooms.Room;
import com.eu.habbo.habbohotel.rooms.RoomChatMessage;
import com.eu.habbo.habbohotel.users.Habbo;
import com.eu.habbo.habbohotel.users.HabboManager;
import com.eu.habbo.messages.ClientMessage;
import com.eu.habbo.messages.PacketManager;
import com.eu.habbo.plugin.PluginManager;
import com.eu.habbo.plugin.events.emulator.EmulatorLoadedEvent;
import com.eu.habbo.plugin.events.users.UserDisconnectEvent;
import com.eu.habbo.plugin.events.users.UserTalkEvent;

import org.mariadb.jdbc.MariaDbDataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.sql.DataSource;

public final class Emulator {
    public static boolean isReady = false;

    private static final Settings config = new Settings();
    private static final Settings texts = new Settings();
    private static final Logging logging = new Logging();
    private static final Database database = new Database();
    private static final PluginManager pluginManager = new PluginManager();
    private static final GameEnvironment gameEnvironment = new GameEnvironment();
    private static final GameServer gameServer = new GameServer();
    // One Room object per id, so that rooms can be compared by reference.
    private static final Map<Integer, Room> rooms = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            console(line);
        }
        stop();
        System.exit(0);
    }

    /**
     * Reads config.ini, opens the database, loads permissions and the plug-ins (enabled while not
     * ready yet), then marks the emulator ready and fires EmulatorLoadedEvent.
     */
    public static void start() throws Exception {
        config.load(Path.of("config.ini"));
        database.open(config);
        gameEnvironment.getPermissionsManager().reload();
        pluginManager.loadPlugins(Path.of("plugins"));
        isReady = true;
        pluginManager.fireEvent(new EmulatorLoadedEvent());
    }

    public static void stop() throws Exception {
        pluginManager.disablePlugins();
    }

    /**
     * Runs one console line: "login NAME [ROOM_ID]", "say NAME TEXT", "packet NAME HEADER [VALUE ...]"
     * or "logout NAME".
     */
    public static void console(String line) {
        String[] words = line.trim().split(" ", 3);
        if (words.length < 2) {
            return;
        }
        try {
            HabboManager habboManager = gameEnvironment.getHabboManager();
            if (words[0].equals("login")) {
                Room room = words.length > 2 ? rooms.computeIfAbsent(Integer.parseInt(words[2].trim()), Room::new) : null;
                habboManager.login(words[1], room);
                return;
            }
            Habbo habbo = habboManager.getHabbo(words[1]);
            if (habbo == null) {
                System.out.println(words[1] + " is not logged in");
            } else if (words[0].equals("say")) {
                String text = words.length > 2 ? words[2] : "";
                if (text.startsWith(":") && CommandHandler.handleCommand(habbo.getClient(), text)) {
                    return;
                }
                UserTalkEvent event = new UserTalkEvent(habbo, new RoomChatMessage(text));
                pluginManager.fireEvent(event);
                if (!event.isCancelled()) {
                    System.out.println(habbo.getHabboInfo().getUsername() + " says: " + text);
                }
            } else if (words[0].equals("packet")) {
                String[] values = words[2].trim().split(" +");
                ClientMessage packet = new ClientMessage(Arrays.asList(values).subList(1, values.length));
                gameServer.getPacketManager().handlePacket(habbo.getClient(), Integer.parseInt(values[0]), packet);
            } else if (words[0].equals("logout")) {
                pluginManager.fireEvent(new UserDisconnectEvent(habbo));
                habboManager.getOnlineHabbos().remove(habbo.getHabboInfo().getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static Logging getLogging() {
        return logging;
    }

    public static Database getDatabase() {
        return database;
    }

    public static Settings getTexts() {
        return texts;
    }

    public static Settings getConfig() {
        return config;
    }

    public static GameEnvironment getGameEnvironment() {
        return gameEnvironment;
    }

    public static GameServer getGameServer() {
        return gameServer;
    }

    public static int getIntUnixTimestamp() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Texts or settings, in memory. config.ini's key=value lines are loaded first, and register
     * keeps a value that is already set.
     */
    public static class Settings {
        private final Map<String, String> values = new ConcurrentHashMap<>();

        void load(Path file) throws IOException {
            for (String line : Files.readAllLines(file)) {
                int equals = line.indexOf('=');
                if (!line.startsWith("#") && equals > 0) {
                    values.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
                }
            }
        }

        /**
         * Here the value is kept only in memory; the emulator's config and texts managers also
         * insert a key they lack into their database table.
         */
        public void register(String key, String value) {
            values.putIfAbsent(key, value);
        }

        public String getValue(String key) {
            return getValue(key, "");
        }

        public String getValue(String key, String defaultValue) {
            return values.getOrDefault(key, defaultValue);
        }

        public int getInt(String key) {
            return getInt(key, 0);
        }

        public int getInt(String key, int defaultValue) {
            String value = values.get(key);
            // A value that is not a number throws NumberFormatException here, whereas the
            // emulator's config logs the failure and returns the default.
            return value == null ? defaultValue : Integer.parseInt(value);
        }
    }

    public static class Logging {
        public void logStart(Object line) {
            System.out.println(line);
        }

        public void logSQLException(SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The MariaDB server that config.ini names; MariaDB's own DataSource opens a connection per call.
     */
    public static class Database {
        private final MariaDbDataSource dataSource = new MariaDbDataSource();

        void open(Settings config) throws SQLException {
            // The server on localhost takes no TLS.
            dataSource.setUrl("jdbc:mariadb://" + config.getValue("db.hostname") + ":" + config.getValue("db.port") + "/" + config.getValue("db.database") + "?sslMode=disable");
            dataSource.setUser(config.getValue("db.username"));
            dataSource.setPassword(config.getValue("db.password"));
        }

        public DataSource getDataSource() {
            return dataSource;
        }
    }

    public static class GameEnvironment {
        private final HabboManager habboManager = new HabboManager();
        private final PermissionsManager permissionsManager = new PermissionsManager();

        public HabboManager getHabboManager() {
            return habboManager;
        }

        public PermissionsManager getPermissionsManager() {
            return permissionsManager;
        }
    }

    public static class GameServer {
        private final PacketManager packetManager = new PacketManager();
        private final GameClientManager gameClientManager = new GameClientManager();

        public PacketManager getPacketManager() {
            return packetManager;
        }

        public GameClientManager getGameClientManager() {
            return gameClientManager;
        }
    }
}
