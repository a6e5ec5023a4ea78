/*
 * Shows the signed-in player's pending match invitations for one game variant and lets them
 * decline or accept each one. onCreate picks the variant and, once the user is logged in (directly
 * or through onSignInSuccess), showPendingInvitations builds the inbox. It then writes and reads
 * back the server clock so InvitationInboxListener can drop expired rooms and push the rest to
 * updateInbox. Accepting a row calls joinRoom, which lays a waiting-room view over the inbox and
 * hands the room to InvitationRoomJoiner; on success the room is cached and the activity finishes
 * with RESULT_OK extras. Every exit path goes through leaveRoom, which detaches both the listener
 * and the joiner.
 */
package com.selrivio.sdk.client.multiplayer.invitation.inbox;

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

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.client.SDKActivity;
import com.selrivio.sdk.client.multiplayer.MultiPlayerDataCache;
import com.selrivio.sdk.client.multiplayer.MultiplayerClient;
import com.selrivio.sdk.client.multiplayer.PlayWithFriendsCache;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.selrivio.sdk.utils.PrefDao;
import com.selrivio.sdk.utils.SDKGoogleAdManager;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.selrivio.sdk.utils.SDKUiUtils;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

public class InvitationInboxActivity extends SDKActivity {

    /**
     * Intent extra key for the variant; when it is absent, onCreate falls back to the client's
     * defaultGameVariant.
     */
    public static final String EXTRA_GAME_VARIANT = "game_variant";
    /**
     * Set in showPendingInvitations; joinRoom reads the player name from it, which works because
     * accept buttons only exist after the inbox has been built.
     */
    private User user;
    /**
     * Player info for the current variant; its uid selects the inbox path and the decline path.
     * joinRoom may replace it with the info for the invitation's variant.
     */
    private PlayerInfo mPlayerInfo;
    /**
     * Null until showPendingInvitations runs, and updateInbox does nothing while it is null.
     */
    private View invitationInboxView;
    /**
     * Starts as the intent's variant; joinRoom overwrites it with the room's variant when variants
     * are shown, and decline clicks use it to build the record path.
     */
    private int gameVariant;
    /**
     * Set only when the intent carries an opponent_uid that PlayWithFriendsCache knows; it turns
     * the empty-inbox state into a rematch message with the spinner still showing.
     */
    private PlayerInfo playAgainOpponentInfo;
    /**
     * Created once, after the server time is read; leaveRoom detaches it.
     */
    private InvitationInboxListener listener;
    /**
     * Created for each accepted invitation in joinRoom; leaveRoom detaches it.
     */
    private InvitationRoomJoiner joiner;
    /**
     * Only created when the layout shows the ad container, so the lifecycle methods null-check it.
     */
    private AdView adView;

    /**
     * Continues from the sign-in popup opened in onCreate; playAgainOpponentInfo is only looked up
     * on the already-logged-in path, so it stays null here.
     */
    @Override
    public void onSignInSuccess() {
        showPendingInvitations();
    }

    /**
     * Builds the waiting-room screen (local player vs. room owner, marked as connecting) on top of
     * the inbox view, which stays in the root, and then starts the join.
     */
    private void joinRoom(final MatchRoom matchRoom) {

        ViewGroup rootView = rootView();
        // Inflated without attaching so it can be styled first and added explicitly once it is
        // complete.
        final View invitationWaitingRoomView = getLayoutInflater().inflate(R.layout.invite_waiting_room, rootView(), false);
        invitationWaitingRoomView.findViewById(R.id.clWaitingRoom).setBackground(getResources().getDrawable(theme.getBg()));
        invitationWaitingRoomView.findViewById(R.id.cl_top).setBackgroundColor(getResources().getColor(theme.getPrimaryColor()));
        invitationWaitingRoomView.findViewById(R.id.clTopBorder).setBackgroundColor(getResources().getColor(theme.getCardBorderColor()));


        ((ImageView)invitationWaitingRoomView.findViewById(R.id.iv_close)).setImageDrawable(getResources().getDrawable(theme.getCloseBG()));
        ((TextView)invitationWaitingRoomView.findViewById(R.id.tv_connecting)).setTypeface(theme.getTypeface());
        ((TextView)invitationWaitingRoomView.findViewById(R.id.tv_connecting)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));

