// Stand-in for the maker's SDK user client (SelriVioSDK.userClient): sign-in, profile, the player as rooms carry it.
package com.selrivio.sdk.client.user;

import android.content.Context;
import android.content.Intent;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.signin.SignInActivity;
import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.utils.PrefDao;

public class UserClient {
    private final Context context;

    public UserClient(Context context) {
        this.context = context;
    }

    /** The sign-in screen: RESULT_OK once signed in. */
    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class);
    }

    /** The profile screen: RESULT_OK after a change, 103 after signing out. */
    public Intent getProfileEditIntent() {
        return new Intent(context, ProfileActivity.class);
    }

    /** Keeps the current server time as the last one known. */
    public void updateServerTime() {
        PrefDao.saveLongVal(context, "pref_server_time", SelriVioSDK.getInstance().serverTime());
    }

    /** The signed-in player for a game variant, with their leaderboard score; null when signed out. */
    public PlayerInfo getPlayerInfo(int gameVariant) {
        User user = SelriVioSDK.getInstance().getUser();
        if (user == null) return null;
        PlayerInfo info = user.buildPlayer();
        info.setGameVariant(gameVariant);
        LeaderBoardData data = SelriVioSDK.getInstance().leaderboardClient(context).leaderBoardData(true);
        if (data != null) info.setScore(data.getScore());
        return info;
    }
}
