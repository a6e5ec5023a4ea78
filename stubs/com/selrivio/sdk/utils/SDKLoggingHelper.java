// Stand-in for the maker's SDK class com.selrivio.sdk.utils.SDKLoggingHelper.
package com.selrivio.sdk.utils;

import android.util.Log;

import com.selrivio.sdk.SelriVioSDK;

public final class SDKLoggingHelper {
    private SDKLoggingHelper() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /** Logged here and handed to the app's exception log. */
    public static void logException(String tag, Exception exception) {
        Log.e(tag, String.valueOf(exception.getMessage()), exception);
        SelriVioSDK sdk = SelriVioSDK.getInstance();
        if (sdk != null && sdk.getClientCallback() != null) {
            sdk.getClientCallback().logException(tag, exception);
        }
    }
}
