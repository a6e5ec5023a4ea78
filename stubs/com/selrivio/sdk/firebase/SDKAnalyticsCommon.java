// Stand-in for the maker's SDK class com.selrivio.sdk.firebase.SDKAnalyticsCommon: the SDK's analytics events.
package com.selrivio.sdk.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrivio.sdk.utils.SDKLoggingHelper;

public final class SDKAnalyticsCommon {
    private SDKAnalyticsCommon() {
    }

    /** Logs the event to Firebase Analytics with its category, action and label. */
    public static void sendCustomEvent(Context context, String event, String category, String action, String label) {
        try {
            Bundle params = new Bundle();
            params.putString("category", category);
            params.putString("action", action);
            params.putString("label", label);
            FirebaseAnalytics.getInstance(context).logEvent(event, params);
        } catch (Exception e) {
            SDKLoggingHelper.log(SDKAnalyticsCommon.class.getSimpleName(), "event " + event + " not logged: " + e);
        }
    }
}
