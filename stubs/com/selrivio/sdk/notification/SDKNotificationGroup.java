// Stand-in for the maker's SDK enum of notification channel groups.
package com.selrivio.sdk.notification;

public enum SDKNotificationGroup {
    GENERAL
}
