// Stand-in for the maker's SDK Firebase messaging service: hands each received push to SelriVioSDK.
package com.selrivio.sdk.notification;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selrivio.sdk.SelriVioSDK;

public class SDKMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        String title = message.getNotification() != null ? message.getNotification().getTitle() : message.getData().get("title");
        SelriVioSDK.getInstance().handleFirebasePushNotification(title, message.getData());
    }
}
