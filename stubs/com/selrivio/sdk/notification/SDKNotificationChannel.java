// Stand-in for the maker's SDK enum com.selrivio.sdk.notification.SDKNotificationChannel: the notification channels.
package com.selrivio.sdk.notification;

public enum SDKNotificationChannel {
    DEFAULT(SDKNotificationGroup.GENERAL);

    private final SDKNotificationGroup group;

    SDKNotificationChannel(SDKNotificationGroup group) {
        this.group = group;
    }

    public SDKNotificationGroup notificationGroup() {
        return group;
    }
}
