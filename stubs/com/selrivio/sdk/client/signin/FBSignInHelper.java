// Stand-in for the maker's SDK class com.selrivio.sdk.client.signin.FBSignInHelper: the player's Facebook link.
package com.selrivio.sdk.client.signin;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.entity.FBFriend;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.utils.CustomThreadPoolExecutor;

import java.util.ArrayList;
import java.util.List;

public final class FBSignInHelper {
    public interface FBLoginCallback {
        void onSuccess();

        void onFailure();
    }

    public interface FBFriendsCallback {
        void friendsList(List<FBFriend> friends);
    }

    private FBSignInHelper() {
    }

    public static AccessToken fbAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    public static boolean isFBLoggedIn() {
        AccessToken token = fbAccessToken();
        return token != null && !token.isExpired();
    }

    /** Links the Facebook login that just happened to the signed-in player. */
    public static void onFBLogin(Activity activity, FBLoginCallback callback) {
        User user = SelriVioSDK.getInstance().getUser();
        if (user == null || !isFBLoggedIn()) {
            callback.onFailure();
            return;
        }
        linkFacebook(user, fbAccessToken());
        callback.onSuccess();
    }

    static void linkFacebook(User user, AccessToken token) {
        user.setFbId(token.getUserId());
        Profile profile = Profile.getCurrentProfile();
        if (profile != null) user.setFbName(profile.getName());
        SelriVioSDK.getInstance().updateUser(user);
    }

    /**
     * The player's Facebook friends who play the game. The stand-in has no access to Facebook's
     * friend lists, so the list it hands back is empty.
     */
    public static void fetchFacebookFriendsList(Activity activity, FBFriendsCallback callback) {
        CustomThreadPoolExecutor.mainThreadExecutor.execute(() -> callback.friendsList(new ArrayList<>()));
    }
}