        ((TextView)invitationWaitingRoomView.findViewById(R.id.tv_game_variant)).setTypeface(theme.getTypeface());
        ((TextView)invitationWaitingRoomView.findViewById(R.id.tv_game_variant)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));

        invitationWaitingRoomView.findViewById(R.id.clPlayerOne).setBackground(getResources().getDrawable(theme.getPopupBG()));
        invitationWaitingRoomView.findViewById(R.id.bgPlayerOne).setBackground(getResources().getDrawable(theme.getPopupFG()));

        ((TextView)invitationWaitingRoomView.findViewById(R.id.tv_player)).setTypeface(theme.getTypeface());
        ((TextView)invitationWaitingRoomView.findViewById(R.id.tv_player)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));

        ((TextView)invitationWaitingRoomView.findViewById(R.id.tv_vs)).setTypeface(theme.getTypeface());
        ((TextView)invitationWaitingRoomView.findViewById(R.id.tv_vs)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));

        // The vs_bg background is cast to GradientDrawable, so the layout must give that view a
        // shape drawable; the tinted drawable is then set back on the view.
        GradientDrawable vsBG = (GradientDrawable)invitationWaitingRoomView.findViewById(R.id.vs_bg).getBackground();
        vsBG.setStroke(getResources().getDimensionPixelOffset(R.dimen.border_05), getResources().getColor(theme.getPrimaryTextColor()));
        vsBG.setColor(getResources().getColor(theme.getPrimaryColor()));
        invitationWaitingRoomView.findViewById(R.id.vs_bg).setBackground(vsBG);

        invitationWaitingRoomView.findViewById(R.id.clPlayerTwo).setBackground(getResources().getDrawable(theme.getPopupBG()));
        invitationWaitingRoomView.findViewById(R.id.bgPlayerTwo).setBackground(getResources().getDrawable(theme.getPopupFG()));

        ((TextView)invitationWaitingRoomView.findViewById(R.id.tv_player_two)).setTypeface(theme.getTypeface());
        ((TextView)invitationWaitingRoomView.findViewById(R.id.tv_player_two)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));

        ((TextView)invitationWaitingRoomView.findViewById(R.id.tv_status_two)).setTypeface(theme.getTypeface());
        ((TextView)invitationWaitingRoomView.findViewById(R.id.tv_status_two)).setTextColor(getResources().getColor(theme.getSecondaryTextColor()));

        // The share section is hidden because this side joins an existing room rather than hosting
        // one.
        invitationWaitingRoomView.findViewById(R.id.cl_share).setVisibility(View.GONE);

        ((TextView) invitationWaitingRoomView.findViewById(R.id.tv_player)).setText(user.getPlayerName());
        ((TextView) invitationWaitingRoomView.findViewById(R.id.tv_player_two)).setText(matchRoom.getOwnerPlayerInfo().getPlayerName());
        ((TextView) invitationWaitingRoomView.findViewById(R.id.tv_status_two)).setText(R.string.sdk_connecting_text);
        // Closing while connecting stops the listener and the joiner and finishes with
        // RESULT_SDK_CLOSED.
        invitationWaitingRoomView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDKAnalyticsCommon.sendCustomEvent(InvitationInboxActivity.this, "ConnectingClosed", "InvitationInbox", "Closed", "Closed");
                leaveRoom(true);
            }
        });

        // When variants are shown, the room's variant also becomes the one used to join:
        // gameVariant and mPlayerInfo switch to it. Otherwise the joiner uses the intent's variant
        // and the player info loaded for the inbox.
        if(SelriVioSDK.getInstance().getClient().showGameVariant()) {
            invitationWaitingRoomView.findViewById(R.id.tv_game_variant).setVisibility(View.VISIBLE);
            ((TextView) invitationWaitingRoomView.findViewById(R.id.tv_game_variant)).setText(SelriVioSDK.getInstance().getClientCallback().gameVariantTitle(matchRoom.getOpponentGameVariant()));

            invitationWaitingRoomView.findViewById(R.id.iv_game_variant).setVisibility(View.VISIBLE);
            // A failed image lookup is only logged, so the join still goes ahead without the
            // variant image.
            try {
                ((ImageView) invitationWaitingRoomView.findViewById(R.id.iv_game_variant)).setImageDrawable(getResources().getDrawable(SelriVioSDK.getInstance().getClientCallback().gameVariantImage(matchRoom.getOpponentGameVariant())));
            } catch (Exception e) {
                SDKLoggingHelper.logException(InvitationInboxActivity.class.getSimpleName(), e);
            }

            mPlayerInfo = SelriVioSDK.getInstance().userClient(this).getPlayerInfo(matchRoom.getOpponentGameVariant());
            gameVariant = matchRoom.getOpponentGameVariant();
        }
        rootView.addView(invitationWaitingRoomView);


        // Joiner failure is routed into the same exit path as the close button. Success stores the
        // room and returns its id, variant, match type and owner uid to the caller.
        joiner = new InvitationRoomJoiner(gameVariant, mPlayerInfo, new InvitationRoomJoinerCallback() {
            @Override
            public void onFail() {
                InvitationInboxActivity.this.onFail();
            }

            @Override
            public void startGame(MatchRoom matchRoom) {
                // The room is cached before finishing so the caller can find it by the returned
                // match_room_id.
                MultiPlayerDataCache.getInstance().setCurrentMatchRoom(InvitationInboxActivity.this,matchRoom);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("match_room_id", matchRoom.getRoomId());
                resultIntent.putExtra("match_game_variant", matchRoom.getOpponentGameVariant());
                resultIntent.putExtra("match_type", MultiplayerClient.MATCH_TYPE_JOINED);
                resultIntent.putExtra("opponent_uid", matchRoom.getOwnerPlayerInfo().getUid());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
        // Started only after the waiting view is in place, so a fast callback finds the screen
        // ready.
        joiner.joinRoom(matchRoom);
    }

    /**
     * Shared teardown. Both pieces are null-checked because the listener exists only after the
     * server time is read and the joiner only after an accept. Pass false when the activity is
     * already going away (onDestroy), so finish is not requested again.
     */
    private void leaveRoom(boolean exitScreen) {
        if (listener != null) {
            listener.leaveRoom();
        }
        if (joiner != null) {
            joiner.leaveRoom();
        }

        if (exitScreen) {
            // RESULT_SDK_CLOSED marks an abandoned or failed flow, unlike RESULT_CANCELED from the
            // inbox's own close button.
            setResult(RESULT_SDK_CLOSED);
            finish();
        }
    }

    /**
     * Common handler for joiner failure, inbox listener errors and a cancelled server-time read;
     * all of them close the screen.
     */
    private void onFail() {
        leaveRoom(true);
    }

    /**
     * Builds and themes the inbox view, adds it to the root, then starts the two-step scan: stamp
     * the server time, then attach the invitation listener.
     */
    private void showPendingInvitations() {
        user = SelriVioSDK.getInstance().getUser();

        ViewGroup rootView = rootView();
        invitationInboxView = getLayoutInflater().inflate(R.layout.invitation_inbox_view, rootView(), false);

        invitationInboxView.findViewById(R.id.clInvitationInboxRoot).setBackground(getResources().getDrawable(theme.getBg()));
        ((ProgressBar)invitationInboxView.findViewById(R.id.pb_loading)).getIndeterminateDrawable().
                setColorFilter(getResources().getColor(theme.getPrimaryTextColor()),
                        PorterDuff.Mode.SRC_IN);
        invitationInboxView.findViewById(R.id.cl_top).setBackgroundColor(getResources().getColor(theme.getPrimaryColor()));
        invitationInboxView.findViewById(R.id.clTopBorder).setBackgroundColor(getResources().getColor(theme.getCardBorderColor()));

        ((TextView)invitationInboxView.findViewById(R.id.tv_player)).setTypeface(theme.getTypeface());
        ((TextView)invitationInboxView.findViewById(R.id.tv_player)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));

        ((TextView)invitationInboxView.findViewById(R.id.tv_player_hint)).setTypeface(theme.getTypeface());
        ((TextView)invitationInboxView.findViewById(R.id.tv_player_hint)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));

        ((TextView)invitationInboxView.findViewById(R.id.tv_title)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView)invitationInboxView.findViewById(R.id.tv_title)).setTypeface(theme.getTypeface());

        ((ImageView)invitationInboxView.findViewById(R.id.iv_close)).setImageDrawable(getResources().getDrawable(theme.getCloseBG()));

        ((TextView)invitationInboxView.findViewById(R.id.tv_no_invitations)).setTypeface(theme.getTypeface());
        ((TextView)invitationInboxView.findViewById(R.id.tv_no_invitations)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));

        // Ads are loaded only if the inflated layout leaves the ad container visible.
        if(invitationInboxView.findViewById(R.id.adView).getVisibility() == View.VISIBLE) {
            adView = SDKGoogleAdManager.initAdView(this);
            ((LinearLayout)invitationInboxView.findViewById(R.id.adView)).addView(adView);
            SDKGoogleAdManager.refreshAd(adView, this);
        }

        // The plain close reports RESULT_CANCELED. The listener is detached later, when onDestroy
        // calls leaveRoom(false).
        invitationInboxView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                SDKAnalyticsCommon.sendCustomEvent(InvitationInboxActivity.this, "InvitationClosed", "InvitationInbox", "Closed", "Closed");
                finish();
            }
        });

        rootView.addView(invitationInboxView);

        ((TextView)invitationInboxView.findViewById(R.id.tv_player)).setText(user.getPlayerName());
        // Loaded for the intent's variant and dereferenced right away for the avatar; its uid keys
        // the inbox records.
        mPlayerInfo = SelriVioSDK.getInstance().userClient(this).getPlayerInfo(gameVariant);
        SDKUiUtils.loadPlayerImage(invitationInboxView.findViewById(R.id.iv_player), this, mPlayerInfo.getImgUri());

        // Writes the server-timestamp placeholder and reads the node back once. The value read
        // gives a server-side clock for the expiry check instead of the device's clock.
        SDKRemoteDatabaseHelper.serverTimeTable().setValue(ServerValue.TIMESTAMP);
        SDKRemoteDatabaseHelper.serverTimeTable().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Guards against building a second listener if this callback fires again.
                if (listener == null) {
                    long serverTime = (Long) snapshot.getValue();
                    // Only a positive time is saved to preferences, but the listener gets the
                    // value either way. With 0 and an expiry of 60000 the cutoff is -60000, so no
                    // room with a non-negative creation time counts as expired.
                    if (serverTime > 0) {
                        PrefDao.saveLongVal(SelriVioSDK.getInstance().getAppContext(), "pref_server_time", (Long) snapshot.getValue());
                    }

                    listener = new InvitationInboxListener(gameVariant, mPlayerInfo, new InvitationListenerCallback() {
                        @Override
                        public void onDataChange(List<MatchRoom> matchRooms) {
                            updateInbox(matchRooms);
                        }

                        @Override
                        public void onError() {
                            InvitationInboxActivity.this.onFail();
                        }
                    }, serverTime);
                    // Attaches the persistent listener; every later change to the inbox records
                    // arrives in updateInbox.
                    listener.startScan();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Without a server time the expiry filter can't be built, so the screen closes.
                InvitationInboxActivity.this.onFail();
            }
        });
    }

    /**
     * Redraws the inbox in one of three states: a list of rooms, empty while waiting for a rematch
     * opponent, or plainly empty. It is called for every listener update and after each decline.
     */
    private void updateInbox(final List<MatchRoom> matchRooms) {
        if (invitationInboxView != null) {
            if (matchRooms != null && matchRooms.size() > 0) {
                invitationInboxView.findViewById(R.id.pb_loading).setVisibility(View.INVISIBLE);
                LinearLayout layout = invitationInboxView.findViewById(R.id.ll_invitations);
                layout.setVisibility(View.VISIBLE);
                invitationInboxView.findViewById(R.id.tv_no_invitations).setVisibility(View.INVISIBLE);
                // The list is rebuilt from scratch each time, so repeated updates replace rows
                // instead of adding duplicates.
                layout.removeAllViews();

                for (final MatchRoom room : matchRooms) {
                    View view = getLayoutInflater().inflate(R.layout.invitation_row, layout, false);
                    view.findViewById(R.id.clInvitationRoot).setBackground(getResources().getDrawable(theme.getCardPopupBG()));
                    view.findViewById(R.id.bgInvitation).setBackground(getResources().getDrawable(theme.getCardPopupFG()));

                    ((TextView)view.findViewById(R.id.tv_game_variant)).setTypeface(theme.getTypeface());
                    ((TextView)view.findViewById(R.id.tv_game_variant)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));

                    ((TextView)view.findViewById(R.id.tvFirstTurn)).setTypeface(theme.getTypeface());
                    ((TextView)view.findViewById(R.id.tvFirstTurn)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));

                    ((TextView)view.findViewById(R.id.tv_player)).setTypeface(theme.getTypeface());
                    ((TextView)view.findViewById(R.id.tv_player)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));

                    ((TextView)view.findViewById(R.id.tv_decline)).setTypeface(theme.getTypeface());
                    ((TextView)view.findViewById(R.id.tv_decline)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
                    view.findViewById(R.id.bgDecline).setBackground(getResources().getDrawable(theme.getPopupBG()));
                    view.findViewById(R.id.tv_decline).setBackground(getResources().getDrawable(theme.getPopupFG()));

                    ((TextView)view.findViewById(R.id.tv_accept)).setTypeface(theme.getTypeface());
                    ((TextView)view.findViewById(R.id.tv_accept)).setTextColor(getResources().getColor(theme.getBtnTextColor()));
                    view.findViewById(R.id.tv_accept).setBackground(getResources().getDrawable(theme.getBtnBG()));

                    ((TextView) view.findViewById(R.id.tv_player)).setText(room.getOwnerPlayerInfo().getPlayerName());
                    SDKUiUtils.loadPlayerImage(view.findViewById(R.id.iv_player), this, room.getOwnerPlayerInfo().getImgUri());
                    // Declining deletes this room's record under the player's inbox for the
                    // current gameVariant, then removes it from the list and redraws at once. The
                    // listener will also deliver the changed data and redraw again.
                    view.findViewById(R.id.tv_decline).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SDKAnalyticsCommon.sendCustomEvent(InvitationInboxActivity.this, "InvitationDeclined", "InvitationInbox", "InvitationDeclined", "InvitationDeclined");
                            // Remove the declined invitation record
                            SDKRemoteDatabaseHelper.friendsMatchRoomRecord(gameVariant, mPlayerInfo.getUid(), room.getRoomId()).setValue(null);
                            matchRooms.remove(room);
                            updateInbox(matchRooms);
                        }
                    });

                    // Accepting does not stop the inbox listener; it keeps running until
                    // leaveRoom.
                    view.findViewById(R.id.tv_accept).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SDKAnalyticsCommon.sendCustomEvent(InvitationInboxActivity.this, "InvitationAccepted", "InvitationInbox", "InvitationAccepted", "InvitationAccepted");
                            joinRoom(room);
                        }
                    });

                    // Same variant-display rule as in joinRoom, applied per row with the room's
                    // variant.
                    if(SelriVioSDK.getInstance().getClient().showGameVariant()) {
                        view.findViewById(R.id.tv_game_variant).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.tv_game_variant)).setText(SelriVioSDK.getInstance().getClientCallback().gameVariantTitle(room.getOpponentGameVariant()));

                        view.findViewById(R.id.iv_game_variant).setVisibility(View.VISIBLE);
                        try {
                            ((ImageView) view.findViewById(R.id.iv_game_variant)).setImageDrawable(getResources().getDrawable(SelriVioSDK.getInstance().getClientCallback().gameVariantImage(room.getOpponentGameVariant())));
                        } catch (Exception e) {
                            SDKLoggingHelper.logException(InvitationInboxActivity.class.getSimpleName(), e);
                        }
                    }
                    layout.addView(view);
                }
            } else if (playAgainOpponentInfo != null) {
                SDKAnalyticsCommon.sendCustomEvent(this, "NoInvitations", "InvitationInbox", "NoInvitations", "NoInvitations");
                invitationInboxView.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
                invitationInboxView.findViewById(R.id.tv_no_invitations).setVisibility(View.VISIBLE);
                invitationInboxView.findViewById(R.id.ll_invitations).setVisibility(View.INVISIBLE);
                ((TextView) invitationInboxView.findViewById(R.id.tv_no_invitations)).setText(getString(R.string.no_invitations_yet_rematch, playAgainOpponentInfo.getPlayerName()));
            } else {
                // Plain empty state: the spinner is hidden and only the no-invitations text is
                // shown.
                SDKAnalyticsCommon.sendCustomEvent(this, "NoInvitations", "InvitationInbox", "NoInvitations", "NoInvitations");
                invitationInboxView.findViewById(R.id.tv_no_invitations).setVisibility(View.VISIBLE);
                ((TextView) invitationInboxView.findViewById(R.id.tv_no_invitations)).setText(getString(R.string.no_invitations_yet));
                invitationInboxView.findViewById(R.id.ll_invitations).setVisibility(View.INVISIBLE);
                invitationInboxView.findViewById(R.id.pb_loading).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Back does not call super; it goes through leaveRoom(true), so the caller receives
     * RESULT_SDK_CLOSED.
     */
    @Override
    public void onBackPressed() {
        SDKAnalyticsCommon.sendCustomEvent(this, "InvitationBackpressed", "InvitationInbox", "BackPressed", "BackPressed");
        leaveRoom(true);
    }

    /**
     * Contract between InvitationInboxListener and this activity. onDataChange receives the
     * non-expired rooms (possibly an empty list), and onError reports a cancelled listener.
     */
    interface InvitationListenerCallback {
        void onDataChange(List<MatchRoom> matchRooms);
        void onError();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk);
        // The variant is read before validation so every later path uses the same value.
        gameVariant = getIntent().getIntExtra(EXTRA_GAME_VARIANT, SelriVioSDK.getInstance().getClient().defaultGameVariant());
        // If validate() fails, no inbox or sign-in popup is shown, but the screen-view event below
        // is still sent.
        if (validate()) {
            // If the user is not logged in, the sign-in popup is shown and onSignInSuccess
            // continues the flow.
            if (GameServiceUtils.isLoggedIn(this)) {
                String opponentUid = getIntent().getStringExtra("opponent_uid");
                if (!SDKUiUtils.isEmpty(opponentUid)) {
                    // A rematch opponent is used only if the cache still holds their player info;
                    // otherwise the normal empty message applies.
                    if (PlayWithFriendsCache.getInstance().getPlayerInfo(opponentUid) != null) {
                        playAgainOpponentInfo = PlayWithFriendsCache.getInstance().getPlayerInfo(opponentUid);
                    }
                }
                showPendingInvitations();
            } else {
                showSignInOptionPopup(true);
            }
        }
        SDKAnalyticsCommon.sendCustomEvent(this, "SV_InvitationInbox", "InvitationInbox", "SV_InvitationInbox", "SV_InvitationInbox");
    }

    /**
     * Runs after every finish path, so leaveRoom may run a second time. Passing false detaches the
     * listener and joiner without requesting finish again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }

        SDKAnalyticsCommon.sendCustomEvent(this, "InvitationBackpressed", "InvitationInbox", "Destroyed", "Destroyed");
        leaveRoom(false);
    }

    /**
     * Keeps the banner in step with the activity lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
