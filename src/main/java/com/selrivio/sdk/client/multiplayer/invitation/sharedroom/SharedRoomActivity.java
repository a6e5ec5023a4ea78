/*
 * Lets a signed-in player join a shared match room whose id comes in the launching Intent. The
 * room is read once, and it is shown only if no player has yet been picked or joined and the owner
 * is someone else. The waiting room shows this player against the owner, and a SharedRoomJoiner
 * follows the room from then on. When the game starts, the room goes into MultiPlayerDataCache and
 * the screen finishes with RESULT_OK and the match extras. Back, close, expiry, decline and
 * failure all finish with RESULT_SDK_CLOSED.
 */
package com.selrivio.sdk.client.multiplayer.invitation.sharedroom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.client.SDKActivity;
import com.selrivio.sdk.client.multiplayer.MultiPlayerDataCache;
import com.selrivio.sdk.client.multiplayer.MultiplayerClient;
import com.selrivio.sdk.client.multiplayer.invitation.inbox.InvitationInboxActivity;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.selrivio.sdk.utils.SDKGoogleAdManager;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.selrivio.sdk.utils.SDKUiUtils;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class SharedRoomActivity extends SDKActivity {
    /**
     * Intent extra holding the shared room id; if it is missing or empty, onCreate finishes before
     * anything else runs.
     */
    public final static String EXTRA_MATCH_ROOM_ID = "room_id";
    private String roomId;
    private ViewGroup rootView;
    private AdView adView;
    private User user;
    /**
     * This player's info for the room's opponent game variant; the joiner writes it as requester
     * and later as joiner.
     */
    private PlayerInfo mPlayerInfo;

    /**
     * Stays null until showRoomView, so leaving during the initial read only finishes the screen.
     */
    private SharedRoomJoiner joiner;

    @Override
    public void onBackPressed() {
        SDKAnalyticsCommon.sendCustomEvent(this, "InvitationBackpressed", "InvitationInbox", "BackPressed", "BackPressed");
        // Replaces the default back handling: the join is left first, then the screen finishes
        // with RESULT_SDK_CLOSED.
        leaveRoom(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk);

        roomId = getIntent().getStringExtra(EXTRA_MATCH_ROOM_ID);

        if (SDKUiUtils.isEmpty(roomId)) {
            finish();
            return;
        }

        // A signed-out user gets the sign-in popup first; onSignInSuccess then starts the same
        // fetchRoom.
        if (validate()) {
            if (GameServiceUtils.isLoggedIn(this)) {
                fetchRoom();
            } else {
                showSignInOptionPopup(true);
            }
        }

        SDKAnalyticsCommon.sendCustomEvent(this, "SV_InvitationInbox", "InvitationInbox", "SV_InvitationInbox", "SV_InvitationInbox");
    }

    private void fetchRoom() {
        rootView = rootView();
        // Inflated with attachToRoot false and added by hand, so it covers the screen while the
        // room is read.
        View loaderView = getLayoutInflater().inflate(R.layout.signin_loader_view, rootView, false);
        ((ProgressBar) loaderView.findViewById(R.id.pb_loading)).getIndeterminateDrawable().setColorFilter(getResources().getColor(theme.getPrimaryTextColor()), PorterDuff.Mode.SRC_IN);
        // Swallow clicks while the loader is shown
        loaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rootView.addView(loaderView);
        // A single read, used only to decide whether the room can be joined; live updates come
        // later from the joiner's own listener.
        SDKRemoteDatabaseHelper.getSharedMatchRoomRef(roomId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The screen was left or destroyed while the read was pending: no join request.
                if (isFinishing() || isDestroyed()) return;
                if (dataSnapshot.exists()) {
                    MatchRoom room = dataSnapshot.getValue(MatchRoom.class);
                    // A room that already has a toBeJoiner or a joiner has been given to a player,
                    // so it is handled like a deleted one and the screen finishes.
                    if (room == null || room.getToBeJoiner() != null || room.getJoinerPlayerInfo() != null) {
                        roomExpired();
                        return;
                    }
                    showRoomView(room);
                } else {
                    roomExpired();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                onFail();
            }
        });
    }


    /**
     * Delegates to the joiner, which does nothing once its join has ended. onDestroy passes false
     * because the activity is already going away.
     */
    private void leaveRoom(boolean finish) {
        if (joiner != null) joiner.leaveRoom();

        if (finish) {
            setResult(RESULT_SDK_CLOSED);
            finish();
        }
    }

    /**
     * For now roomExpired and onFail do the same thing: leave and finish with RESULT_SDK_CLOSED.
     */
    private void roomExpired() {
        leaveRoom(true);
    }

    private void onFail() {
        leaveRoom(true);
    }

    private void showRoomView(MatchRoom room) {
        user = SelriVioSDK.getInstance().getUser();
        // A player cannot join a room they own: the owner's uid is compared with the SDK user's
        // uid, and a match fails the screen.
        if (room.getOwnerPlayerInfo().getUid().equals(user.getUid())) {
            onFail();
            return;
        }
        // The info is picked by the room's opponent game variant, so the joined player shows with
        // that variant's data.
        mPlayerInfo = SelriVioSDK.getInstance().userClient(this).getPlayerInfo(room.getOpponentGameVariant());

        rootView = rootView();
        View waitingRoom = getLayoutInflater().inflate(R.layout.invite_waiting_room, rootView(), false);

        waitingRoom.findViewById(R.id.clWaitingRoom).setBackground(getResources().getDrawable(theme.getBg()));

        waitingRoom.findViewById(R.id.cl_top).setBackgroundColor(getResources().getColor(theme.getPrimaryColor()));
        waitingRoom.findViewById(R.id.clTopBorder).setBackgroundColor(getResources().getColor(theme.getCardBorderColor()));

        ((ImageView) waitingRoom.findViewById(R.id.iv_close)).setImageDrawable(getResources().getDrawable(theme.getCloseBG()));

        ((TextView) waitingRoom.findViewById(R.id.tv_connecting)).setTypeface(theme.getTypeface());
        ((TextView) waitingRoom.findViewById(R.id.tv_connecting)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView) waitingRoom.findViewById(R.id.tv_game_variant)).setTypeface(theme.getTypeface());
        ((TextView) waitingRoom.findViewById(R.id.tv_game_variant)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));

        waitingRoom.findViewById(R.id.clPlayerOne).setBackground(getResources().getDrawable(theme.getPopupBG()));
        waitingRoom.findViewById(R.id.bgPlayerOne).setBackground(getResources().getDrawable(theme.getPopupFG()));
        ((TextView) waitingRoom.findViewById(R.id.tv_player)).setTypeface(theme.getTypeface());
        ((TextView) waitingRoom.findViewById(R.id.tv_player)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView) waitingRoom.findViewById(R.id.tv_vs)).setTypeface(theme.getTypeface());
        ((TextView) waitingRoom.findViewById(R.id.tv_vs)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        waitingRoom.findViewById(R.id.clPlayerTwo).setBackground(getResources().getDrawable(theme.getPopupBG()));
        waitingRoom.findViewById(R.id.bgPlayerTwo).setBackground(getResources().getDrawable(theme.getPopupFG()));
        ((TextView) waitingRoom.findViewById(R.id.tv_player_two)).setTypeface(theme.getTypeface());
        ((TextView) waitingRoom.findViewById(R.id.tv_player_two)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView) waitingRoom.findViewById(R.id.tv_status_two)).setTypeface(theme.getTypeface());
        ((TextView) waitingRoom.findViewById(R.id.tv_status_two)).setTextColor(getResources().getColor(theme.getSecondaryTextColor()));

        waitingRoom.findViewById(R.id.cl_share).setBackground(getResources().getDrawable(theme.getSecondaryPopupBG()));
        waitingRoom.findViewById(R.id.bgShare).setBackground(getResources().getDrawable(theme.getPopupFG()));
        ((TextView) waitingRoom.findViewById(R.id.tv_share_room)).setTypeface(theme.getTypeface());
        ((TextView) waitingRoom.findViewById(R.id.tv_share_room)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));

        // The cast needs the vs_bg background in the layout to be a GradientDrawable. It gets a
        // border_05 wide stroke in the primary text color and a primary color fill.
        GradientDrawable gd = (GradientDrawable) waitingRoom.findViewById(R.id.vs_bg).getBackground();
        gd.setStroke(getResources().getDimensionPixelOffset(R.dimen.border_05), getResources().getColor(theme.getPrimaryTextColor()));

        gd.setColor(getResources().getColor(theme.getPrimaryColor()));
        waitingRoom.findViewById(R.id.vs_bg).setBackground(gd);


        ((TextView) waitingRoom.findViewById(R.id.tv_player)).setText(user.getPlayerName());
        SDKUiUtils.loadPlayerImage(waitingRoom.findViewById(R.id.iv_player), this, user.getPlayerImg());
        SDKUiUtils.loadPlayerImage(waitingRoom.findViewById(R.id.iv_player_two), this, room.getOwnerPlayerInfo().getImgUri());

        ((TextView) waitingRoom.findViewById(R.id.tv_player_two)).setText(room.getOwnerPlayerInfo().getPlayerName());

        ((TextView) waitingRoom.findViewById(R.id.tv_status_two)).setText(R.string.sdk_connecting_text);

        // Closing while connecting leaves the room and finishes, the same way as back.
        waitingRoom.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKAnalyticsCommon.sendCustomEvent(SharedRoomActivity.this, "ConnectingClosed", "InvitationInbox", "Closed", "Closed");
                leaveRoom(true);
            }
        });

        // The game variant title and image are shown only when the client enables it; otherwise
        // they keep their layout visibility.
        if (SelriVioSDK.getInstance().getClient().showGameVariant()) {
            waitingRoom.findViewById(R.id.tv_game_variant).setVisibility(View.VISIBLE);
            ((TextView) waitingRoom.findViewById(R.id.tv_game_variant)).setText(SelriVioSDK.getInstance().getClientCallback().gameVariantTitle(room.getOpponentGameVariant()));

            waitingRoom.findViewById(R.id.iv_game_variant).setVisibility(View.VISIBLE);
            // getDrawable throws if the callback returns an id that is not a drawable; the error
            // is logged and the image is left as the layout set it.
            try {
                ((ImageView) waitingRoom.findViewById(R.id.iv_game_variant)).setImageDrawable(getResources().getDrawable(SelriVioSDK.getInstance().getClientCallback().gameVariantImage(room.getOpponentGameVariant())));
            } catch (Exception e) {
                SDKLoggingHelper.logException(InvitationInboxActivity.class.getSimpleName(), e);
            }
        }

        waitingRoom.findViewById(R.id.cl_share).setVisibility(View.GONE);

        // The ad is built only when the layout makes its container visible; otherwise adView stays
        // null and the pause, resume and destroy calls skip it.
        if (waitingRoom.findViewById(R.id.adView).getVisibility() == View.VISIBLE) {
            adView = SDKGoogleAdManager.initAdView(this);
            ((LinearLayout) waitingRoom.findViewById(R.id.adView)).addView(adView);
            SDKGoogleAdManager.refreshAd(adView, this);
        }

        rootView.addView(waitingRoom);


        // The joiner's callbacks map its outcomes onto this screen's results.
        joiner = new SharedRoomJoiner(room, mPlayerInfo, new SharedRoomJoinerCallback() {
            @Override
            public void declined() {
                // An unqualified onFail() here calls the callback's own onFail below, which
                // forwards to the activity, so a decline ends just like a failure.
                onFail();
            }

            @Override
            public void onFail() {
                // The qualified call is needed; an unqualified onFail() would call this same
                // method again without end.
                SharedRoomActivity.this.onFail();
            }

            @Override
            public void startGame(MatchRoom room) {
                // The room is cached before finishing, so the caller, which gets only the id,
                // variant and MATCH_TYPE_JOINED, can read the full room from the cache.
                MultiPlayerDataCache.getInstance().setCurrentMatchRoom(SharedRoomActivity.this, room);
                Intent data = new Intent();
                data.putExtra("match_room_id", room.getRoomId());
                data.putExtra("match_game_variant", room.getOpponentGameVariant());
                data.putExtra("match_type", MultiplayerClient.MATCH_TYPE_JOINED);
                setResult(Activity.RESULT_OK, data);
                finish();

            }
        });

        // The join starts only after the waiting room has been added, so updates always have a
        // screen to end.
        joiner.joinRoom(roomId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) adView.destroy();
        SDKAnalyticsCommon.sendCustomEvent(this, "InvitationBackpressed", "InvitationInbox", "Destroyed", "Destroyed");
        // The join is left without calling finish again. After startGame the joiner's callback is
        // already cleared, so this does nothing.
        leaveRoom(false);
    }


    @Override
    public void onPause() {
        super.onPause();

        if (adView != null)
            adView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null)
            adView.resume();
    }

    @Override
    public void onSignInSuccess() {
        // The sign-in popup path ends here and continues the same way as an already signed-in
        // start.
        fetchRoom();
    }
}
