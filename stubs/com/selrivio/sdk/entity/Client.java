// Stand-in for the maker's SDK entity com.selrivio.sdk.entity.Client: the settings of one game that uses the SDK.
package com.selrivio.sdk.entity;

import android.content.Context;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.notification.SDKNotificationChannel;
import com.selrivio.sdk.notification.SDKNotificationGroup;

/**
 * The game the SDK serves: its one game variant, share texts and links, notification channel
 * names and feature switches. Shared-room links have the form {deeplinkBase}join?rid=<room id>,
 * invitation links {deeplinkBase}onlineinvite.
 */
public class Client {
    public static final Client FOUR_IN_A_ROW = new Client("four_in_a_row", "selvono://play/", 0, 4, false);

    private final String id;
    private final String deeplinkBase;
    private final int defaultGameVariant;
    private final int minSupportedSDKVersionRematch;
    private final boolean fbLoginEnabled;

    private Client(String id, String deeplinkBase, int defaultGameVariant,
                   int minSupportedSDKVersionRematch, boolean fbLoginEnabled) {
        this.id = id;
        this.deeplinkBase = deeplinkBase;
        this.defaultGameVariant = defaultGameVariant;
        this.minSupportedSDKVersionRematch = minSupportedSDKVersionRematch;
        this.fbLoginEnabled = fbLoginEnabled;
    }

    public String id() { return id; }
    /** The game's name: the app's label. */
    public String gameName() {
        Context context = SelriVioSDK.getInstance().getAppContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The game has one variant, so its name is not shown on the SDK screens. */
    public boolean showGameVariant() { return false; }
    public int defaultGameVariant() { return defaultGameVariant; }
    public int minSupportedSDKVersionRematch() { return minSupportedSDKVersionRematch; }
    /** Players whose SDK is older than this cannot play this game online. */
    public int minSupportedSDKVersion() { return 4; }

    /** Facebook login is off for this game: the friends screen shows no Facebook card. */
    public boolean isFBLoginEnabled() { return fbLoginEnabled; }
    public boolean canShowForRewardPointsInLogin() { return true; }

    public String roomShareText(int gameVariant) { return " wants to play " + gameName() + " with you. "; }
    public String roomShareUrl(int gameVariant) { return deeplinkBase + "onlineinvite"; }
    public String sharedRoomUrl(String roomId) { return deeplinkBase + "join?rid=" + roomId; }
    public String sharableRoomNoteText(int gameVariant) { return "Open the link to see the invitation in " + gameName() + "."; }
    public String createRoomNoteText(int gameVariant) { return "Or join in " + gameName() + " with the room code"; }

    public String notificationChannelId(SDKNotificationChannel channel) { return id + "_" + channel.name().toLowerCase(); }
    public String notificationChannelName(SDKNotificationChannel channel) { return gameName(); }
    public String notificationChannelDescription(SDKNotificationChannel channel) { return gameName() + " notifications"; }
    public String notificationGroupId(SDKNotificationGroup group) { return id + "_" + group.name().toLowerCase(); }
    public String notificationGroupName(SDKNotificationGroup group) { return gameName(); }
}
