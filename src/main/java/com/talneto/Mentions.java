/*
 * Adds chat mentions to the emulator as a plugin. On start it registers texts, config defaults,
 * database columns, a block command and packet handlers. It then watches chat, login and
 * disconnect events. A line starting with @friends notifies every online friend with mentions on,
 * for senders holding acc_mention_friends. Otherwise the first word beginning with @ names one
 * user, online or offline, who is checked for disabled mentions, per-sender blocks and ignores
 * before being notified and optionally logged to a Discord webhook. Each user's mentions flag and
 * block list live in the HabboStats cache from login, which loads them, to disconnect, which
 * writes them back.
 */
package com.talneto;

import com.eu.habbo.Emulator;
import com.eu.habbo.habbohotel.commands.CommandHandler;
import com.eu.habbo.habbohotel.messenger.MessengerBuddy;
import com.eu.habbo.habbohotel.rooms.RoomChatMessageBubbles;
import com.eu.habbo.habbohotel.users.Habbo;
import com.eu.habbo.habbohotel.users.HabboInfo;
import com.eu.habbo.habbohotel.users.HabboManager;
import com.eu.habbo.messages.outgoing.generic.alerts.BubbleAlertComposer;
import com.eu.habbo.plugin.EventHandler;
import com.eu.habbo.plugin.EventListener;
import com.eu.habbo.plugin.HabboPlugin;
import com.eu.habbo.plugin.events.emulator.EmulatorLoadedEvent;
import com.eu.habbo.plugin.events.users.UserDisconnectEvent;
import com.eu.habbo.plugin.events.users.UserLoginEvent;
import com.eu.habbo.plugin.events.users.UserTalkEvent;
import com.talneto.commands.BlockMentionsCommand;
import com.talneto.discord.DiscordWebhook;
import com.talneto.discord.DiscordWebhookCache;
import com.talneto.packets.incoming.BlockMentionByUsernameEvent;
import com.talneto.packets.incoming.BlockMentionUserEvent;
import com.talneto.packets.incoming.CustomIncoming;
import com.talneto.packets.incoming.DeleteAllMentionsEvent;
import com.talneto.packets.incoming.DeleteMentionUserEvent;
import com.talneto.packets.incoming.FollowUserMentionEvent;
import com.talneto.packets.incoming.MentionSendEvent;
import com.talneto.packets.incoming.RequestUserMentionsEvent;
import com.talneto.packets.incoming.SetSeenMentionEvent;
import com.talneto.packets.incoming.UnBlockMentionByUsernameEvent;
import com.talneto.packets.incoming.UnBlockMentionUserEvent;
import com.talneto.utils.DateTimeFormatter;

import gnu.trove.list.array.TIntArrayList;
import gnu.trove.map.hash.THashMap;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Mentions extends HabboPlugin implements EventListener

