// Stand-in for the maker's game-services SDK entry point com.selrivio.sdk.SelriVioSDK.
package com.selrivio.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.selrivio.sdk.callback.ClientCallback;
import com.selrivio.sdk.callback.ServerTimeCallback;
import com.selrivio.sdk.client.leaderboard.LeaderboardClient;
import com.selrivio.sdk.client.matchresult.OnlineMatchResultClient;
import com.selrivio.sdk.client.multiplayer.MultiplayerClient;
import com.selrivio.sdk.client.multiplayer.PlayWithFriendsCache;
import com.selrivio.sdk.client.multiplayer.friends.inbox.InvitationReceiver;
import com.selrivio.sdk.client.user.UserClient;
import com.selrivio.sdk.entity.Client;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.PushNotification;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.notification.SDKNotificationChannel;
import com.selrivio.sdk.utils.CustomThreadPoolExecutor;
import com.selrivio.sdk.utils.PrefDao;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.selrivio.sdk.utils.SDKUiUtils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The game-services SDK: the signed-in player, rooms and games over the Firebase Realtime
 * Database, the leaderboard, the match history and the SDK's screens.
 *
 * Until a sign-in the player is a local guest: getUser() is null and the device is known only by
 * deviceId(). completeSignIn(name, email) signs in (the sign-in screens call it, and so may
 * tests); the account's uid follows from the email, or without one from the name on this device,
 * so signing in again with the same details reaches the same account. Each SDK component keeps
 * the player who was signed in when it started, so two players of one process can each be
 * signed in in turn while their rooms and games run. Server time is the device's clock.
 */
public class SelriVioSDK {
    public static final int SDK_VERSION = 5;
    public static final int LOGIN_TYPE_ACCOUNT = 1;
    public static final int LOGIN_TYPE_FACEBOOK = 2;
    /** Notification id of the SDK's own push notifications. */
    public static final int SDK_NOTIFICATION_ID = 7401;

    private static final String PREF_USER = "pref_sdk_user";
    private static final String PREF_DEVICE_ID = "pref_sdk_device_id";
    private static final String PREF_SERVER_TIME = "pref_server_time";

    private static SelriVioSDK instance;

    private final Application application;
    private final String clientId;
    private final String sdkKey;
    private final ClientCallback clientCallback;
    private final Client client;
    private final String deviceId;
    private final InvitationReceiver invitationReceiver;
    private User user;

    private SelriVioSDK(String clientId, String sdkKey, ClientCallback clientCallback, Application application, Client client) {
        this.clientId = clientId;
        this.sdkKey = sdkKey;
        this.clientCallback = clientCallback;
        this.application = application;
        this.client = client;
        String savedDeviceId = PrefDao.getStringVal(application, PREF_DEVICE_ID);
        if (savedDeviceId == null) {
            savedDeviceId = UUID.randomUUID().toString();
            PrefDao.saveStringVal(application, PREF_DEVICE_ID, savedDeviceId);
        }
        this.deviceId = savedDeviceId;
        String savedUser = PrefDao.getStringVal(application, PREF_USER);
        this.user = savedUser == null ? null : new Gson().fromJson(savedUser, User.class);
        this.invitationReceiver = new InvitationReceiver();
    }

    public static synchronized void initSDK(String clientId, String sdkKey, ClientCallback clientCallback,
                                            Application application, Client client) {
        instance = new SelriVioSDK(clientId, sdkKey, clientCallback, application, client);
    }

    public static SelriVioSDK getInstance() {
        return instance;
    }

    public Context getAppContext() { return application; }
    public Client getClient() { return client; }
    public ClientCallback getClientCallback() { return clientCallback; }
    public String getClientId() { return clientId; }
    public String getSdkKey() { return sdkKey; }

    /** The signed-in player, or null for the local guest. */
    public User getUser() { return user; }

    /** Signed in with an account (not as a guest). */
    public boolean isPermanentUser() {
        return user != null && user.getPlayerType() >= User.PLAYER_TYPE_ACCOUNT;
    }

    public String deviceId() { return deviceId; }

