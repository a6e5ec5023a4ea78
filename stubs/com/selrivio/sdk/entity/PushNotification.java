// Stand-in for the maker's SDK entity com.selrivio.sdk.entity.PushNotification: a notification the SDK hands the app.
package com.selrivio.sdk.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * A notification for the player: an SDK push (with a deeplink path) or a received invitation.
 * extras holds the values that came with it, such as opponent_uid for an invitation.
 */
public class PushNotification {
    private final String title;
    private final String body;
    private final String path;
    private final int notificationId;
    private final Map<String, Object> extras;

    public PushNotification(String title, String body, String path, int notificationId, Map<String, Object> extras) {
        this.title = title;
        this.body = body;
        this.path = path;
        this.notificationId = notificationId;
        this.extras = extras == null ? new HashMap<>() : extras;
    }

    public String getTitle() { return title; }
    public String getBody() { return body; }
    public String getPath() { return path; }
    public int getNotificationId() { return notificationId; }
    public Map<String, Object> getExtras() { return extras; }
}
