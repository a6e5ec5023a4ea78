// Stand-in for the maker's SDK interface com.selrivio.sdk.callback.ClientCallback: what the app supplies to the SDK.
package com.selrivio.sdk.callback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.TaskStackBuilder;

import com.selrivio.sdk.entity.AvatarData;
import com.selrivio.sdk.entity.LoginRewardData;
import com.selrivio.sdk.entity.PushNotification;
import com.selrivio.sdk.entity.SDKTheme;

import java.util.List;

public interface ClientCallback {
    boolean canShowAds();

    String appShareText();

    /** A push that is not the SDK's own: title and the push's data as a JSON object. */
    void handleFirebasePushNotification(String title, String body);

    void onSignInSuccess(boolean isCompleted, int loginType);

    void onAvatarPurchaseClick(String avatarId, Activity activity, ViewGroup root, CommonCallback avatarCallback);

    void onSignOut();

    SDKTheme sdkTheme();

    String gameVariantTitle(int index);

    int gameVariantImage(int index);

    AvatarData getAvatarById(String avatarId);

    List<AvatarData> getAvatarList(boolean serverUpdate);

    LoginRewardData loginRewardData();

    int notificationSmallIconId(String type);

    int notificationIconId(String type);

    boolean handleBackPressInPurchaseFlow(View root);

    int appVersion();

    void logException(String key, Exception exception);

    boolean debugMode();

    TaskStackBuilder parseDeeplink(PushNotification pushNotification, Bundle notificationBundle);

    boolean showAdaptiveBannerAd();
}
