// Part of the stand-in for the maker's SDK: the quick-match screen (a plain screen built in code).
package com.selrivio.sdk.client.multiplayer.quickmatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.SDKActivity;
import com.selrivio.sdk.client.multiplayer.MultiPlayerDataCache;
import com.selrivio.sdk.client.multiplayer.MultiplayerClient;
import com.selrivio.sdk.client.multiplayer.PlayWithFriendsCache;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.selrivio.sdk.utils.SDKViews;

/**
 * Looks for an opponent (QuickMatchMaker). A match finishes with RESULT_OK and the match extras;
 * cancel, back or no opponent finish with 102. A signed-out player is asked to sign in first.
 */
public class QuickMatchActivity extends SDKActivity {
    private QuickMatchMaker matchMaker;
    private int gameVariant;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameVariant = getIntent().getIntExtra("game_variant", SelriVioSDK.getInstance().getClient().defaultGameVariant());
        LinearLayout screen = SDKViews.column(this, SDKViews.BACKGROUND);
        screen.setGravity(Gravity.CENTER);
        screen.addView(SDKViews.text(this, "Quick match", 24, SDKViews.TEXT, theme == null ? null : theme.getTypeface()));
        screen.addView(SDKViews.text(this, "Looking for an opponent…", 16, SDKViews.SECONDARY_TEXT, null));
        screen.addView(new ProgressBar(this), SDKViews.row(this, 16));
        screen.addView(SDKViews.button(this, "Cancel", null, v -> close()), SDKViews.row(this, 24));
        setContentView(screen, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        SDKAnalyticsCommon.sendCustomEvent(this, "SV_QuickMatch", "QuickMatch", "SV_QuickMatch", "SV_QuickMatch");
        if (validate()) {
            if (GameServiceUtils.isLoggedIn(this)) startSearch();
            else showSignInOptionPopup(true);
        }
    }

    @Override
    public void onSignInSuccess() {
        startSearch();
    }

    private void startSearch() {
        PlayerInfo me = SelriVioSDK.getInstance().userClient(this).getPlayerInfo(gameVariant);
        matchMaker = new QuickMatchMaker(gameVariant, me, new QuickMatchMaker.Listener() {
            @Override
            public void matched(MatchRoom room, boolean owner) {
                MultiPlayerDataCache.getInstance().setCurrentMatchRoom(QuickMatchActivity.this, room);
                PlayerInfo opponent = owner ? room.getJoinerPlayerInfo() : room.getOwnerPlayerInfo();
                PlayWithFriendsCache.getInstance().addPlayerInfo(opponent);
                Intent data = new Intent();
                data.putExtra("match_room_id", room.getRoomId());
                data.putExtra("match_game_variant", room.getOpponentGameVariant());
                data.putExtra("match_type", owner ? MultiplayerClient.MATCH_TYPE_CREATED : MultiplayerClient.MATCH_TYPE_JOINED);
                data.putExtra("opponent_uid", opponent.getUid());
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void failed() {
                Toast.makeText(QuickMatchActivity.this, "No opponent found. Please try again.", Toast.LENGTH_LONG).show();
                setResult(RESULT_SDK_CLOSED);
                finish();
            }
        });
        matchMaker.start();
    }

    private void close() {
        if (matchMaker != null) matchMaker.cancel();
        setResult(RESULT_SDK_CLOSED);
        finish();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (matchMaker != null) matchMaker.cancel();
    }
}