    /**
     * Signs the player in with an account and tells the app (onSignInSuccess). The sign-in screen
     * and the sign-in popup of the SDK screens call this; tests may call it too.
     */
    public User completeSignIn(String playerName, String emailId) {
        String name = playerName == null ? "" : playerName.trim();
        String email = emailId == null ? "" : emailId.trim().toLowerCase();
        String key = SDKUiUtils.isNotEmpty(email) ? email : deviceId + ":" + name;
        String uid = UUID.nameUUIDFromBytes(("account:" + key).getBytes(StandardCharsets.UTF_8)).toString();
        User signedIn = new User(uid, name, User.PLAYER_TYPE_ACCOUNT, SDK_VERSION, SDKUiUtils.isEmpty(email) ? null : email);
        if (user != null && uid.equals(user.getUid())) {
            signedIn.setPlayerImg(user.getPlayerImg());
        } else {
            PlayWithFriendsCache.getInstance().clearPlayerData();
        }
        updateUser(signedIn);
        invitationReceiver.resetListener();
        clientCallback.onSignInSuccess(true, LOGIN_TYPE_ACCOUNT);
        return signedIn;
    }

    /** Keeps the changed player on this device and in the players collection. */
    public void updateUser(User changed) {
        user = changed;
        PrefDao.saveStringVal(application, PREF_USER, new Gson().toJson(changed));
        SDKRemoteDatabaseHelper.playersTable().document(changed.getUid()).set(changed);
    }

    /** Back to the local guest; the app is told (onSignOut). */
    public void signOut() {
        user = null;
        PrefDao.remove(application, PREF_USER);
        PlayWithFriendsCache.getInstance().clearPlayerData();
        invitationReceiver.resetListener();
        clientCallback.onSignOut();
    }

    public long serverTime() {
        return System.currentTimeMillis();
    }

    public void serverTime(ServerTimeCallback callback) {
        CustomThreadPoolExecutor.mainThreadExecutor.execute(() -> {
            long time = serverTime();
            PrefDao.saveLongVal(application, PREF_SERVER_TIME, time);
            callback.onSuccess(time);
        });
    }

    /** The stand-in schedules no alarms of its own, so there is nothing to set again. */
    public void rescheduleAlarms() {
    }

    public InvitationReceiver invitationReceiver() {
        return invitationReceiver;
    }

    /** Removes the SDK's own notification from the status bar. */
    public void clearNotifications() {
        NotificationManagerCompat.from(application).cancel(SDK_NOTIFICATION_ID);
    }

    public void setPlayerImage(Context context, PlayerInfo playerInfo, ImageView imageView, boolean circle) {
        SDKUiUtils.loadPlayerImage(imageView, context, playerInfo == null ? null : playerInfo.getImgUri());
    }

    public MultiplayerClient multiplayerClient(Activity activity) { return new MultiplayerClient(activity); }
    public LeaderboardClient leaderboardClient(Context context) { return new LeaderboardClient(context); }
    public OnlineMatchResultClient onlineMatchResultClient(Context context) { return new OnlineMatchResultClient(context); }
    public UserClient userClient(Context context) { return new UserClient(context); }

    /**
     * A Firebase push. The SDK's own pushes carry a deeplink "path" and become a notification that
     * opens what the app's parseDeeplink builds for it; any other push goes to the app with its
     * data as one JSON object.
     */
    public void handleFirebasePushNotification(String title, Map<String, String> data) {
        String path = data.get("path");
        if (SDKUiUtils.isEmpty(path)) {
            clientCallback.handleFirebasePushNotification(title, new JSONObject(data).toString());
            return;
        }
        Bundle bundle = new Bundle();
        Map<String, Object> extras = new HashMap<>();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
            extras.put(entry.getKey(), entry.getValue());
        }
        PushNotification notification = new PushNotification(title, data.get("body"), path, SDK_NOTIFICATION_ID, extras);
        TaskStackBuilder stack = clientCallback.parseDeeplink(notification, bundle);
        if (stack == null) return;
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(application,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            SDKLoggingHelper.log(SelriVioSDK.class.getSimpleName(), "no notification permission");
            return;
        }
        String channelId = client.notificationChannelId(SDKNotificationChannel.DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    client.notificationChannelName(SDKNotificationChannel.DEFAULT), NotificationManager.IMPORTANCE_HIGH));
        }
        PendingIntent intent = stack.getPendingIntent(SDK_NOTIFICATION_ID,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(application, channelId)
                .setSmallIcon(clientCallback.notificationSmallIconId(path))
                .setContentTitle(title)
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setContentIntent(intent);
        NotificationManagerCompat.from(application).notify(SDK_NOTIFICATION_ID, builder.build());
    }
}
