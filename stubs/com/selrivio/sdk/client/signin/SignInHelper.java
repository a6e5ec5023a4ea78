// Stand-in for the maker's SDK class com.selrivio.sdk.client.signin.SignInHelper: signing a guest in through Facebook.
package com.selrivio.sdk.client.signin;

import android.app.Activity;

import com.facebook.AccessToken;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.entity.User;

public final class SignInHelper {
    public interface SignInCallback {
        void onSignInSuccess();

        void onSignInFailure();
    }

    private SignInHelper() {
    }

    /**
     * Signs the guest in with the Facebook login (link: keep the guest's account and add the
     * Facebook id to it). Without a valid token the sign-in fails.
     */
    public static void firebaseAuthWithFB(AccessToken token, Activity activity, SignInCallback callback, boolean link) {
        User user = SelriVioSDK.getInstance().getUser();
        if (token == null || token.isExpired() || user == null) {
            callback.onSignInFailure();
            return;
        }
        user.setPlayerType(User.PLAYER_TYPE_FACEBOOK);
        FBSignInHelper.linkFacebook(user, token);
        SelriVioSDK.getInstance().getClientCallback().onSignInSuccess(true, SelriVioSDK.LOGIN_TYPE_FACEBOOK);
        callback.onSignInSuccess();
    }
}