{
    /**
     * Cache key for each online user's TIntArrayList of sender ids they have blocked from
     * mentioning them. It is loaded at login, consulted in chat and written back to
     * users_mentions_blocks at disconnect.
     */
    public static String BLOCKED_MENTIONS_KEY = "user.mentions.keys";

    /**
     * Set by onEnable and read by the static onEmulatorLoaded handler, which has no other way to
     * reach checkDatabase. It stays null until the plugin is enabled.
     */
    public static Mentions INSTANCE = null;

    /**
     * Cache key for a user's Boolean mentions-enabled flag. When the key is absent, every chat
     * check treats mentions as enabled, and disconnect writes nothing back.
     */
    public static String MENTIONS_KEY = "mentions.key";

    /**
     * Cache key holding the int Unix time, in seconds, of the sender's last mention that reached
     * at least one user. It drives the cooldown at the top of onUserTalkEvent.
     */
    public static String TAG_KEY = "tagging";

    /**
     * ANSI escape sequences that color the start and stop log lines. The reset code ends the
     * coloring so later console output is unaffected.
     */
    String colorReset = "\u001b[0m";

    String colorRed = "\u001b[31m";

    String colorWhite = "\u001B[37m";

    String colorBlue = "\u001B[34m";

    /**
     * Registers this object for its event handlers, then runs the database, text and handler setup
     * at once if the emulator is already ready; otherwise that setup waits for onEmulatorLoaded.
     * INSTANCE is assigned first because the static load handler depends on it.
     */
    public void onEnable() throws Exception

    {
        INSTANCE = this;

        Emulator.getPluginManager().registerEvents(this, this);

        if (Emulator.isReady) {
            checkDatabase();
        }

        Emulator.getLogging().logStart(this.colorRed + "[Mentions] " + this.colorWhite +
                " - " + this.colorRed + " Started Mentions Plugin " + this.colorWhite + " - By " + this.colorBlue +

                "Quill" +
                               this.colorWhite +
                " & " + this.colorBlue +
                "Marlow" +
                this.colorReset);

    }

    /**
     * Only logs a stop line; it does not unregister anything itself.
     */
    public void onDisable() {
        Emulator.getLogging().logStart(this.colorRed + "[Mentions] " + this.colorWhite +
                " - " + this.colorRed + " Stopped Mentions Plugin " + this.colorWhite + " - By " + this.colorBlue +

                "Quill" +
                               this.colorWhite +
                " & " + this.colorBlue +
                "Marlow" +
                this.colorReset);

    }

    /**
     * Runs once the emulator reports it has loaded, covering the case where onEnable ran before
     * Emulator.isReady was true. Being static, it reaches the plugin only through INSTANCE.
     */
    @EventHandler
    public static void onEmulatorLoaded(EmulatorLoadedEvent event) throws Exception {
        INSTANCE.checkDatabase();
    }


    /**
     * Answers false for every user and permission. The chat code checks permissions through
     * Habbo.hasPermission, not through this method.
     */
    public boolean hasPermission(Habbo habbo, String permission) {
        return false;
    }


    /**
     * Repeatable setup: schema changes that already exist fail and are ignored, and text and
     * config entries are registered with defaults. Order matters at the end: permission columns
     * are added before the permissions manager reloads, and the command is built from the already
     * registered alias text.
     */
    private void checkDatabase() throws Exception {
        boolean reloadPermissions = false;
        // Widens the emulator_texts value column to 4096 characters. Any SQLException is swallowed
        // and setup carries on.
        try (Connection connection = Emulator.getDatabase().getDataSource().getConnection(); Statement statement = connection.createStatement()) {
            statement.execute("ALTER TABLE  `emulator_texts` CHANGE  `value`  `value` VARCHAR( 4096 ) CHARACTER SET latin1 COLLATE latin1_swedish_ci NOT NULL");
        } catch (SQLException e) {
        }


        Emulator.getTexts().register("commands.description.cmd_blockmentions", ":blockmentions or :blockmention [username]");
        Emulator.getTexts().register("commands.cmd_blockmentions.keys", "disablementions;blockmention;blockmentions");
        Emulator.getTexts().register("nitro_mentions.cmd_blockmentions.off.success", "Succesfully disabled mentions");
        Emulator.getTexts().register("nitro_mentions.cmd_blockmentions.on.success", "Succesfully enabled mentions");
        Emulator.getTexts().register("nitro_mentions.cmd_blockmentions.blocked.success", "Blocked mentions from %username%");
        Emulator.getTexts().register("nitro_mentions.cmd_blockmentions.unblocked.success", "Unblocked mentions from %username%");
        Emulator.getTexts().register("nitro_mentions.cmd_blockmentions.invalid", "Invalid command usage. Use :disablementions or :disablementions <username>");
        Emulator.getTexts().register("nitro_mentions.cmd_blockmentions.not_found", "%username% is not online or doesn't exist");

        // The %seconds% and %username% placeholders are filled by String.replace in the chat
        // handler. The tagging message uses %s for the sender's name and %b for the escaped chat
        // line.
        Emulator.getTexts().register("nitro_mentions.time", "You have to wait %seconds% seconds before you can tag again");
        Emulator.getTexts().register("nitro_mentions.selftag", "You cannot mention yourself");
        Emulator.getTexts().register("nitro_mentions.notexist", "%username% does not exist");
        Emulator.getTexts().register("nitro_mentions.blocked", "%username% has blocked all mentions");
        Emulator.getTexts().register("nitro_mentions.blocked_user", "%username% has blocked mentions from you.");
        Emulator.getTexts().register("nitro_mentions.ignored_user", "%username% has you on ignore.");
        Emulator.getTexts().register("nitro_mentions.mentioned", "You mentioned %username%");
        Emulator.getTexts().register("nitro_mentions.tagging.message", "<font color='red'><b>%s</b></font>\n<br>\n%b");
        // The cooldown is read with Integer.parseInt on each chat line during a cooldown, so a
        // non-numeric value throws there. The %figure% token in the image URLs is replaced with
        // the sender's look string.
        Emulator.getConfig().register("nitro_mentions.tagging.cooldown.seconds", "15");
        Emulator.getConfig().register("nitro_mentions.tagging.image", "https://avatar.hotel.example/figure/%figure%&direction=4&head_direction=3&gesture=spk&img_format=.gif");
        Emulator.getConfig().register("nitro_mentions.cmd_blockmentions.keys", "disablementions;blockmention;blockmentions");
        Emulator.getConfig().register("nitro_mentions.hook_hotelurl", "https://hotel.example");
        Emulator.getConfig().register("nitro_mentions.hook_iconurl", "https://i.imgur.com/bbRgPJT.png");
        Emulator.getConfig().register("nitro_mentions.hook_hotelname", "Example Hotel");
        Emulator.getConfig().register("nitro_mentions.hook_avatarurl", "https://avatar.hotel.example/figure/%figure%&direction=4&head_direction=3&gesture=spk&img_format=.gif");
        Emulator.getConfig().register("nitro_mentions.hook_authoricon", "https://i.imgur.com/Yxnlqv0.gif");
        // The webhook block runs only when discord.enabled reads as 1 and discord_hook_url is not
        // the empty string.
        Emulator.getConfig().register("nitro_mentions.discord_hook_url", "https://discord.com/api/webhooks/WEBHOOK_ID/WEBHOOK_TOKEN");
        Emulator.getConfig().register("nitro_mentions.discord.enabled", "1");
        Emulator.getConfig().register("nitro_mentions.discord.webhook.delay", "15");
        Emulator.getConfig().register("nitro_mentions.discord.webhook.username", "Nitro Mentions Logs");
        Emulator.getConfig().register("nitro_mentions.discord.webhook.avatarimage", "https://avatar.hotel.example/figure/%figure%&direction=4&head_direction=3&gesture=spk&img_format=.gif");


        // Each call feeds the previous result back in, so reloadPermissions turns true once any
        // column is newly added and then stays true. Example: if the first column already exists,
        // that call returns false. If the second column is new, that call returns true, and the
        // manager reloads.
        reloadPermissions = registerPermission("acc_mention_friends", "'0', '1'", "0", reloadPermissions);

        reloadPermissions = registerPermission("cmd_blockmention", "'0', '1'", "1", reloadPermissions);

        // Adds the per-user columns that login and offline checks read. Mentions default to on,
        // and the icon setting defaults to off.
        registerUserSetting("mentions_enabled", "'0', '1'", "1");
        registerUserSetting("hide_mentions_icon", "'0', '1'", "0");

        if (reloadPermissions)
            Emulator.getGameEnvironment().getPermissionsManager().reload();

        // Aliases come from the texts entry split on semicolons. The default text yields three
        // keys: disablementions, blockmention and blockmentions.
        CommandHandler.addCommand(new BlockMentionsCommand("cmd_blockmention", Emulator.getTexts().getValue("commands.cmd_blockmentions.keys").split(";")));


        // Binds each custom incoming header id to its handler class, which runs when the client
        // sends the matching packet.
        Emulator.getGameServer().getPacketManager().registerHandler(CustomIncoming.RequestUserMentionsEvent, RequestUserMentionsEvent.class);
        Emulator.getGameServer().getPacketManager().registerHandler(CustomIncoming.SetSeenMentionEvent, SetSeenMentionEvent.class);
        Emulator.getGameServer().getPacketManager().registerHandler(CustomIncoming.DeleteMentionUserEvent, DeleteMentionUserEvent.class);
        Emulator.getGameServer().getPacketManager().registerHandler(CustomIncoming.DeleteAllMentionsEvent, DeleteAllMentionsEvent.class);
        Emulator.getGameServer().getPacketManager().registerHandler(CustomIncoming.BlockMentionUserEvent, BlockMentionUserEvent.class);
        Emulator.getGameServer().getPacketManager().registerHandler(CustomIncoming.UnBlockMentionUserEvent, UnBlockMentionUserEvent.class);
        Emulator.getGameServer().getPacketManager().registerHandler(CustomIncoming.BlockMentionByUsernameEvent, BlockMentionByUsernameEvent.class);
        Emulator.getGameServer().getPacketManager().registerHandler(CustomIncoming.UnBlockMentionByUsernameEvent, UnBlockMentionByUsernameEvent.class);
        Emulator.getGameServer().getPacketManager().registerHandler(CustomIncoming.FollowUserMentionEvent, FollowUserMentionEvent.class);

    }


    /**
     * Adds an ENUM column to permissions and returns true on success. On any SQLException, such as
     * the column already existing, it returns defaultReturn unchanged, so a true from an earlier
     * call is kept. Names and options are concatenated into the DDL because JDBC parameters cannot
     * stand in for column names.
     */
    private boolean registerPermission(String name, String options, String defaultValue, boolean defaultReturn) {
        try (Connection connection = Emulator.getDatabase().getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement("ALTER TABLE  `permissions` ADD  `" + name + "` ENUM(  " + options + " ) NOT NULL DEFAULT  '" + defaultValue + "'")) {
            statement.execute();

            return true;
        } catch (SQLException e) {
            return defaultReturn;
        }
    }

    /**
     * Same column-adding step for users_settings. Failures are ignored and nothing is reported to
     * the caller.
     */
    private void registerUserSetting(String name, String options, String defaultValue) {
        try (Connection connection = Emulator.getDatabase().getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement("ALTER TABLE  `users_settings` ADD  `" + name + "` ENUM(  " + options + " ) NOT NULL DEFAULT  '" + defaultValue + "'")) {
            statement.execute();
        } catch (SQLException e) {
        }
    }

    private String formatMessage(String message) {
        // Replace '@' followed by word characters with underlined text
        return escapeHtml(message).replaceAll("(@\\w+)", "<u>$1</u>");
    }

    /**
     * Replaces the five HTML-significant characters with entities and copies every other character
     * unchanged. An empty string yields an empty string.
     */
    private static String escapeHtml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }


    @EventHandler
    public void onUserTalkEvent(UserTalkEvent e) throws Exception {
        if (e.habbo != null) {
            // Mentions need a room because its id goes into the alert link, so a sender outside
            // any room is ignored entirely.
            if (e.habbo.getHabboInfo().getCurrentRoom() == null) {
                return;
            }

                 // Cooldown example with the default 15 seconds: last tag at 1000 and now 1010
                 // gives a difference of 10, which is <= 15. A mention is then refused with 15 -
                 // 10 = 5 seconds left, and at exactly 15 it is still refused with 0 left. The
                 // return runs either way, so no mention is processed while cooling down. A line
                 // without a valid mention passes as plain chat.
                 if (e.habbo.getHabboStats().cache.containsKey(TAG_KEY)) {
                int lastTagged = (int) e.habbo.getHabboStats().cache.get(TAG_KEY);

                if (Emulator.getIntUnixTimestamp() - lastTagged <= Integer.parseInt(Emulator.getConfig().getValue("nitro_mentions.tagging.cooldown.seconds"))) {
                    if (messageContainsFriendOrValidMention(e.chatMessage.getMessage(), e.habbo)) {

                        int timeLeft = Integer.parseInt(Emulator.getConfig().getValue("nitro_mentions.tagging.cooldown.seconds")) - (Emulator.getIntUnixTimestamp() - lastTagged);
                        e.habbo.whisper(Emulator.getTexts().getValue("nitro_mentions.time").replace("%seconds%", timeLeft + ""), RoomChatMessageBubbles.ALERT);
                        e.setCancelled(true);
                    }
                    return;
                }

            }

            // Splitting on single spaces keeps trailing punctuation on words, so '@bob,' looks up
            // the name 'bob,'.
            String message = e.chatMessage.getMessage();
            String[] words = message.split(" ");
            // Maps tagged user ids to names. Only its size is used, to decide whether to start the
            // cooldown, and duplicate ids collapse.
            THashMap<Integer, String> allTagged = new THashMap<>();

            // Alert keys shared by every recipient: BUBBLE display, the sender's avatar image, the
            // rendered message, and a navigator link to the sender's current room.
            THashMap<String, String> keys = new THashMap<>();
            keys.put("display", "BUBBLE");
            keys.put("image", Emulator.getConfig().getValue("nitro_mentions.tagging.image").replace("%figure%", e.habbo.getHabboInfo().getLook()));
            keys.put("message", Emulator.getTexts().getValue("nitro_mentions.tagging.message").replace("%s", e.habbo.getHabboInfo().getUsername()).replace("%b", formatMessage(e.chatMessage.getMessage())));
            keys.put("linkUrl", "event:navigator/goto/" + e.habbo.getHabboInfo().getCurrentRoom().getId());
            // This path needs the acc_mention_friends permission; without it, '@friends' falls to
            // the else branch and is looked up as a username. A line ending with '@' also skips
            // this path.
            if (message.startsWith("@friends") && !message.endsWith("@") && e.habbo.hasPermission("acc_mention_friends")) {
                List<String> buddies = new ArrayList<>();
                // Friend names are collected first so online users can be matched by username.
                // Each lookup is linear in the friend count.
                for (MessengerBuddy buddy : e.habbo.getMessenger().getFriends().values()) {
                    buddies.add(buddy.getUsername());
                }
                for (Habbo habbo : Emulator.getGameEnvironment().getHabboManager().getOnlineHabbos().values()) {
                    // Skips the sender by identity and anyone not on the friend list. Only the
                    // mentions flag is consulted here, with an absent key counting as enabled. The
                    // per-sender block and ignore lists are not read on this path.
                    if (habbo != e.habbo && buddies.contains(habbo.getHabboInfo().getUsername())) {
                        if (!habbo.getHabboStats().cache.containsKey(MENTIONS_KEY) || (boolean) habbo.getHabboStats().cache.get(MENTIONS_KEY)) {
                            allTagged.put(habbo.getHabboInfo().getId(), habbo.getHabboInfo().getUsername());

                            // Each friend gets the bubble before MentionSendEvent.handle runs for
                            // that friend.
                            habbo.getClient().sendResponse(new BubbleAlertComposer("furni_placement_error", keys));

                            MentionSendEvent msg = new MentionSendEvent();
                            msg.setHabbo(e.habbo);
                            msg.setTargetId(habbo.getHabboInfo().getId());
                            msg.setTarget(habbo);
                            msg.setMessage(e.chatMessage.getMessage());
                            msg.handle();



                        }
                    }
                }
                // The confirmation whisper is sent even when no friend was online or reachable. In
                // that case allTagged stays empty and no cooldown starts.
                e.habbo.whisper(Emulator.getTexts().getValue("nitro_mentions.mentioned").replace("%username%", "@friends"), RoomChatMessageBubbles.ALERT);

                // Queues one log entry for the whole friends mention, not one per friend. The data
                // is added to the cache before a delayed send is scheduled for the same URL and
                // avatar.
                if (Emulator.getConfig().getInt("nitro_mentions.discord.enabled") == 1) {
                    if (!Emulator.getConfig().getValue("nitro_mentions.discord_hook_url").equals("")) {

                        String webhookUrl = Emulator.getConfig().getValue("nitro_mentions.discord_hook_url");

                        DiscordWebhookCache webhookCache = DiscordWebhookCache.getInstance();

                        String username = e.habbo.getHabboInfo().getUsername();
                        String Look = e.habbo.getHabboInfo().getLook();
                        String mentionedMessage = e.chatMessage.getMessage();
                        String formattedTime = DateTimeFormatter.formatDateTime(Emulator.getIntUnixTimestamp());

                        DiscordWebhook.EmbedObject embed = new DiscordWebhook.EmbedObject();
                        embed.setTitle(username);
                        // The \\n pairs in the Java source put a backslash and the letter n into
                        // the text, not a newline character.
                        embed.setDescription("Mentioned: **All Online " + "friends**\\n\\n" + "Message: **" + mentionedMessage + "**\\n\\n" + "Time: **" + formattedTime + "**");
                        embed.setUrl(Emulator.getConfig().getValue("nitro_mentions.hook_hotelurl"));
                        embed.setColor(new Color(2014898));
                        embed.setAuthor("Nitro Mentions", Emulator.getConfig().getValue("nitro_mentions.hook_hotelurl"), Emulator.getConfig().getValue("nitro_mentions.hook_authoricon","https://i.imgur.com/Yxnlqv0.gif"));
                        embed.setFooter(Emulator.getConfig().getValue("nitro_mentions.hook_hotelname"), Emulator.getConfig().getValue("nitro_mentions.hook_iconurl"));
                        embed.setThumbnail(Emulator.getConfig().getValue("nitro_mentions.hook_avatarurl").replace("%figure%", Look));

                        webhookCache.addWebhookData(webhookUrl, embed,Emulator.getConfig().getValue("nitro_mentions.hook_avatarurl").replace("%figure%", Look));

                        webhookCache.scheduleSendAfterDelay(webhookUrl,Emulator.getConfig().getValue("nitro_mentions.hook_avatarurl").replace("%figure%", Look));
                    }

                }
            } else {
                // Scans words until the first one that starts with '@' and does not end with it,
                // so a lone '@' is skipped. Every branch below either returns or breaks, so at
                // most one mention is handled per line.
                for (String word : words) {
                    if (word.startsWith("@") && !word.endsWith("@")) {

                        int userId = 0;

                        // Splitting '@bob' on '@' gives an empty first element and 'bob', so
                        // name[1] is the mentioned name; for '@a@b' it is 'a'.
                        String[] name = word.split("@");

                        if (name.length > 1) {

                            // Looks for an online user first and falls back to the stored account.
                            // userId stays 0 when neither exists.
                            Habbo habbo = Emulator.getGameEnvironment().getHabboManager().getHabbo(name[1]);
                            HabboInfo habboInfo = null;

                            if (habbo == null) {
                                habboInfo = HabboManager.getOfflineHabboInfo(name[1]);

                                if (habboInfo != null) {
                                    userId = habboInfo.getId();
                                }
                            } else {
                                userId = habbo.getHabboInfo().getId();
                            }

                            // An unknown name cancels the whole chat line, not just the mention.
                            if (userId == 0) {
                                e.habbo.whisper(Emulator.getTexts().getValue("nitro_mentions.notexist").replace("%username%", name[1]), RoomChatMessageBubbles.ALERT);
                                e.setCancelled(true);
                                return;
                            }


                            boolean blockedMentions = false;
                            boolean blockedUserMentions = false;
                            boolean ignoredUser = false;
                            // Offline targets are checked against the database on each mention.
                            // The stored flag defaults to on when there is no row, and their block
                            // and ignore lists are each tested for the sender's id. Online targets
                            // use the cached flag and list, and a missing cached list counts as no
                            // blocks.
                            if (habbo == null) {
                                blockedMentions = !getMentionsEnabled(userId);
                                blockedUserMentions = getUsersMentionsBlocks(userId).contains(e.habbo.getHabboInfo().getId());
                                ignoredUser = getUsersIgnored(userId).contains(e.habbo.getHabboInfo().getId());
                            } else {
                                TIntArrayList blockedMentionsList = (TIntArrayList) habbo.getHabboStats().cache.get(BLOCKED_MENTIONS_KEY);
                                // A missing mentions flag counts as enabled, as on the friends path.
                                blockedMentions = habbo.getHabboStats().cache.containsKey(MENTIONS_KEY) && !(boolean) habbo.getHabboStats().cache.get(MENTIONS_KEY);
                                blockedUserMentions = (blockedMentionsList != null && blockedMentionsList.contains(e.habbo.getHabboInfo().getId()));
                                ignoredUser = habbo.getHabboStats().userIgnored(e.habbo.getHabboInfo().getId());
                            }

                            // No return follows this refusal, so the block and ignore checks still
                            // run and may whisper another notice. The !blockedMentions guard below
                            // then skips delivery, and the loop ends at the final break.
                            if (blockedMentions) {
                                e.habbo.whisper(Emulator.getTexts().getValue("nitro_mentions.blocked").replace("%username%", name[1]), RoomChatMessageBubbles.ALERT);
                                e.setCancelled(true);
                            }

                            // Block and ignore refusals return at once, so the cooldown is not
                            // started.
                            if (blockedUserMentions) {
                                e.habbo.whisper(Emulator.getTexts().getValue("nitro_mentions.blocked_user").replace("%username%", name[1]), RoomChatMessageBubbles.ALERT);
                                e.setCancelled(true);
                                return;
                            }

                            if (ignoredUser) {
                                e.habbo.whisper(Emulator.getTexts().getValue("nitro_mentions.ignored_user").replace("%username%", name[1]), RoomChatMessageBubbles.ALERT);
                                e.setCancelled(true);
                                return;
                            }

                            if (!blockedMentions) {
                                if (habbo != null) {
                                    // A sender who mentions themselves while online falls through
                                    // to the selftag whisper, which cancels the line.
                                    if (e.habbo.getHabboInfo().getId() != habbo.getHabboInfo().getId()) {
                                        // Online delivery records the target, sends the bubble and
                                        // hands the mention to MentionSendEvent with the live
                                        // target. It then confirms to the sender and optionally
                                        // logs to the webhook.
                                        allTagged.put(habbo.getHabboInfo().getId(), habbo.getHabboInfo().getUsername());

                                        habbo.getClient().sendResponse(new BubbleAlertComposer("furni_placement_error", keys));

                                        MentionSendEvent msg = new MentionSendEvent();
                                        msg.setHabbo(e.habbo);
                                        msg.setTargetId(habbo.getHabboInfo().getId());
                                        msg.setTarget(habbo);
                                        msg.setMessage(e.chatMessage.getMessage());
                                        msg.handle();

                                        e.habbo.whisper(Emulator.getTexts().getValue("nitro_mentions.mentioned").replace("%username%", name[1]), RoomChatMessageBubbles.ALERT);

                                        if (Emulator.getConfig().getInt("nitro_mentions.discord.enabled") == 1) {
                                            if (!Emulator.getConfig().getValue("nitro_mentions.discord_hook_url").equals("")) {
                                                String webhookUrl = Emulator.getConfig().getValue("nitro_mentions.discord_hook_url");

                                                DiscordWebhookCache webhookCache = DiscordWebhookCache.getInstance();


                                                String username = e.habbo.getHabboInfo().getUsername();
                                                String mentionedUsername = habbo.getHabboInfo().getUsername();
                                                String Look = e.habbo.getHabboInfo().getLook();
                                                String mentionedMessage = e.chatMessage.getMessage();
                                                String formattedTime = DateTimeFormatter.formatDateTime(Emulator.getIntUnixTimestamp());


                                                DiscordWebhook.EmbedObject embed = new DiscordWebhook.EmbedObject();
                                                embed.setTitle(username);
                                                embed.setDescription("**Mentioned**: " + mentionedUsername + "\\n\\n" +
                                                        "**Message**: " + mentionedMessage + "\\n\\n" +
                                                        "**Time**: " + formattedTime);
                                                embed.setUrl(Emulator.getConfig().getValue("nitro_mentions.hook_hotelurl"));
                                                embed.setColor(new Color(2014898));
                                                embed.setAuthor("Nitro Mentions", Emulator.getConfig().getValue("nitro_mentions.hook_hotelurl"), Emulator.getConfig().getValue("nitro_mentions.hook_authoricon","https://i.imgur.com/Yxnlqv0.gif"));
                                                embed.setFooter(Emulator.getConfig().getValue("nitro_mentions.hook_hotelname"), Emulator.getConfig().getValue("nitro_mentions.hook_iconurl"));
                                                embed.setThumbnail(Emulator.getConfig().getValue("nitro_mentions.hook_avatarurl").replace("%figure%", Look));

                                                webhookCache.addWebhookData(webhookUrl, embed, Emulator.getConfig().getValue("nitro_mentions.hook_avatarurl").replace("%figure%", Look));

                                                webhookCache.scheduleSendAfterDelay(webhookUrl, Emulator.getConfig().getValue("nitro_mentions.hook_avatarurl").replace("%figure%", Look));
                                            }
                                        }
                                        // Stops after this first successful mention, so later
                                        // @words in the same line are ignored.
                                        break;
                                    }
                                    e.habbo.whisper(Emulator.getTexts().getValue("nitro_mentions.selftag"), RoomChatMessageBubbles.ALERT);
                                    e.setCancelled(true);
                                    return;
                                }
                                // Offline delivery re-reads the stored account. No bubble is sent,
                                // and MentionSendEvent receives only the target id, with no live
                                // target set.
                                habboInfo = HabboManager.getOfflineHabboInfo(name[1]);
                                if (habboInfo != null) {


                                    if (e.habbo.getHabboInfo().getId() != habboInfo.getId()) {
                                        allTagged.put(habboInfo.getId(), habboInfo.getUsername());

                                        MentionSendEvent msg = new MentionSendEvent();
                                        msg.setHabbo(e.habbo);
                                        msg.setTargetId(habboInfo.getId());
                                        msg.setMessage(e.chatMessage.getMessage());
                                        msg.handle();


                                        e.habbo.whisper(Emulator.getTexts().getValue("nitro_mentions.mentioned").replace("%username%", name[1]), RoomChatMessageBubbles.ALERT);

                                        if (Emulator.getConfig().getInt("nitro_mentions.discord.enabled") == 1) {
                                            if (!Emulator.getConfig().getValue("nitro_mentions.discord_hook_url").equals("")) {
                                                String webhookUrl = Emulator.getConfig().getValue("nitro_mentions.discord_hook_url");

                                                DiscordWebhookCache webhookCache = DiscordWebhookCache.getInstance();

                                                String username = e.habbo.getHabboInfo().getUsername();
                                                String mentionedUsername = habboInfo.getUsername();
                                                String Look = e.habbo.getHabboInfo().getLook();
                                                String mentionedMessage = e.chatMessage.getMessage();
                                                String formattedTime = DateTimeFormatter.formatDateTime(Emulator.getIntUnixTimestamp());


                                                DiscordWebhook.EmbedObject embed = new DiscordWebhook.EmbedObject();
                                                // The title prefix sets offline mentions apart from
                                                // online ones in the webhook log.
                                                embed.setTitle("Offline Mention - " + username);
                                                embed.setDescription("**Mentioned**: " + mentionedUsername + "\\n\\n" +
                                                        "**Message**: " + mentionedMessage + "\\n\\n" +
                                                        "**Time**: " + formattedTime);
                                                embed.setUrl(Emulator.getConfig().getValue("nitro_mentions.hook_hotelurl"));
                                                embed.setColor(new Color(2014898));
                                                embed.setAuthor("Nitro Mentions", Emulator.getConfig().getValue("nitro_mentions.hook_hotelurl"), Emulator.getConfig().getValue("nitro_mentions.hook_authoricon","https://i.imgur.com/Yxnlqv0.gif"));
                                                embed.setFooter(Emulator.getConfig().getValue("nitro_mentions.hook_hotelname"), Emulator.getConfig().getValue("nitro_mentions.hook_iconurl"));
                                                embed.setThumbnail(Emulator.getConfig().getValue("nitro_mentions.hook_avatarurl").replace("%figure%", Look));


                                                webhookCache.addWebhookData(webhookUrl, embed, Emulator.getConfig().getValue("nitro_mentions.hook_avatarurl").replace("%figure%", Look));
                                                webhookCache.scheduleSendAfterDelay(webhookUrl, Emulator.getConfig().getValue("nitro_mentions.hook_avatarurl").replace("%figure%", Look));

                                            }
                                        }


                                        break;
                                    }
                                    e.habbo.whisper(Emulator.getTexts().getValue("nitro_mentions.selftag"), RoomChatMessageBubbles.ALERT);
                                    e.setCancelled(true);
                                    return;
                                }
                            }
                            // Reached when the target had mentions disabled or the offline lookup
                            // found nothing; the scan still ends after this first @word.
                            break;
                        }
                    }
                }
            }
            // The cooldown starts only when at least one user was tagged, so refusals and empty
            // friend lists leave the sender free to try again.
            if (allTagged.size() > 0) {
                e.habbo.getHabboStats().cache.put(TAG_KEY, Emulator.getIntUnixTimestamp());
            }
        }
    }

    private boolean messageContainsFriendOrValidMention(String message, Habbo habbo) {
        if (message.startsWith("@friends") && habbo.hasPermission("acc_mention_friends")) {
            return true;
        }

        String[] words = message.split(" ");
        for (String word : words) {
            // Check if the word starts with '@' and does not end with '@'
            if (word.startsWith("@") && !word.endsWith("@")) {
                String[] name = word.split("@");
                if (name.length > 1) {
                    // A name with no stored account gives false for that word, and the scan moves
                    // on to the next one.
                    HabboInfo mentionedHabbo = HabboManager.getOfflineHabboInfo(name[1]);
                    Habbo target = Emulator.getGameEnvironment().getHabboManager().getHabbo(name[1]);
                    // The target's own flag decides: cached when online, stored when offline.
                    if (mentionedHabbo != null && (target == null ? getMentionsEnabled(mentionedHabbo.getId()) : (!target.getHabboStats().cache.containsKey(MENTIONS_KEY) || (boolean) target.getHabboStats().cache.get(MENTIONS_KEY)))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }



    /**
     * Fills the two cache entries the chat code reads, skipping each query when its key is already
     * cached.
     */
    @EventHandler
    public void onUserLoginEvent(UserLoginEvent e) {
        // The stored flag is read only when it is not already cached. With no users_settings row,
        // the key stays absent, and the chat paths treat an absent key as enabled.
        if (!e.habbo.getHabboStats().cache.containsKey(MENTIONS_KEY)) {
            try (Connection connection = Emulator.getDatabase().getDataSource().getConnection();
                 PreparedStatement statement = connection.prepareStatement("SELECT mentions_enabled FROM users_settings WHERE user_id = ? LIMIT 1")) {
                statement.setInt(1, e.habbo.getHabboInfo().getId());
                
                try (ResultSet set = statement.executeQuery()) {
                    if (set.next()) {
                        // Any stored value other than '1' counts as disabled.
                        boolean mentions = set.getString("mentions_enabled").equals("1");
                        e.habbo.getHabboStats().cache.put(MENTIONS_KEY, mentions);
                    }
                }
            } catch (SQLException ex) {
                Emulator.getLogging().logSQLException(ex);
            }
        }

        // Loads the ids this user has blocked. On success the list is cached even when empty. On
        // an SQL error nothing is cached, which the chat path reads as no blocks and disconnect
        // skips writing back.
        if (!e.habbo.getHabboStats().cache.containsKey(BLOCKED_MENTIONS_KEY)) {
            try (Connection connection = Emulator.getDatabase().getDataSource().getConnection();
                 PreparedStatement statement = connection.prepareStatement("SELECT target_id FROM users_mentions_blocks WHERE user_id = ?")) {
                statement.setInt(1, e.habbo.getHabboInfo().getId());
                
                try (ResultSet set = statement.executeQuery()) {
                    TIntArrayList blockedUsers = new TIntArrayList();
                    
                    while (set.next()) {
                        blockedUsers.add(set.getInt(1));
                    }

                    e.habbo.getHabboStats().cache.put(BLOCKED_MENTIONS_KEY, blockedUsers);
                }
            } catch (SQLException ex) {
                Emulator.getLogging().logSQLException(ex);
            }
        }
    }


    /**
     * Writes the cached state back. The flag uses UPDATE, so a user with no users_settings row
     * gets nothing stored. The block list is replaced wholesale: all rows for the user are
     * deleted, then the cached ids are batch-inserted.
     */
    @EventHandler
    public void onUserDisconnectEvent(UserDisconnectEvent event) {
        if (event.habbo.getHabboStats().cache.containsKey(MENTIONS_KEY)) {
            try (Connection connection = Emulator.getDatabase().getDataSource().getConnection();
                 PreparedStatement statement = connection.prepareStatement("UPDATE users_settings SET mentions_enabled = ? WHERE user_id = ? LIMIT 1")) {

                // The cast expects a Boolean under MENTIONS_KEY, which is what login stores.
                statement.setString(1, (boolean) event.habbo.getHabboStats().cache.get(MENTIONS_KEY) ? "1" : "0");
                statement.setInt(2, event.habbo.getHabboInfo().getId());
                statement.execute();
            } catch (SQLException e) {
                Emulator.getLogging().logSQLException(e);
            }
        }

        if (event.habbo.getHabboStats().cache.containsKey(BLOCKED_MENTIONS_KEY)) {
            TIntArrayList blockedUsers = (TIntArrayList) event.habbo.getHabboStats().cache.get(BLOCKED_MENTIONS_KEY);

            // The delete and insert use separate connections and no explicit transaction, so a
            // failed insert after a successful delete leaves no stored rows for this user. An
            // empty cached list also ends with no rows.
            try (Connection connection = Emulator.getDatabase().getDataSource().getConnection();
                 PreparedStatement deleteStatement = connection.prepareStatement("DELETE FROM users_mentions_blocks WHERE user_id = ?")) {
                deleteStatement.setInt(1, event.habbo.getHabboInfo().getId());
                deleteStatement.execute();
            } catch (SQLException e) {
                Emulator.getLogging().logSQLException(e);
            }

            try (Connection connection = Emulator.getDatabase().getDataSource().getConnection();
                 PreparedStatement insertStatement = connection.prepareStatement("INSERT INTO users_mentions_blocks (user_id, target_id) VALUES (?, ?)")) {

                // Each cached id becomes one row in the batch, and executeBatch sends them
                // together.
                for (int targetId : blockedUsers.toArray()) {
                    insertStatement.setInt(1, event.habbo.getHabboInfo().getId());
                    insertStatement.setInt(2, targetId);
                    insertStatement.addBatch();
                }
                insertStatement.executeBatch();
            } catch (SQLException e) {
                Emulator.getLogging().logSQLException(e);
            }
        }
    }



    /**
     * Prints a notice and does nothing else; the plugin does its work only when the emulator loads
     * it.
     */
    public static void main(String[] args) {
        System.out.println("Don't run this seperately");
    }
    
    /**
     * Reads the ids a user has blocked from mentioning them. An SQL error is logged and yields the
     * ids read so far, possibly none.
     */
    private TIntArrayList getUsersMentionsBlocks(int userId) {
        TIntArrayList blockedMentionsList = new TIntArrayList();

        try (Connection connection = Emulator.getDatabase().getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT target_id FROM users_mentions_blocks WHERE user_id = ?")) {

            statement.setInt(1, userId);

            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    blockedMentionsList.add(resultSet.getInt("target_id"));
                }
            }
        } catch (SQLException e) {
            Emulator.getLogging().logSQLException(e);
        }

        return blockedMentionsList;
    }
    
    /**
     * Starts from true, so a user with no settings row, or a failed query, counts as accepting
     * mentions. When a row exists, only a stored '1' keeps it true.
     */
    private boolean getMentionsEnabled(int userId) {
        boolean mentionsEnabled = true;
        try (Connection connection = Emulator.getDatabase().getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT mentions_enabled FROM users_settings WHERE user_id = ? LIMIT 1")) {

                 statement.setInt(1, userId);
                 
                 try (ResultSet set = statement.executeQuery()) {
                     if (set.next()) {
                         mentionsEnabled = set.getString("mentions_enabled").equals("1");
                     }
                 }
            } catch (SQLException ex) {
            Emulator.getLogging().logSQLException(ex);
        }
        return mentionsEnabled;
    }
    
    /**
     * Reads users_ignored rows for the given user; the chat path tests whether the sender's id is
     * among them. Errors are logged and yield whatever was read so far.
     */
    private TIntArrayList getUsersIgnored(int userId) {
        TIntArrayList ignoredUsers = new TIntArrayList();

        try (Connection connection = Emulator.getDatabase().getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT target_id FROM users_ignored WHERE user_id = ?")) {

            statement.setInt(1, userId);

            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    ignoredUsers.add(resultSet.getInt("target_id"));
                }
            }
        } catch (SQLException e) {
            Emulator.getLogging().logSQLException(e);
        }

        return ignoredUsers;
    }


}
