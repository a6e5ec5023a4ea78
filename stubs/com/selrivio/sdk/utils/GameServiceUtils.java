// Stand-in for the maker's SDK class com.selrivio.sdk.utils.GameServiceUtils: who is signed in.
package com.selrivio.sdk.utils;

import android.content.Context;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.entity.User;

public final class GameServiceUtils {
    private GameServiceUtils() {
    }

    public static boolean isLoggedIn(Context context) {
        return SelriVioSDK.getInstance().getUser() != null;
    }

    /** A guest account from an old SDK version, which must sign in again for friends. */
    public static boolean isDeprecatedGuestLoggedIn() {
        User user = SelriVioSDK.getInstance().getUser();
        return user != null && user.getPlayerType() == User.PLAYER_TYPE_DEPRECATED_GUEST;
    }
}
