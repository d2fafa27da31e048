// Stand-in for Huawei HMS Push (com.huawei.hms), served only by Huawei's repository: a received push message.
// HMS Core is missing here, so none is ever delivered; the type holds what one would carry.
package com.huawei.hms.push;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the fields of a received push message behind getters. There is no constructor or setter,
 * so every field keeps its Java default and each getter returns null, 0 or false, while the real
 * library fills a message from the pushed data.
 */
public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private String collapseKey, from, to, messageId, messageType, token;
    private long sentTime;
    private int ttl, sendMode, receiptMode, originalUrgency, urgency;
    private Notification notification;

    public String getCollapseKey() { return collapseKey; }
    /**
     * The map is created empty and never filled, so this serialises it with org.json and always
     * gives "{}".
     */
    public String getData() { return new org.json.JSONObject(data).toString(); }
    public String getFrom() { return from; }
    public String getTo() { return to; }
    public String getMessageId() { return messageId; }
    public String getMessageType() { return messageType; }
    public long getSentTime() { return sentTime; }
    public int getTtl() { return ttl; }
    public int getSendMode() { return sendMode; }
    public int getReceiptMode() { return receiptMode; }
    public int getOriginalUrgency() { return originalUrgency; }
    public int getUrgency() { return urgency; }
    public String getToken() { return token; }
    public Notification getNotification() { return notification; }

    public static class Notification {
        private String title, titleLocalizationKey, body, bodyLocalizationKey, icon, sound, tag, color,
                clickAction, intentUri, channelId, ticker;
        private String[] titleLocalizationArgs, bodyLocalizationArgs;
        private Uri imageUrl, link;
        private int notifyId, badgeNumber, importance, visibility;
        private boolean defaultLight, defaultSound, defaultVibrate, localOnly, autoCancel;
        private Long when;
        private int[] lightSettings;
        private long[] vibrateConfig;

        public String getTitle() { return title; }
        public String getTitleLocalizationKey() { return titleLocalizationKey; }
        public String[] getTitleLocalizationArgs() { return titleLocalizationArgs; }
        public String getBody() { return body; }
        public String getBodyLocalizationKey() { return bodyLocalizationKey; }
        public String[] getBodyLocalizationArgs() { return bodyLocalizationArgs; }
        public String getIcon() { return icon; }
        public Uri getImageUrl() { return imageUrl; }
        public String getSound() { return sound; }
        public String getTag() { return tag; }
        public String getColor() { return color; }
        public String getClickAction() { return clickAction; }
        public String getIntentUri() { return intentUri; }
        public String getChannelId() { return channelId; }
        public Uri getLink() { return link; }
        public int getNotifyId() { return notifyId; }
        public boolean isDefaultLight() { return defaultLight; }
        public boolean isDefaultSound() { return defaultSound; }
        public boolean isDefaultVibrate() { return defaultVibrate; }
        public Long getWhen() { return when; }
        public int[] getLightSettings() { return lightSettings; }
        public boolean isLocalOnly() { return localOnly; }
        public int getBadgeNumber() { return badgeNumber; }
        public boolean isAutoCancel() { return autoCancel; }
        public int getImportance() { return importance; }
        public String getTicker() { return ticker; }
        public long[] getVibrateConfig() { return vibrateConfig; }
        public int getVisibility() { return visibility; }
    }
}
