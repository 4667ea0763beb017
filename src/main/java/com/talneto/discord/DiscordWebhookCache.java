/*
 * Queues Discord embeds per webhook URL and sends them later on one scheduler thread. Each
 * addWebhookData call appends one embed to its URL's list and schedules one task. After the
 * configured delay, that task takes the oldest embed for the URL, probes the URL with a GET, and
 * posts the embed only on HTTP 200. All callers share the map and the scheduler through the lazily
 * created singleton.
 */
package com.talneto.discord;

import com.eu.habbo.Emulator;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DiscordWebhookCache {
    private static DiscordWebhookCache instance;
    private Map<String, List<DiscordWebhook.EmbedObject>> webhookCache;
    private ScheduledExecutorService scheduler;
    /**
     * The constructor replaces this default with the config value, which itself defaults to 5.
     */
    private int delaySeconds = 5;
    private String webhookName;

    private DiscordWebhookCache() {
        webhookCache = new HashMap<>();
        // A single thread, so scheduled sends run one after another and never in parallel.
        scheduler = Executors.newScheduledThreadPool(1);
        delaySeconds = Emulator.getConfig().getInt("nitro_mentions.discord.webhook.delay", 5);
        webhookName = Emulator.getConfig().getValue("nitro_mentions.discord.webhook.username", "Nitro Mentions Logs");
    }

    /**
     * synchronized stops two first callers from each building an instance and its own scheduler.
     */
    public static synchronized DiscordWebhookCache getInstance() {
        if (instance == null) {
            instance = new DiscordWebhookCache();
        }
        return instance;
    }

    public void addWebhookData(String webhookUrl, DiscordWebhook.EmbedObject embed, String webhookImage) {
        synchronized (webhookCache) {
            // One task per embed. Example: adding three embeds for one URL within a second queues
            // three tasks; each fires about delaySeconds later and pops one embed, in the order
            // they were added.
            List<DiscordWebhook.EmbedObject> embedList = webhookCache.computeIfAbsent(webhookUrl, k -> new ArrayList<>());
            embedList.add(embed);
            scheduleSendAfterDelay(webhookUrl, webhookImage);
        }
    }

    public void scheduleSendAfterDelay(String webhookUrl, String webhookImage) {
        Runnable task = () -> {
            synchronized (webhookCache) {
                List<DiscordWebhook.EmbedObject> embedList = webhookCache.get(webhookUrl);
                if (embedList == null || embedList.isEmpty()) {
                    return;
                }
                // The embed is removed before the probe, so one whose probe fails is dropped, not
                // retried. The probe and send run under the map lock, so addWebhookData calls wait
                // for them, up to the 20-second timeouts.
                DiscordWebhook.EmbedObject embed = embedList.remove(0);
                if (isWebhookResponsive(webhookUrl)) {
                    sendWebhook(webhookUrl, embed, webhookImage);
                } else {
                    System.err.println("Webhook URL is not responsive");
                }
            }
        };
        scheduler.schedule(task, delaySeconds, TimeUnit.SECONDS);
    }

    private boolean isWebhookResponsive(String webhookUrl) {
        try {
            URL url = new URL(webhookUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(20000); // 20-second timeout
            connection.setReadTimeout(20000);
            connection.connect();
            int responseCode = connection.getResponseCode();
            connection.disconnect();
            // Any code other than 200 counts as unresponsive, and connection or read errors return
            // false.
            return responseCode == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void sendWebhook(String webhookUrl, DiscordWebhook.EmbedObject embed, String webhookImage) {
        // Create the new webhook
        DiscordWebhook webhook = new DiscordWebhook(webhookUrl);
        webhook.addEmbed(embed);
        webhook.setUsername(webhookName);
        // The avatar is passed with each call, so embeds for one URL can carry different images.
        webhook.setAvatarUrl(webhookImage);

        // Send the message
        try {
            webhook.execute();
        } catch (IOException e) {
            // Reported here: the future from schedule() is not kept, so a thrown exception would
            // vanish with it.
            System.err.println("Failed to send Discord webhook");
            e.printStackTrace();
        }
    }
}
