/*
 * Sends one Discord webhook message whose JSON body is built by hand, with no JSON library.
 * Callers set the username, avatar and embeds first, then call execute(), which turns each
 * EmbedObject into a JSON string through toJson() and joins everything with put() and object().
 * Fields left null are omitted rather than sent as null. put() only escapes double quotes, so any
 * other JSON escapes in a value must already be written in the string.
 */
package com.talneto.discord;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One message to a Discord webhook: a username, an avatar and embeds, POSTed as JSON by execute().
 */
public class DiscordWebhook {
    /**
     * Parsed only when execute() runs, so a malformed address surfaces there as a
     * MalformedURLException, which is an IOException.
     */
    private final String url;
    private String username;
    private String avatarUrl;
    /**
     * Sent in the order added; with none, the body still carries "embeds":[].
     */
    private final List<EmbedObject> embeds = new ArrayList<>();

    public DiscordWebhook(String url) {
        this.url = url;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void addEmbed(EmbedObject embed) {
        this.embeds.add(embed);
    }

    /**
     * POSTs the message. An HTTP error status is thrown as an IOException.
     */
    public void execute() throws IOException {
        // Embeds are rendered before the connection opens, so a failure while building the JSON
        // sends no request.
        List<String> embedObjects = new ArrayList<>();
        for (EmbedObject embed : this.embeds) {
            embedObjects.add(embed.toJson());
        }
        List<String> fields = new ArrayList<>();
        put(fields, "username", this.username);
        put(fields, "avatar_url", this.avatarUrl);
        // Appended last and unconditionally, so the body is never an empty object: a webhook with
        // nothing set sends {"embeds":[]}.
        fields.add("\"embeds\":[" + String.join(",", embedObjects) + "]");

        HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
        connection.setRequestMethod("POST");
        // Connect and read are each capped at 20 seconds, so a receiver that accepts the
        // connection but never answers ends in a SocketTimeoutException, not a hang.
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        connection.setRequestProperty("Content-Type", "application/json");
        // Must be set before getOutputStream(), or HttpURLConnection refuses to open the request
        // body for writing.
        connection.setDoOutput(true);
        // The stream is closed before the status is read, so the full body has been written by the
        // time getResponseCode() completes the exchange.
        try (OutputStream stream = connection.getOutputStream()) {
            stream.write(object(fields).getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        connection.disconnect();
        // Any 4xx or 5xx status is an error; 2xx and 3xx, such as Discord's 204 No Content, return
        // normally.
        if (status >= 400) {
            throw new IOException("Discord webhook answered HTTP " + status);
        }
    }

    /**
     * Adds "key":"value" when the value was set. Only '"' is escaped: the callers' backslash pairs,
     * such as the "\n" line breaks in descriptions, pass into the JSON as they are.
     */
    private static void put(List<String> fields, String key, String value) {
        if (value != null) {
            fields.add("\"" + key + "\":\"" + value.replace("\"", "\\\"") + "\"");
        }
    }

    private static String object(List<String> fields) {
        return "{" + String.join(",", fields) + "}";
    }

    public static class EmbedObject {
        private String title;
        private String description;
        private String url;
        private Color color;
        private String authorName;
        private String authorUrl;
        private String authorIconUrl;
        private String footerText;
        private String footerIconUrl;
        private String thumbnailUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setColor(Color color) {
            this.color = color;
        }

        public void setAuthor(String name, String url, String iconUrl) {
            this.authorName = name;
            this.authorUrl = url;
            this.authorIconUrl = iconUrl;
        }

        public void setFooter(String text, String iconUrl) {
            this.footerText = text;
            this.footerIconUrl = iconUrl;
        }

        public void setThumbnail(String url) {
            this.thumbnailUrl = url;
        }

        private String toJson() {
            List<String> fields = new ArrayList<>();
            put(fields, "title", this.title);
            put(fields, "description", this.description);
            put(fields, "url", this.url);
            if (this.color != null) {
                // getRGB() packs alpha into the top byte, and the mask drops it. new
                // Color(2014898) gives 0xFF1EBDB2, which masks back to 2014898, the decimal colour
                // Discord expects.
                fields.add("\"color\":" + (this.color.getRGB() & 0xFFFFFF));
            }
            // The author block depends on authorName alone: a URL or icon without a name is not
            // sent, and a name without them sends just "name".
            if (this.authorName != null) {
                List<String> author = new ArrayList<>();
                put(author, "name", this.authorName);
                put(author, "url", this.authorUrl);
                put(author, "icon_url", this.authorIconUrl);
                fields.add("\"author\":" + object(author));
            }
            // The footer likewise needs footerText; an icon URL without text is dropped.
            if (this.footerText != null) {
                List<String> footer = new ArrayList<>();
                put(footer, "text", this.footerText);
                put(footer, "icon_url", this.footerIconUrl);
                fields.add("\"footer\":" + object(footer));
            }
            if (this.thumbnailUrl != null) {
                List<String> thumbnail = new ArrayList<>();
                put(thumbnail, "url", this.thumbnailUrl);
                fields.add("\"thumbnail\":" + object(thumbnail));
            }
            return object(fields);
        }
    }
}
