/*
 * Lets a signed-in player choose an opponent for a friends match, drawing each panel as a view
 * layered on rootView(). showFriendsListView builds a hub of game friends loaded from Firestore in
 * batches, Facebook friends, recent players and a player search; picking someone leads to
 * onOpponentSelect, whose waiting room drives an InvitationRoomCreator. Create Room draws 8-digit
 * ids until the Realtime Database has no room by that id, then passes the id to
 * SharableRoomCreator; Join Room starts the shared-room screen for result. A joined opponent ends
 * the screen with RESULT_OK through onMatchFound; close, back, expiry and failure go through
 * leaveRoom.
 */
package com.selrivio.sdk.client.multiplayer.invitation.select;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.client.SDKActivity;
import com.selrivio.sdk.client.multiplayer.MultiPlayerDataCache;
import com.selrivio.sdk.client.multiplayer.MultiplayerClient;
import com.selrivio.sdk.client.multiplayer.PlayWithFriendsCache;
import com.selrivio.sdk.client.multiplayer.invitation.select.creator.InvitationRoomCreator;
import com.selrivio.sdk.client.multiplayer.invitation.select.creator.InvitationRoomCreatorCallback;
import com.selrivio.sdk.client.multiplayer.invitation.select.creator.SharableRoomCreator;
import com.selrivio.sdk.client.multiplayer.invitation.select.creator.SharableRoomCreatorCallback;
import com.selrivio.sdk.client.signin.FBSignInHelper;
import com.selrivio.sdk.client.signin.SignInHelper;
import com.selrivio.sdk.entity.FBFriend;
import com.selrivio.sdk.entity.Friend;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.RecentPlayerInfo;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.selrivio.sdk.utils.PrefDao;
import com.selrivio.sdk.utils.SDKGoogleAdManager;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.selrivio.sdk.utils.SDKNetworkHelper;
import com.selrivio.sdk.utils.SDKUiUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SelectOpponentActivity extends SDKActivity {

    /**
     * Intent extra holding the game variant; onCreate falls back to the client's
     * defaultGameVariant() when it is absent, and the value then feeds getPlayerInfo, both room
     * creators and every share text.
     */
    public static final String EXTRA_GAME_VARIANT = "game_variant";

    /**
     * One SecureRandom shared by all instances supplies the digits of every generated room id.
     */
    private static final SecureRandom ROOM_ID_RANDOM = new SecureRandom();

    /**
     * Signed-in user, read from the SDK in showFriendsListView or in the rematch path of onCreate;
     * its uid keys the friends-list records and is excluded from search results, so those paths
     * must run after it is set.
     */
    private User user;
    private InvitationRoomCreator roomCreator;
    private SharableRoomCreator sharingRoomCreator;
    /**
     * Container that the hub, waiting rooms, popups and loaders are added to and removed from. It
     * is assigned in showFriendsListView and onOpponentSelect; onCreate's rematch branch uses a
     * local of the same name, so this field stays null until onOpponentSelect sets it.
     */
    private ViewGroup rootView;
    private View friendsListView;
    /**
     * Search overlay while it is open, null otherwise; onBackPressed, the search query callback
     * and the text watcher test it to know whether the overlay still exists.
     */
    private View searchView;
    /**
     * Last key passed to searchPlayers and the lower bound of its query; the hub's search button
     * resets it to empty before opening the overlay.
     */
    private String currentSearchString;
    private int gameVariant;
    /**
     * Adapters are kept as fields so later refreshes can replace their data instead of building
     * new ones; each is created only when its RecyclerView has no adapter yet.
     */
    private GameFriendsListAdapter gameFriendsListAdapter;
    /**
     * Set only on the rematch path in onCreate; when non-null the waiting room's share heading
     * uses the rematch wording.
     */
    private PlayerInfo playAgainOpponentInfo;
    /**
     * The player's own PlayerInfo for the current game variant; it is the inviter passed to room
     * creators and the recent players adapter, so it must be loaded before any list or room is
     * built.
     */
    private PlayerInfo mPlayerInfo;
    private FBFriendsListAdapter fbFriendsListAdapter;
    private PlayerSearchAdapter playerSearchAdapter;
    /**
     * Banner of the most recently built view whose ad container is visible; onPause, onResume and
     * onDestroy forward to this reference.
     */
    private AdView adView;
    /**
     * Text of the room id box before the current edit, used to roll back input longer than eight
     * characters.
     */
    private String enteredRoomId = "";
    /**
     * First-turn choice passed to InvitationRoomCreator.createRoom: -1 for random (the default),
     * MatchRoom.FIRST_TURN_OWNER for the inviter or MatchRoom.FIRST_TURN_JOINER for the opponent.
     * Only the turn popup changes it, so invitations started without the popup use whatever value
     * it holds at that moment.
     */
    private int firstTurn = -1;

    /**
     * Records playerInfo as a game friend twice: in PlayWithFriendsCache, so lists can be refilled
     * at once, and as a Friend document under the user's friends-list collection. The document's
     * time comes from a round trip to the Realtime Database: the server time is written to
     * serverTimeTable and then read back once.
     */
    private void addToFriends(PlayerInfo playerInfo) {
        PlayWithFriendsCache.getInstance().addGameFriend(playerInfo);
        // ServerValue.TIMESTAMP makes the database store its own clock value instead of a device
        // time.
        SDKRemoteDatabaseHelper.serverTimeTable().setValue(ServerValue.TIMESTAMP);
        SDKRemoteDatabaseHelper.serverTimeTable().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                // Only a positive value is saved to the pref_server_time preference; the Friend
                // record below is written either way.
                if ((Long) snapshot.getValue() > 0) {
                    PrefDao.saveLongVal(SelriVioSDK.getInstance().getAppContext(), "pref_server_time", (Long) snapshot.getValue());
                }
                // The document id is the friend's uid, so adding the same player again overwrites
                // that document with a newer time rather than adding a duplicate.
                SDKRemoteDatabaseHelper.friendsListRecord(user.getUid()).document(playerInfo.getUid()).set(new Friend(playerInfo.getUid(), (Long) snapshot.getValue()));
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
    }

    /**
     * Finds a free sharable room id and starts the room with it. waitingRoomView and loaderView
     * come from onRoomCreate, and prevIds starts empty. Each call makes one single-value lookup;
     * on a collision it calls itself again with the grown list, so ids are tried one at a time
     * until a free one is found or a lookup is cancelled.
     */
    private void createSharableRoom(View waitingRoomView, View loaderView, List<String> prevIds) {
        // A new candidate is drawn until it is not in prevIds, the ids already looked up, so an id
        // the lookup below found taken is not drawn again.
        String selectedRoomId = generateRoomId();
        while (prevIds.contains(selectedRoomId)) {
            selectedRoomId = generateRoomId();
        }
        // Sent on every attempt, so a creation that meets two taken ids logs this event three
        // times.
        SDKAnalyticsCommon.sendCustomEvent(this,
                "CreateRoomStarted",
                "InviteFriends",
                "CreateRoomStarted",
                "CreateRoomStarted");
        // A copy is needed for the listener because selectedRoomId is reassigned in the loop and
        // so cannot be captured by the inner class.
        final String finalSelectedRoomId = selectedRoomId;
        SDKRemoteDatabaseHelper.getSharedMatchRoomRef(selectedRoomId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                // The screen was left while the id was looked up: no room is created.
                if (isFinishing() || isDestroyed()) return;
                // No data at the id means no room uses it. The Collision_ label counts the ids
                // found taken before this one, since prevIds does not hold this id yet when the
                // event is sent; two taken ids give Collision_2.
                if (!snapshot.exists()) {
                    SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                            "CreateRoomFinished",
                            "InviteFriends",
                            "Collision_"+prevIds.size(),
                            "UniqueRoomId_"+finalSelectedRoomId);
                    // The share card, hidden by onRoomCreate, is revealed only now, with the
                    // heading followed by the same id handed to createRoom.
                    waitingRoomView.findViewById(R.id.cl_share).setVisibility(View.VISIBLE);
                    ((TextView)waitingRoomView.findViewById(R.id.tv_share_room)).setText(getString(R.string.private_room_heading_with_room_code) + finalSelectedRoomId);
                    // The creator was built in onRoomCreate before any id existed; it receives the
                    // id only here.
                    sharingRoomCreator.createRoom(finalSelectedRoomId);
                    prevIds.add(finalSelectedRoomId);
                    loaderView.setVisibility(View.GONE);
                    // The full-screen loader added by onRoomCreate goes away only once an id is
                    // settled, so the waiting room cannot be used before then.
                    rootView.removeView(loaderView);
                } else{
                    // Room id already taken, try another one
                    prevIds.add(finalSelectedRoomId);
                    // The retry reuses the same views and list; there is no limit on attempts.
                    createSharableRoom(waitingRoomView, loaderView, prevIds);
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
                // A cancelled lookup ends the whole screen through leaveRoom(true) before the
                // analytics event is sent.
                onFail();
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                        "CreateRoomCancelled",
                        "InviteFriends",
                        "CreateRoomCancelled",
                        "CreateRoomCancelled");
            }
        });
    }

    // Random 8-digit room id
    private String generateRoomId() {
        // n is 10,000,000, so nextInt(9 * n) yields 0 to 89,999,999 and i runs from 10,000,000 to
        // 99,999,999: always eight digits, never a leading zero. A draw of 2,345,678 gives
        // 12345678. The join popup accepts only codes of exactly this length.
        int n = (int) Math.pow(10, 7);
        int i = (n + ROOM_ID_RANDOM.nextInt(9 * n));
        return i+"";
    }

    /**
     * Hides the soft keyboard for the window holding etSearch; any exception is logged and not
     * rethrown, so keyboard trouble does not interrupt a search.
     */
    private void hideKeyBoard(EditText etSearch) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
            }
        } catch (Exception e) {
            SDKLoggingHelper.logException(SelectOpponentActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Removing the overlay and nulling searchView belong together: the null is what pending search
     * callbacks, the text watcher and onBackPressed check.
     */
    private void hidePlayerSearchView() {
        if (searchView != null) {
            rootView.removeView(searchView);
            searchView = null;
        }
    }

    /**
     * Any invitation or shared room is left in every case. finish=true also ends the screen with result code
     * 102; that is the result for close, back, expiry, failure and the old-version opponent.
     * finish=false is used from onDestroy, where the activity is already going away.
     */
    private void leaveRoom(boolean finish) {
        // Each creator is null until its room type is started on this screen, so closing from the
        // hub leaves no room.
        if(roomCreator != null) {
            roomCreator.leaveRoom();
        }
        if(sharingRoomCreator != null) {
            sharingRoomCreator.leaveRoom();
        }
        if(finish) {
            setResult(RESULT_SDK_CLOSED);
            finish();
        }
    }

    /**
     * Shorthand for leaveRoom(true), used by failures in this class's own listeners. The room
     * creator callbacks declare their own onFail, so inside them that name means the callback
     * method and they call leaveRoom directly.
     */
    private void onFail() {
        leaveRoom(true);
    }

    private void onFbFriendSelect(FBFriend fbFriend) {
        // A Facebook friend already resolved to a game player is taken from the cache and skips
        // the lookup. In both branches myInfo is built by buildPlayerWithFBPlayerName from
        // mPlayerInfo.
        PlayerInfo playerInfo = PlayWithFriendsCache.getInstance().getFBPlayerInfo(fbFriend.getFbId());
        if(playerInfo != null) {
            showSelectTurnView(playerInfo, user.buildPlayerWithFBPlayerName(mPlayerInfo));
        } else {
            View loaderView = getLayoutInflater().inflate(R.layout.signin_loader_view, rootView, false);
            // The empty click listener makes the loader consume taps, so views beneath it cannot
            // be pressed during the lookup.
            loaderView.setOnClickListener(v -> { });
            rootView.addView(loaderView);
            SDKRemoteDatabaseHelper.fbPlayerRecord(fbFriend.getFbId()).get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                QuerySnapshot snapshots = task.getResult();
                                User playerUser = null;
                                // The first entry whose toObject(User.class) is not null is taken and the
                                // loop stops. If no entry qualifies, or the task branch fails, the
                                // loader is removed and nothing else is shown.
                                for (DocumentSnapshot snapshot : snapshots.getDocuments()) {
                                    playerUser = snapshot.toObject(User.class);
                                    if (playerUser != null) {
                                        // Caching the resolved player lets the next tap on the
                                        // same friend take the cached path above.
                                        PlayWithFriendsCache.getInstance().addFBPlayerInfo(playerUser.buildPlayer(fbFriend));
                                        break;
                                    }
                                }
                                if(playerUser != null) {
                                    rootView.removeView(loaderView);
                                    showSelectTurnView(playerUser.buildPlayer(fbFriend), user.buildPlayerWithFBPlayerName(mPlayerInfo));
                                } else {
                                    rootView.removeView(loaderView);
                                }
                            }  else {
                                rootView.removeView(loaderView);
                            }
                        }
                    });
        }
    }

    /**
     * Ends the screen with RESULT_OK for both invitation and sharable rooms. The room is stored as
     * the current match and the joiner's info cached before the result carries match_room_id,
     * match_type MATCH_TYPE_CREATED and the joiner's uid as opponent_uid.
     */
    private void onMatchFound(MatchRoom matchRoom) {
        MultiPlayerDataCache.getInstance().setCurrentMatchRoom(this, matchRoom);
        PlayWithFriendsCache.getInstance().addPlayerInfo(matchRoom.getJoinerPlayerInfo());
        Intent intent = new Intent();
        intent.putExtra("match_room_id", matchRoom.getRoomId());
        intent.putExtra("match_type", MultiplayerClient.MATCH_TYPE_CREATED);
        intent.putExtra("opponent_uid", matchRoom.getJoinerPlayerInfo().getUid());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shows the waiting room for a direct invitation and starts it. The view is themed, filled and
     * added first; only then is the InvitationRoomCreator built and createRoom called with the
     * current firstTurn.
     */
    private void onOpponentSelect(PlayerInfo opponentInfo, PlayerInfo myInfo) {
        SDKAnalyticsCommon.sendCustomEvent(this,
                "InvitationSend",
                "InviteFriends",
                "Send",
                "Send");
        // Needed because the rematch path in onCreate reaches this method without setting the
        // field, and rootView.addView below uses it.
        rootView = rootView();
        View view = getLayoutInflater().inflate(R.layout.invite_waiting_room, rootView(), false);
        view.findViewById(R.id.clWaitingRoom).setBackground(getResources().getDrawable(theme.getBg()));
        view.findViewById(R.id.cl_top).setBackgroundColor(getResources().getColor(theme.getPrimaryColor()));
        view.findViewById(R.id.clTopBorder).setBackgroundColor(getResources().getColor(theme.getCardBorderColor()));
        ((ImageView)view.findViewById(R.id.iv_close)).setImageDrawable(getResources().getDrawable(theme.getCloseBG()));
        ((TextView)view.findViewById(R.id.tv_connecting)).setTypeface(theme.getTypeface());
        ((TextView)view.findViewById(R.id.tv_connecting)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView)view.findViewById(R.id.tv_game_variant)).setTypeface(theme.getTypeface());
        ((TextView)view.findViewById(R.id.tv_game_variant)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        view.findViewById(R.id.clPlayerOne).setBackground(getResources().getDrawable(theme.getPopupBG()));
        view.findViewById(R.id.bgPlayerOne).setBackground(getResources().getDrawable(theme.getPopupFG()));
        ((TextView)view.findViewById(R.id.tv_player)).setTypeface(theme.getTypeface());
        ((TextView)view.findViewById(R.id.tv_player)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView)view.findViewById(R.id.tv_vs)).setTypeface(theme.getTypeface());
        ((TextView)view.findViewById(R.id.tv_vs)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        view.findViewById(R.id.clPlayerTwo).setBackground(getResources().getDrawable(theme.getPopupBG()));
        view.findViewById(R.id.bgPlayerTwo).setBackground(getResources().getDrawable(theme.getPopupFG()));
        ((TextView)view.findViewById(R.id.tv_player_two)).setTypeface(theme.getTypeface());
        ((TextView)view.findViewById(R.id.tv_player_two)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView)view.findViewById(R.id.tv_id_two)).setTypeface(theme.getTypeface());
        ((TextView)view.findViewById(R.id.tv_id_two)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView)view.findViewById(R.id.tv_status_two)).setTypeface(theme.getTypeface());
        ((TextView)view.findViewById(R.id.tv_status_two)).setTextColor(getResources().getColor(theme.getSecondaryTextColor()));
        view.findViewById(R.id.cl_share).setBackground(getResources().getDrawable(theme.getSecondaryPopupBG()));
        view.findViewById(R.id.bgShare).setBackground(getResources().getDrawable(theme.getPopupFG()));
        ((TextView)view.findViewById(R.id.tv_share_room)).setTypeface(theme.getTypeface());
        ((TextView)view.findViewById(R.id.tv_share_room)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));

        // The cast requires the vs badge background in the layout to be a GradientDrawable; its
        // stroke and fill are retinted to the theme.
        GradientDrawable myGrad = (GradientDrawable) view.findViewById(R.id.vs_bg).getBackground();
        myGrad.setStroke(getResources().getDimensionPixelOffset(R.dimen.border_05), getResources().getColor(theme.getPrimaryTextColor()));
        myGrad.setColor(getResources().getColor(theme.getPrimaryColor()));
        view.findViewById(R.id.vs_bg).setBackground(myGrad);
        // A banner is created only when the layout shows the ad container; it replaces the adView
        // reference used by the lifecycle methods.
        if(view.findViewById(R.id.adView).getVisibility() == View.VISIBLE) {
            adView = SDKGoogleAdManager.initAdView(this);
            ((LinearLayout) view.findViewById(R.id.adView)).addView(adView);
            SDKGoogleAdManager.refreshAd(adView, this);
        }
        // When the client enables it, the variant's title and image come from the client callback.
        if(SelriVioSDK.getInstance().getClient().showGameVariant()) {
            view.findViewById(R.id.tv_game_variant).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.tv_game_variant)).setText(SelriVioSDK.getInstance().getClientCallback().gameVariantTitle(gameVariant));
            view.findViewById(R.id.iv_game_variant).setVisibility(View.VISIBLE);
            ((ImageView)view.findViewById(R.id.iv_game_variant)).setImageDrawable(getResources().getDrawable(SelriVioSDK.getInstance().getClientCallback().gameVariantImage(gameVariant)));
        }
        ((TextView) view.findViewById(R.id.tv_player)).setText(user.getPlayerName());
        // An opponent with a Facebook name shows that name as the main label and the player name
        // beneath it; otherwise only the player name appears.
        if (SDKUiUtils.isNotEmpty(opponentInfo.getFbName())) {
            ((TextView) view.findViewById(R.id.tv_player_two)).setText(opponentInfo.getFbName());
            view.findViewById(R.id.tv_id_two).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_id_two)).setText(opponentInfo.getPlayerName());
        } else {
            ((TextView) view.findViewById(R.id.tv_player_two)).setText(opponentInfo.getPlayerName());
        }
        // A Facebook image URL takes priority over the player's own image, with R.drawable.user
        // passed along for the load.
        if (SDKUiUtils.isNotEmpty(opponentInfo.getFbImgUrl())) {
            SDKNetworkHelper.loadImage(opponentInfo.getFbImgUrl(), view.findViewById(R.id.iv_player_two), R.drawable.user);
        } else {
            SDKUiUtils.loadPlayerImage(view.findViewById(R.id.iv_player_two), this, opponentInfo.getImgUri());
        }
        SDKUiUtils.loadPlayerImage(view.findViewById(R.id.iv_player), this, user.getPlayerImg());
        ((TextView) view.findViewById(R.id.tv_status_two)).setText(R.string.sdk_connecting_text);
        // The rematch wording is chosen when onCreate started this screen with a known opponent.
        if (playAgainOpponentInfo != null) {
            ((TextView) view.findViewById(R.id.tv_share_room)).setText(getString(R.string.sdk_share_room_rematch, opponentInfo.getPlayerName()) + "\n" + opponentInfo.getPlayerName());
        } else {
            ((TextView) view.findViewById(R.id.tv_share_room)).setText(getString(R.string.sdk_share_room) + "\n" + opponentInfo.getPlayerName());
        }
        // The text is built when the button is pressed, from the client's share text, URL and note
        // for this variant; the two share buttons build the same text and differ only in target
        // and analytics label.
        view.findViewById(R.id.iv_share).setOnClickListener(v -> {
            String shareText = getString(R.string.sdk_share_text) + opponentInfo.getPlayerName() +
                    SelriVioSDK.getInstance().getClient().roomShareText(gameVariant) +
                    getString(R.string.sdk_join_room) + SelriVioSDK.getInstance().getClient().roomShareUrl(gameVariant) + "\n\n" +
                    SelriVioSDK.getInstance().getClient().sharableRoomNoteText(gameVariant);
            shareRoomOnOtherChannels(shareText);
            SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                    "InvitationShared",
                    "InviteFriends",
                    "Normal",
                    "Normal_share");
        });
        view.findViewById(R.id.iv_whatsapp).setOnClickListener(v -> {
            String shareText = getString(R.string.sdk_share_text) + opponentInfo.getPlayerName() +
                    SelriVioSDK.getInstance().getClient().roomShareText(gameVariant) +
                    getString(R.string.sdk_join_room) + SelriVioSDK.getInstance().getClient().roomShareUrl(gameVariant) + "\n\n" +
                    SelriVioSDK.getInstance().getClient().sharableRoomNoteText(gameVariant);
            shareOnWhatsApp(shareText);
            SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                    "InvitationShared",
                    "InviteFriends",
                    "Whatsapp",
                    "Whatsapp_share");
        });
        // Closing abandons the invitation and ends the screen.
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            leaveRoom(true);
            SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                    "InvitationClosed",
                    "InviteFriends",
                    "InvitationClosed",
                    "InvitationClosed");
        });
        rootView.addView(view);
        // The callbacks route every outcome: expiry and failure show a toast and close the screen,
        // a joined opponent finishes with the match, and an opponent on an unsupported SDK version
        // gets a toast naming them before the screen closes.
        roomCreator = new InvitationRoomCreator(gameVariant, myInfo, opponentInfo, new InvitationRoomCreatorCallback() {
            @Override
            public void roomExpired() {
                // The toast is posted through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SelectOpponentActivity.this, R.string.sdk_invitation_expired, Toast.LENGTH_LONG).show();
                    }
                });
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                        "InvitedRoomExpired",
                        "InviteFriends",
                        "Expired",
                        "Expired");
                leaveRoom(true);
            }

            @Override
            public void onFail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SelectOpponentActivity.this, R.string.sdk_invitation_declined, Toast.LENGTH_LONG).show();
                    }
                });
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                        "InvitedRoomFailed",
                        "InviteFriends",
                        "Failed",
                        "Failed");
                leaveRoom(true);
            }

            @Override
            public void opponentJoined(MatchRoom matchRoom) {
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                        "InvitedRoomJoined",
                        "InviteFriends",
                        "Joined",
                        "Joined");
                onMatchFound(matchRoom);
            }

            @Override
            public void opponentOldApp(MatchRoom matchRoom) {
                String message = matchRoom.getJoinerPlayerInfo().getPlayerName() + " " + getResources().getString(R.string.opponent_sdk_version_not_supported_prefix);
                Toast.makeText(SelectOpponentActivity.this, message, Toast.LENGTH_LONG).show();
                leaveRoom(true);
            }
        });
        // createRoom gets -1, owner or joiner, as last set by the turn popup.
        roomCreator.createRoom(firstTurn);
    }

    /**
     * Shows the waiting room for a sharable room, whose second slot waits for whoever has the
     * code. The SharableRoomCreator is built without an id; the share card stays hidden and a
     * loader covers the screen until createSharableRoom finds a free id and calls createRoom.
     * rootView must already be set; this method is reached only from the hub's Create Room button,
     * after showFriendsListView has set it.
     */
    private void onRoomCreate() {
        View view = getLayoutInflater().inflate(R.layout.invite_waiting_room, rootView(), false);
        view.findViewById(R.id.clWaitingRoom).setBackground(getResources().getDrawable(theme.getBg()));
        view.findViewById(R.id.cl_top).setBackgroundColor(getResources().getColor(theme.getPrimaryColor()));
        view.findViewById(R.id.clTopBorder).setBackgroundColor(getResources().getColor(theme.getCardBorderColor()));
        ((ImageView)view.findViewById(R.id.iv_close)).setImageDrawable(getResources().getDrawable(theme.getCloseBG()));
        ((TextView)view.findViewById(R.id.tv_connecting)).setTypeface(theme.getTypeface());
        ((TextView)view.findViewById(R.id.tv_connecting)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView)view.findViewById(R.id.tv_game_variant)).setTypeface(theme.getTypeface());
        ((TextView)view.findViewById(R.id.tv_game_variant)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        view.findViewById(R.id.clPlayerOne).setBackground(getResources().getDrawable(theme.getPopupBG()));
        view.findViewById(R.id.bgPlayerOne).setBackground(getResources().getDrawable(theme.getPopupFG()));
        ((TextView)view.findViewById(R.id.tv_player)).setTypeface(theme.getTypeface());
        ((TextView)view.findViewById(R.id.tv_player)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView)view.findViewById(R.id.tv_vs)).setTypeface(theme.getTypeface());
        ((TextView)view.findViewById(R.id.tv_vs)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        view.findViewById(R.id.clPlayerTwo).setBackground(getResources().getDrawable(theme.getPopupBG()));
        view.findViewById(R.id.bgPlayerTwo).setBackground(getResources().getDrawable(theme.getPopupFG()));
        ((TextView)view.findViewById(R.id.tv_player_two)).setTypeface(theme.getTypeface());
        ((TextView)view.findViewById(R.id.tv_player_two)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView)view.findViewById(R.id.tv_status_two)).setTypeface(theme.getTypeface());
        ((TextView)view.findViewById(R.id.tv_status_two)).setTextColor(getResources().getColor(theme.getSecondaryTextColor()));
        view.findViewById(R.id.cl_share).setBackground(getResources().getDrawable(theme.getSecondaryPopupBG()));
        view.findViewById(R.id.bgShare).setBackground(getResources().getDrawable(theme.getPopupFG()));
        ((TextView)view.findViewById(R.id.tv_share_room)).setTypeface(theme.getTypeface());
        ((TextView)view.findViewById(R.id.tv_share_room)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        GradientDrawable myGrad = (GradientDrawable) view.findViewById(R.id.vs_bg).getBackground();
        myGrad.setStroke(getResources().getDimensionPixelOffset(R.dimen.border_05), getResources().getColor(theme.getPrimaryTextColor()));
        myGrad.setColor(getResources().getColor(theme.getPrimaryColor()));
        view.findViewById(R.id.vs_bg).setBackground(myGrad);
        // The creator exists before its id does, so the share buttons below read roomShareUrl()
        // and roomId() from it when pressed rather than during setup.
        sharingRoomCreator = new SharableRoomCreator(gameVariant, mPlayerInfo, new SharableRoomCreatorCallback(){

            @Override
            public void opponentRequested(PlayerInfo opponentInfo) {
                // A requesting player replaces the placeholder and is shown as connecting, while
                // the share card is hidden.
                view.findViewById(R.id.cl_share).setVisibility(View.INVISIBLE);
                SDKUiUtils.loadPlayerImage(view.findViewById(R.id.iv_player_two), SelectOpponentActivity.this, opponentInfo.getImgUri());
                ((TextView) view.findViewById(R.id.tv_player_two)).setText(opponentInfo.getPlayerName());
                ((TextView) view.findViewById(R.id.tv_status_two)).setText(R.string.sdk_connecting_text);
            }

            // Expiry, failure, join and old-version cases are handled as for invitations; only the
            // analytics event names differ.
            @Override
            public void roomExpired() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SelectOpponentActivity.this, R.string.sdk_invitation_expired, Toast.LENGTH_LONG).show();
                    }
                });
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                        "CreateRoomExpired",
                        "InviteFriends",
                        "Expired",
                        "Expired");
                leaveRoom(true);
            }

            @Override
            public void onFail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SelectOpponentActivity.this, R.string.sdk_invitation_declined, Toast.LENGTH_LONG).show();
                    }
                });
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                        "CreateRoomFailed",
                        "InviteFriends",
                        "Failed",
                        "Failed");
                leaveRoom(true);
            }

            @Override
            public void opponentJoined(MatchRoom matchRoom) {
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                        "CreateRoomJoined",
                        "InviteFriends",
                        "Joined",
                        "Joined");
                onMatchFound(matchRoom);
            }

            @Override
            public void opponentOldApp(MatchRoom matchRoom) {
                String message = matchRoom.getJoinerPlayerInfo().getPlayerName() + " " + getResources().getString(R.string.opponent_sdk_version_not_supported_prefix);
                Toast.makeText(SelectOpponentActivity.this, message, Toast.LENGTH_LONG).show();
                leaveRoom(true);
            }
        });

        if(view.findViewById(R.id.adView).getVisibility() == View.VISIBLE) {
            adView = SDKGoogleAdManager.initAdView(this);
            ((LinearLayout) view.findViewById(R.id.adView)).addView(adView);
            SDKGoogleAdManager.refreshAd(adView, this);
        }
        if(SelriVioSDK.getInstance().getClient().showGameVariant()) {
            view.findViewById(R.id.tv_game_variant).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.tv_game_variant)).setText(SelriVioSDK.getInstance().getClientCallback().gameVariantTitle(gameVariant));
            view.findViewById(R.id.iv_game_variant).setVisibility(View.VISIBLE);
            ((ImageView)view.findViewById(R.id.iv_game_variant)).setImageDrawable(getResources().getDrawable(SelriVioSDK.getInstance().getClientCallback().gameVariantImage(gameVariant)));
        }
        ((TextView) view.findViewById(R.id.tv_player)).setText(user.getPlayerName());
        SDKUiUtils.loadPlayerImage(view.findViewById(R.id.iv_player), this, user.getPlayerImg());
        ((TextView) view.findViewById(R.id.tv_player_two)).setText(getString(R.string.sdk_player_2));
        ((TextView) view.findViewById(R.id.tv_status_two)).setText(getString(R.string.sdk_waiting));
        ((TextView) view.findViewById(R.id.tv_share_room)).setText(getString(R.string.private_room_heading));
        // The shared text ends with the client's create-room note followed by the eight-digit room
        // id.
        view.findViewById(R.id.iv_share).setOnClickListener(v -> {
            String shareText = getString(R.string.sdk_share_text) +
                    SelriVioSDK.getInstance().getClient().roomShareText(gameVariant) +
                    getString(R.string.sdk_join_room) + sharingRoomCreator.roomShareUrl() + "\n\n" +
                    SelriVioSDK.getInstance().getClient().createRoomNoteText(gameVariant)  + " " + sharingRoomCreator.roomId();
            shareRoomOnOtherChannels(shareText);
            SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                    "RoomShared",
                    "InviteFriends",
                    "Normal",
                    "Normal_share");
        });
        view.findViewById(R.id.iv_whatsapp).setOnClickListener(v -> {
            String shareText = getString(R.string.sdk_share_text) +
                    SelriVioSDK.getInstance().getClient().roomShareText(gameVariant) +
                    getString(R.string.sdk_join_room) + sharingRoomCreator.roomShareUrl() + "\n\n" +
                    SelriVioSDK.getInstance().getClient().createRoomNoteText(gameVariant) + " " + sharingRoomCreator.roomId();
            shareOnWhatsApp(shareText);
            SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                    "RoomShared",
                    "InviteFriends",
                    "Whatsapp",
                    "Whatsapp_share");
        });
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            leaveRoom(true);
            SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                    "RoomClosed",
                    "InviteFriends",
                    "RoomClosed",
                    "RoomClosed");
        });
        rootView.addView(view);
        // The share card stays hidden until createSharableRoom reveals it with the room code.
        view.findViewById(R.id.cl_share).setVisibility(View.INVISIBLE);
        // The loader blocks taps through its empty click listener and tints its spinner with the
        // theme's text color; createSharableRoom removes it once an id is chosen.
        View loaderView = getLayoutInflater().inflate(R.layout.signin_loader_view, rootView, false);
        ProgressBar pbLoading = loaderView.findViewById(R.id.pb_loading);

        pbLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(theme.getPrimaryTextColor()), PorterDuff.Mode.SRC_IN);
        loaderView.setOnClickListener(v -> { });
        rootView.addView(loaderView);
        // The id search starts with an empty list of tried ids.
        createSharableRoom(view, loaderView, new ArrayList<>());
    }

    /**
     * Opens a popup where the player types a room code. Only exactly eight characters start a
     * join, which launches the shared-room screen for result with request code 9003, the code
     * onActivityResult matches.
     */
    private void onRoomJoinClick() {
        SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                "SharingRoomJoin",
                "SharingRoomJoin",
                "EnterRoomID",
                "EnterRoomID");
        View joinRoomPopup = getLayoutInflater().inflate(R.layout.join_room_popup, rootView, false);
        joinRoomPopup.findViewById(R.id.clJoinRoomPopup).setBackground(getResources().getDrawable(theme.getPopupBG()));
        joinRoomPopup.findViewById(R.id.bgJoinRoomPopup).setBackground(getResources().getDrawable(theme.getPopupFG()));
        ((TextView)joinRoomPopup.findViewById(R.id.tv_enter_room_id)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView)joinRoomPopup.findViewById(R.id.tv_enter_room_id)).setTypeface(theme.getTypeface());
        joinRoomPopup.findViewById(R.id.bgEnterRoomId).setBackground(getResources().getDrawable(theme.getCardPopupBG()));
        joinRoomPopup.findViewById(R.id.et_enter_room_id).setBackground(getResources().getDrawable(theme.getCardPopupFG()));
        ((EditText)joinRoomPopup.findViewById(R.id.et_enter_room_id)).setTypeface(theme.getTypeface());
        ((EditText)joinRoomPopup.findViewById(R.id.et_enter_room_id)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((ImageView)joinRoomPopup.findViewById(R.id.iv_remove)).setImageDrawable(getResources().getDrawable(theme.getCloseBG()));
        joinRoomPopup.findViewById(R.id.tv_join_room_cta).setBackground(getResources().getDrawable(theme.getBtnBG()));
        ((TextView)joinRoomPopup.findViewById(R.id.tv_join_room_cta)).setTextColor(getResources().getColor(theme.getBtnTextColor()));
        ((TextView)joinRoomPopup.findViewById(R.id.tv_join_room_cta)).setTypeface(theme.getTypeface());
        EditText etRoomId = joinRoomPopup.findViewById(R.id.et_enter_room_id);
        // Limits the room id input to 8 characters
        etRoomId.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            // Stores the text as it was before each edit, so onTextChanged can restore it.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                enteredRoomId = s.toString();
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Input past eight characters is rolled back to the stored text. The watcher is
                // detached around setText because setText would otherwise fire it again. With
                // 12345678 entered, typing 9 gives nine characters and the box returns to
                // 12345678.
                if (s.length() > 8) {
                    etRoomId.removeTextChangedListener(this);
                    etRoomId.setText(enteredRoomId);
                    etRoomId.addTextChangedListener(this);
                } else {
                    enteredRoomId = s.toString();
                }
            }
        });
        joinRoomPopup.findViewById(R.id.tv_join_room_cta).setOnClickListener(v -> {
            // Shorter codes are ignored without any message.
            if(etRoomId.getText().toString().length() == 8) {
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                        "SharingRoomJoin",
                        "SharingRoomJoin",
                        "JoinClick",
                        "JoinClick");
                joinRoomPopup.setVisibility(View.GONE);
                rootView.removeView(joinRoomPopup);
                // The popup is removed before launching; a successful join comes back through
                // onActivityResult.
                SelectOpponentActivity.this.startActivityForResult(SelriVioSDK.getInstance().multiplayerClient(SelectOpponentActivity.this).getSharedRoomIntent(etRoomId.getText().toString()), 9003);
            }
        });
        joinRoomPopup.findViewById(R.id.iv_remove).setOnClickListener(v -> {
            joinRoomPopup.setVisibility(View.GONE);
            rootView.removeView(joinRoomPopup);
        });
        rootView.addView(joinRoomPopup);
    }

    /**
     * Fills the Facebook friends card and is re-entered by its own callbacks until a list or
     * message is shown. With null it decides what comes first: Facebook login, linking a guest
     * account, or fetching the friends list; with a list it shows the list or the no-friends
     * message. When Facebook login is disabled or remote config hides the feature, the card and
     * its borders are hidden.
     */
    private void populateFacebookFriendsView(List<FBFriend> fblist) {
        if(SelriVioSDK.getInstance().getClient().isFBLoginEnabled() &&
                SDKRemoteConfigHelper.canShowFBFriends()) {
            // The invite button shares the app's own share text, not a room.
            friendsListView.findViewById(R.id.tv_invite_friends).setOnClickListener(v -> {
                String appShareText = SelriVioSDK.getInstance().getClientCallback().appShareText();
                shareRoomOnOtherChannels(appShareText);
                SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                        "FBAppShareClicked",
                        "FBAppShareClicked",
                        "FBAppShareClicked",
                        "FBAppShareClicked");
            });
            // Not logged in to Facebook: the login button requests email, public_profile and
            // user_friends, and a new CallbackManager is stored in the inherited
            // mFBCallbackManager for the login result.
            if (FBSignInHelper.isFBLoggedIn() == false) {
                friendsListView.findViewById(R.id.rv_fb_friends).setVisibility(View.INVISIBLE);
                friendsListView.findViewById(R.id.fb_login).setVisibility(View.VISIBLE);
                ((LoginButton) friendsListView.findViewById(R.id.fb_login)).setReadPermissions(Arrays.asList(new String[]{"email", "public_profile", "user_friends"}));
                mFBCallbackManager = CallbackManager.Factory.create();
                // Pressing login swaps the button for a spinner; every failure path below swaps
                // them back.
                friendsListView.findViewById(R.id.fb_login).setOnClickListener(view -> {
                    SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                            "LoginWithFBClickedFriends",
                            "Login",
                            "LoginWithFBClickedFriends",
                            "LoginWithFBClickedFriends");
                    friendsListView.findViewById(R.id.fb_login).setVisibility(View.INVISIBLE);
                    friendsListView.findViewById(R.id.pb_fb_login_loading).setVisibility(View.VISIBLE);
                });
                ((LoginButton) friendsListView.findViewById(R.id.fb_login)).registerCallback(mFBCallbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Guest accounts are signed in to Firebase with the new Facebook token,
                        // and success calls this activity's onSignInSuccess, which rebuilds the
                        // hub. Other users go through FBSignInHelper.onFBLogin and then re-enter
                        // this method with null to fetch their friends.
                        if(user != null && (user.getPlayerType() == User.PLAYER_TYPE_GUEST ||
                                user.getPlayerType() == User.PLAYER_TYPE_DEPRECATED_GUEST)) {
                            SignInHelper.firebaseAuthWithFB(loginResult.getAccessToken(), SelectOpponentActivity.this, new SignInHelper.SignInCallback() {
                                @Override
                                public void onSignInSuccess() {
                                    SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                                            "FBFriendsAdded",
                                            "Login",
                                            "FBFriendsAdded",
                                            "FBFriendsAdded");
                                    SelectOpponentActivity.this.onSignInSuccess();
                                }

                                @Override
                                public void onSignInFailure() {
                                    SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                                            "FBFriendsAddFailed",
                                            "Login",
                                            "FBFriendsAddFailed",
                                            "onSignInFailure");
                                    friendsListView.findViewById(R.id.fb_login).setVisibility(View.VISIBLE);
                                    friendsListView.findViewById(R.id.pb_fb_login_loading).setVisibility(View.INVISIBLE);
                                }
                            }, true);
                        } else {
                            FBSignInHelper.onFBLogin(SelectOpponentActivity.this, new FBSignInHelper.FBLoginCallback() {
                                @Override
                                public void onSuccess() {
                                    SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                                            "FBFriendsAdded",
                                            "Login",
                                            "FBFriendsAdded",
                                            "FBFriendsAdded");
                                    populateFacebookFriendsView(null);
                                }

                                @Override
                                public void onFailure() {
                                    SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                                            "FBFriendsAddFailed",
                                            "Login",
                                            "FBFriendsAddFailed",
                                            "onFailure");
                                    friendsListView.findViewById(R.id.fb_login).setVisibility(View.VISIBLE);
                                    friendsListView.findViewById(R.id.pb_fb_login_loading).setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                        SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                                "FBFriendsAddFailed",
                                "Login",
                                "FBFriendsAddFailed",
                                "onCancel");
                        SelriVioSDK.getInstance().getClientCallback().logException(SelectOpponentActivity.class.getSimpleName(), new Exception("Facebook Login cancelled"));
                        friendsListView.findViewById(R.id.fb_login).setVisibility(View.VISIBLE);
                        friendsListView.findViewById(R.id.pb_fb_login_loading).setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                                "FBFriendsAddFailed",
                                "Login",
                                "FBFriendsAddFailed",
                                "onError");
                        SelriVioSDK.getInstance().getClientCallback().logException(SelectOpponentActivity.class.getSimpleName(), exception);
                        friendsListView.findViewById(R.id.fb_login).setVisibility(View.VISIBLE);
                        friendsListView.findViewById(R.id.pb_fb_login_loading).setVisibility(View.INVISIBLE);
                        Toast.makeText(SelectOpponentActivity.this, getResources().getString(R.string.sdk_login_failed), Toast.LENGTH_SHORT).show();
                    }
                });
            } else if(user != null && (user.getPlayerType() == User.PLAYER_TYPE_GUEST ||
                    user.getPlayerType() == User.PLAYER_TYPE_DEPRECATED_GUEST)) {
                // Already logged in to Facebook but still a guest: the existing token is used for
                // the Firebase sign-in without showing the login button.
                friendsListView.findViewById(R.id.fb_login).setVisibility(View.INVISIBLE);
                friendsListView.findViewById(R.id.pb_fb_login_loading).setVisibility(View.VISIBLE);
                SignInHelper.firebaseAuthWithFB(FBSignInHelper.fbAccessToken(), SelectOpponentActivity.this, new SignInHelper.SignInCallback() {
                    @Override
                    public void onSignInSuccess() {
                        SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                                "FBFriendsAdded",
                                "Login",
                                "FBFriendsAdded",
                                "FBFriendsAdded");
                        SelectOpponentActivity.this.onSignInSuccess();
                    }

                    @Override
                    public void onSignInFailure() {
                        SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                                "FBFriendsAddFailed",
                                "Login",
                                "FBFriendsAddFailed",
                                "onSignInFailure");
                        friendsListView.findViewById(R.id.fb_login).setVisibility(View.VISIBLE);
                        friendsListView.findViewById(R.id.pb_fb_login_loading).setVisibility(View.INVISIBLE);
                    }
                }, true);
            } else {
                // Logged in and not a guest: a null list starts the fetch and shows its spinner.
                // The callback re-enters with the data, which reaches one of the branches below,
                // and then shows the list view and hides the spinner.
                if (fblist == null) {
                    friendsListView.findViewById(R.id.rv_fb_friends).setVisibility(View.INVISIBLE);
                    friendsListView.findViewById(R.id.pb_fb_login_loading).setVisibility(View.GONE);
                    friendsListView.findViewById(R.id.tv_no_facebook_friends).setVisibility(View.GONE);
                    friendsListView.findViewById(R.id.fb_login).setVisibility(View.GONE);
                    friendsListView.findViewById(R.id.pb_fb_friends_loading).setVisibility(View.VISIBLE);
                    FBSignInHelper.fetchFacebookFriendsList(this, new FBSignInHelper.FBFriendsCallback() {
                        @Override
                        public void friendsList(List<FBFriend> data) {
                            populateFacebookFriendsView(data);
                            friendsListView.findViewById(R.id.rv_fb_friends).setVisibility(View.VISIBLE);
                            friendsListView.findViewById(R.id.pb_fb_friends_loading).setVisibility(View.GONE);
                        }
                    });
                } else if (fblist.size() > 0) {
                    // The adapter is created once per friends view and reused. Later lists replace
                    // its data, so the friend-select callback is only set the first time.
                    friendsListView.findViewById(R.id.fb_login).setVisibility(View.GONE);
                    friendsListView.findViewById(R.id.tv_invite_friends).setVisibility(View.VISIBLE);
                    friendsListView.findViewById(R.id.pb_fb_friends_loading).setVisibility(View.GONE);
                    friendsListView.findViewById(R.id.rv_fb_friends).setVisibility(View.VISIBLE);
                    friendsListView.findViewById(R.id.tv_no_facebook_friends).setVisibility(View.GONE);
                    if (((RecyclerView) friendsListView.findViewById(R.id.rv_fb_friends)).getAdapter() == null) {
                        fbFriendsListAdapter = new FBFriendsListAdapter(this, fblist, theme, friend -> {
                            SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                                    "InviteExistingFBFriend",
                                    "InviteFriends",
                                    "Send",
                                    "Send");
                            onFbFriendSelect(friend);
                        });
                        ((RecyclerView) friendsListView.findViewById(R.id.rv_fb_friends)).setAdapter(fbFriendsListAdapter);
                    } else {
                        fbFriendsListAdapter.setFriendsList(fblist);
                        fbFriendsListAdapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty list shows the no-friends message while keeping the invite button
                    // available.
                    friendsListView.findViewById(R.id.fb_login).setVisibility(View.GONE);
                    friendsListView.findViewById(R.id.tv_invite_friends).setVisibility(View.VISIBLE);
                    friendsListView.findViewById(R.id.rv_fb_friends).setVisibility(View.INVISIBLE);
                    friendsListView.findViewById(R.id.pb_fb_friends_loading).setVisibility(View.GONE);
                    friendsListView.findViewById(R.id.tv_no_facebook_friends).setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Feature off: the card and both of its border lines are hidden.
            friendsListView.findViewById(R.id.clFBFriends).setVisibility(View.GONE);
            friendsListView.findViewById(R.id.fbFriendsTop).setVisibility(View.GONE);
            friendsListView.findViewById(R.id.fbFriendsBottom).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the game friends card from PlayWithFriendsCache, advancing one step per call. A
     * deprecated guest sees the sign-in prompt instead. If friend ids are not cached yet they are
     * read once from Firestore, newest lastModificationTime first, stored, and this method runs
     * again. Once ids are known, fetchMore loads player records for the ids gameFriendsToFetch(10)
     * returns; each batch with players re-enters with true, so batches chain until no ids remain,
     * while each call shows what the cache already holds.
     */
    private void populateGameFriendsView(boolean fetchMore) {
        ProgressBar pbLoading = friendsListView.findViewById(R.id.pb_game_friends_loading);
        pbLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(theme.getPrimaryTextColor()), PorterDuff.Mode.SRC_IN);
        // The search button clears currentSearchString and opens the search overlay; its listener
        // is set again on every call.
        friendsListView.findViewById(R.id.tv_search).setOnClickListener(v -> {
            SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                    "SearchClicked",
                    "InviteFriends",
                    "SearchClicked",
                    "SearchClicked");
            currentSearchString = "";
            showPlayerSearchView();
        });
        // All login hint views start hidden and only the deprecated-guest branch shows them, which
        // also overrides the ivUndoPoints and diamondHint visibility chosen in
        // showFriendsListView.
        friendsListView.findViewById(R.id.tvGoogleLogin).setVisibility(View.GONE);
        friendsListView.findViewById(R.id.diamondHint).setVisibility(View.GONE);
        friendsListView.findViewById(R.id.changeDeviceHint).setVisibility(View.GONE);
        friendsListView.findViewById(R.id.loginHint).setVisibility(View.GONE);
        friendsListView.findViewById(R.id.ivUndoPoints).setVisibility(View.GONE);
        friendsListView.findViewById(R.id.ivChangeDevice).setVisibility(View.GONE);
        if(GameServiceUtils.isDeprecatedGuestLoggedIn()) {
            friendsListView.findViewById(R.id.tvGoogleLogin).setVisibility(View.VISIBLE);
            friendsListView.findViewById(R.id.diamondHint).setVisibility(View.VISIBLE);
            friendsListView.findViewById(R.id.changeDeviceHint).setVisibility(View.VISIBLE);
            friendsListView.findViewById(R.id.loginHint).setVisibility(View.VISIBLE);
            friendsListView.findViewById(R.id.ivUndoPoints).setVisibility(View.VISIBLE);
            friendsListView.findViewById(R.id.ivChangeDevice).setVisibility(View.VISIBLE);
            friendsListView.findViewById(R.id.tvGoogleLogin).setOnClickListener(v -> {
                showSignInOptionPopup(false);
            });
            friendsListView.findViewById(R.id.tv_search).setVisibility(View.INVISIBLE);
            friendsListView.findViewById(R.id.pb_game_friends_loading).setVisibility(View.GONE);
            friendsListView.findViewById(R.id.rv_game_friends).setVisibility(View.INVISIBLE);
        } else {
            if (PlayWithFriendsCache.getInstance().gameFriendIdsFetched()) {
                if (PlayWithFriendsCache.getInstance().gameFriendsExists()) {
                    boolean moreRecords = false;
                    if (fetchMore) {
                        // Loads the next batch of friends' player records
                        List<String> friendsToFetch = PlayWithFriendsCache.getInstance().gameFriendsToFetch(10);
                        // moreRecords tells the adapter that more friends are still loading; it is
                        // true only when this call has just started a batch query.
                        if (friendsToFetch.size() > 0) {
                            moreRecords = true;
                            // whereIn matches player documents whose uid is one of the batch ids.
                            SDKRemoteDatabaseHelper.playersTable().whereIn("uid", friendsToFetch).get()
                                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                        @Override
                                        public void onComplete(Task<QuerySnapshot> task) {
                                            if (task.isSuccessful()) {
                                                QuerySnapshot snapshots = task.getResult();
                                                // A batch with players re-enters with true to fetch
                                                // the next one. An empty or null result records an
                                                // empty batch and re-enters with false, ending the
                                                // chain. A failed query does nothing, leaving the
                                                // card as it was.
                                                if (snapshots != null && !snapshots.isEmpty()) {
                                                    List<PlayerInfo> playerList = new ArrayList();
                                                    User playerUser;
                                                    for (DocumentSnapshot snapshot : snapshots.getDocuments()) {
                                                        playerUser = snapshot.toObject(User.class);
                                                        if (playerUser != null) {
                                                            playerList.add(playerUser.buildPlayer());
                                                        }
                                                    }
                                                    PlayWithFriendsCache.getInstance().addGameFriendsFetched(playerList);
                                                    populateGameFriendsView(true);
                                                } else {
                                                    PlayWithFriendsCache.getInstance().addGameFriendsFetched(new ArrayList<>());
                                                    populateGameFriendsView(false);
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                    // Shows whatever earlier batches added to the cache; the batch just started
                    // appears on a later call.
                    List<PlayerInfo> list = PlayWithFriendsCache.getInstance().gameFriendList();
                    if (list.size() > 0) {
                        friendsListView.findViewById(R.id.rv_game_friends).setVisibility(View.VISIBLE);
                        friendsListView.findViewById(R.id.pb_game_friends_loading).setVisibility(View.GONE);
                        friendsListView.findViewById(R.id.tv_no_game_friends).setVisibility(View.GONE);
                        // An adapter is created only while the RecyclerView has none, so the
                        // remove callback below and the play callback are bound once per hub view.
                        if (((RecyclerView) friendsListView.findViewById(R.id.rv_game_friends)).getAdapter() == null) {
                            // The adapter is built once per friends view, as a rebuilt view has a
                            // new list. Later calls only swap its list and the moreRecords flag.
                            gameFriendsListAdapter = new GameFriendsListAdapter(this, list, moreRecords, theme, new FriendsListActionCallback() {
                                @Override
                                public void play(PlayerInfo playerInfo) {
                                    SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                                            "InviteExistingFriend",
                                            "InviteFriends",
                                            "Send",
                                            "Send");
                                    // Playing a listed friend writes their friend record again,
                                    // with a fresh time, before the turn popup opens.
                                    addToFriends(playerInfo);
                                    showSelectTurnView(playerInfo, mPlayerInfo);
                                }

                                @Override
                                public void remove(String playerUid) {
                                    SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                                            "FriendRemoved",
                                            "InviteFriends",
                                            "Failed",
                                            "Failed");
                                    // Removal deletes the remote record, drops the friend from the
                                    // cache and redraws the card without fetching.
                                    SDKRemoteDatabaseHelper.friendsListRecord(user.getUid())
                                            .document(playerUid)
                                            .delete();
                                    PlayWithFriendsCache.getInstance().removeGameFriend(playerUid);
                                    populateGameFriendsView(false);
                                }
                            });
                            ((RecyclerView) friendsListView.findViewById(R.id.rv_game_friends)).setAdapter(gameFriendsListAdapter);
                        } else {
                            gameFriendsListAdapter.setFriendsList(list, moreRecords);
                            gameFriendsListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // With nothing loaded yet but a batch just started, a spinner is shown
                        // instead of the empty message.
                        if (PlayWithFriendsCache.getInstance().gameFriendsExists() && moreRecords) {
                            friendsListView.findViewById(R.id.rv_game_friends).setVisibility(View.INVISIBLE);
                            friendsListView.findViewById(R.id.pb_game_friends_loading).setVisibility(View.VISIBLE);
                        } else {
                            friendsListView.findViewById(R.id.rv_game_friends).setVisibility(View.INVISIBLE);
                            friendsListView.findViewById(R.id.pb_game_friends_loading).setVisibility(View.INVISIBLE);
                            friendsListView.findViewById(R.id.tv_no_game_friends).setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    friendsListView.findViewById(R.id.pb_game_friends_loading).setVisibility(View.GONE);
                    friendsListView.findViewById(R.id.rv_game_friends).setVisibility(View.INVISIBLE);
                    friendsListView.findViewById(R.id.tv_no_game_friends).setVisibility(View.VISIBLE);
                }
            } else {
                friendsListView.findViewById(R.id.rv_game_friends).setVisibility(View.INVISIBLE);
                friendsListView.findViewById(R.id.pb_game_friends_loading).setVisibility(View.VISIBLE);
                friendsListView.findViewById(R.id.tv_no_game_friends).setVisibility(View.GONE);
                // Friend ids are read newest first by lastModificationTime and passed to the cache
                // in that order.
                SDKRemoteDatabaseHelper.friendsListRecord(user.getUid()).orderBy("lastModificationTime", Query.Direction.DESCENDING).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                                    "FetchFriendListSuccess",
                                    "InviteFriends",
                                    "Success",
                                    "Success");
                            QuerySnapshot snapshots = task.getResult();
                            if (snapshots != null && !snapshots.isEmpty()) {
                                LinkedList<String> friendsList = new LinkedList<>();
                                Friend player;
                                for (DocumentSnapshot snapshot : snapshots.getDocuments()) {
                                    player = snapshot.toObject(Friend.class);
                                    if (player != null) {
                                        friendsList.add(player.getId());
                                    }
                                }
                                PlayWithFriendsCache.getInstance().setGameFriendsIds(friendsList);
                                // Both outcomes hand a list, possibly empty, to setGameFriendsIds
                                // and re-enter with fetchMore true.
                                populateGameFriendsView(true);
                            } else {
                                PlayWithFriendsCache.getInstance().setGameFriendsIds(new LinkedList<>());
                                populateGameFriendsView(true);
                            }
                        }
                        else{
                            SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                                    "FetchFriendListFailed",
                                    "InviteFriends",
                                    "Failed",
                                    "Failed");
                            // Failing to read the friends list closes the whole screen through
                            // leaveRoom(true).
                            onFail();
                        }
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the horizontal recent players list from the cache, creating a new adapter on every
     * call. Adding a friend redraws both this list and the game friends card without fetching;
     * playing goes straight to the waiting room without the turn popup, so the current firstTurn
     * is used.
     */
    private void populateRecentPlayersView() {
        ((RecyclerView)friendsListView.findViewById(R.id.rv_recent_players)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        List<RecentPlayerInfo> recentPlayers = PlayWithFriendsCache.getInstance().recentPlayerList();
        if(recentPlayers.size() > 0) {
            friendsListView.findViewById(R.id.rv_recent_players).setVisibility(View.VISIBLE);
            friendsListView.findViewById(R.id.tv_no_recent_players).setVisibility(View.GONE);
            RecentPlayerListAdapter recentPlayerListAdapter = new RecentPlayerListAdapter(this, recentPlayers, mPlayerInfo, theme, new RecentPlayersListActionCallback() {
                @Override
                public void addFriend(PlayerInfo playerInfo) {
                    addToFriends(playerInfo);
                    populateRecentPlayersView();
                    populateGameFriendsView(false);
                }

                @Override
                public void play(PlayerInfo playerInfo) {
                    onOpponentSelect(playerInfo, mPlayerInfo);
                }
            });
            ((RecyclerView) friendsListView.findViewById(R.id.rv_recent_players)).setAdapter(recentPlayerListAdapter);
        } else {
            friendsListView.findViewById(R.id.rv_recent_players).setVisibility(View.INVISIBLE);
            friendsListView.findViewById(R.id.tv_no_recent_players).setVisibility(View.VISIBLE);
        }
    }

    private void searchPlayers(String searchKey) {
        currentSearchString = searchKey;
        if (searchView == null) {
            return;
        }
        if(!searchKey.isEmpty()) {
            hideKeyBoard(searchView.findViewById(R.id.et_search));
            searchView.findViewById(R.id.tv_search_action).setVisibility(View.INVISIBLE);
            searchView.findViewById(R.id.pb_search_loading).setVisibility(View.VISIBLE);
            // Prefix search on the search key
            SDKRemoteDatabaseHelper.playersTable()
                    .orderBy("searchKey")
                    .startAt(currentSearchString)
                    .endAt(currentSearchString + "\uf8ff")
                    .limit(SDKRemoteConfigHelper.searchPageSize())
                    .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(Task<QuerySnapshot> task) {
                    // A failed or empty query still reaches the list update with an empty list,
                    // clearing earlier results.
                    List<PlayerInfo> playerList = new ArrayList<>();
                    if(task.isSuccessful()) {
                        QuerySnapshot snapshots = task.getResult();
                        if (snapshots != null && !snapshots.isEmpty()) {
                            for (DocumentSnapshot snapshot : snapshots.getDocuments()) {
                                User playerUser = snapshot.toObject(User.class);
                                // Documents without a uid, the player's own record and players
                                // with sdkVersion below 4 are left out.
                                if (playerUser != null &&
                                        playerUser.getUid() != null &&
                                        playerUser.getUid().equals(user.getUid()) == false &&
                                        playerUser.getSdkVersion() >= 4) {
                                    playerList.add(playerUser.buildPlayer());
                                }
                            }
                        }
                    }
                    // The overlay may have been closed while the query ran; the results are then
                    // dropped.
                    if (searchView != null) {
                        searchView.findViewById(R.id.tv_search_action).setVisibility(View.VISIBLE);
                        searchView.findViewById(R.id.pb_search_loading).setVisibility(View.INVISIBLE);
                        updatePlayerSearchList(playerList);
                    }
                }
            });
        } else {
            // An empty key clears the results without querying.
            hideKeyBoard(searchView.findViewById(R.id.et_search));
            updatePlayerSearchList(new ArrayList<>());
        }
    }

    /**
     * Sends text straight to the com.whatsapp package; when no such app is installed startActivity
     * throws ActivityNotFoundException and a toast says so.
     */
    private void shareOnWhatsApp(String shareText) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(sendIntent);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(this, getResources().getString(R.string.sdk_whatsapp_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends text through a plain ACTION_SEND to any app that handles text. The
     * InvitationShared/shared event is logged on every call, on top of the caller's own event, and
     * any failure to start is logged rather than thrown.
     */
    private void shareRoomOnOtherChannels(String shareText) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.setType("text/plain");
            SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                    "InvitationShared",
                    "InviteFriends",
                    "shared",
                    "shared");
            startActivity(sendIntent);
        } catch (Exception e) {
            SDKLoggingHelper.logException(SelectOpponentActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Builds the friends hub: sets user and rootView, themes the layout, wires close, create and
     * join, and adds it to rootView. mPlayerInfo is loaded after the view is added and before the
     * three populate calls, which need it for the turn popup, the recent players adapter and room
     * creation.
     */
    private void showFriendsListView() {
        user = SelriVioSDK.getInstance().getUser();
        rootView = rootView();
        friendsListView = getLayoutInflater().inflate(R.layout.friends_list_room_view, rootView, false);
        friendsListView.findViewById(R.id.cl_friends_view).setBackground(getResources().getDrawable(theme.getBg()));
        friendsListView.findViewById(R.id.cl_top).setBackgroundColor(getResources().getColor(theme.getPrimaryColor()));
        friendsListView.findViewById(R.id.clTopBorder).setBackgroundColor(getResources().getColor(theme.getCardBorderColor()));
        friendsListView.findViewById(R.id.clCreateRoom).setBackgroundColor(getResources().getColor(theme.getPrimaryColor()));
        friendsListView.findViewById(R.id.createRoomTop).setBackgroundColor(getResources().getColor(theme.getCardBorderColor()));
        friendsListView.findViewById(R.id.createRoomBottom).setBackgroundColor(getResources().getColor(theme.getCardBorderColor()));
        friendsListView.findViewById(R.id.clGameFriends).setBackgroundColor(getResources().getColor(theme.getPrimaryColor()));
        friendsListView.findViewById(R.id.gameFriendsTop).setBackgroundColor(getResources().getColor(theme.getCardBorderColor()));
        friendsListView.findViewById(R.id.gameFriendsBottom).setBackgroundColor(getResources().getColor(theme.getCardBorderColor()));
        friendsListView.findViewById(R.id.clFBFriends).setBackgroundColor(getResources().getColor(theme.getPrimaryColor()));
        friendsListView.findViewById(R.id.fbFriendsTop).setBackgroundColor(getResources().getColor(theme.getCardBorderColor()));
        friendsListView.findViewById(R.id.fbFriendsBottom).setBackgroundColor(getResources().getColor(theme.getCardBorderColor()));
        friendsListView.findViewById(R.id.clRecentPlayers).setBackgroundColor(getResources().getColor(theme.getPrimaryColor()));
        friendsListView.findViewById(R.id.clRecentPlayersTop).setBackgroundColor(getResources().getColor(theme.getCardBorderColor()));
        friendsListView.findViewById(R.id.clRecentPlayersBottom).setBackgroundColor(getResources().getColor(theme.getCardBorderColor()));
        ((ImageView)friendsListView.findViewById(R.id.iv_close)).setImageDrawable(getResources().getDrawable(theme.getCloseBG()));
        ((TextView)friendsListView.findViewById(R.id.tv_game_variant)).setTypeface(theme.getTypeface());
        ((TextView)friendsListView.findViewById(R.id.tv_game_variant)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView)friendsListView.findViewById(R.id.tv_player)).setTypeface(theme.getTypeface());
        ((TextView)friendsListView.findViewById(R.id.tv_player)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView)friendsListView.findViewById(R.id.tv_player_hint)).setTypeface(theme.getTypeface());
        ((TextView)friendsListView.findViewById(R.id.tv_player_hint)).setTextColor(getResources().getColor(theme.getSecondaryTextColor()));
        ((TextView)friendsListView.findViewById(R.id.tv_create_room)).setTypeface(theme.getTypeface());
        ((TextView)friendsListView.findViewById(R.id.tv_create_room)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView)friendsListView.findViewById(R.id.tv_create_room_desc)).setTypeface(theme.getTypeface());
        ((TextView)friendsListView.findViewById(R.id.tv_create_room_desc)).setTextColor(getResources().getColor(theme.getSecondaryTextColor()));
        ((TextView)friendsListView.findViewById(R.id.tv_create_room_action)).setTypeface(theme.getTypeface());
        ((TextView)friendsListView.findViewById(R.id.tv_create_room_action)).setTextColor(getResources().getColor(theme.getBtnTextColor()));
        ((TextView)friendsListView.findViewById(R.id.tv_create_room_action)).setBackground(getResources().getDrawable(theme.getBtnBG()));
        ((TextView)friendsListView.findViewById(R.id.tv_join_room_action)).setTypeface(theme.getTypeface());
        ((TextView)friendsListView.findViewById(R.id.tv_join_room_action)).setTextColor(getResources().getColor(theme.getBtnTextColor()));
        ((TextView)friendsListView.findViewById(R.id.tv_join_room_action)).setBackground(getResources().getDrawable(theme.getBtnBG()));
        ((TextView)friendsListView.findViewById(R.id.tv_game_friends)).setTypeface(theme.getTypeface());
        ((TextView)friendsListView.findViewById(R.id.tv_game_friends)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView)friendsListView.findViewById(R.id.tv_fb_friends)).setTypeface(theme.getTypeface());
        ((TextView)friendsListView.findViewById(R.id.tv_fb_friends)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView)friendsListView.findViewById(R.id.tv_no_game_friends)).setTypeface(theme.getTypeface());
        ((TextView)friendsListView.findViewById(R.id.tv_no_game_friends)).setTextColor(getResources().getColor(theme.getSecondaryTextColor()));
        ((TextView)friendsListView.findViewById(R.id.tv_search)).setTypeface(theme.getTypeface());
        ((TextView)friendsListView.findViewById(R.id.tv_search)).setTextColor(getResources().getColor(theme.getBtnTextColor()));
        ((TextView)friendsListView.findViewById(R.id.tv_search)).setBackground(getResources().getDrawable(theme.getBtnBG()));
        ((TextView)friendsListView.findViewById(R.id.tvGoogleLogin)).setTypeface(theme.getTypeface());
        ((TextView)friendsListView.findViewById(R.id.tvGoogleLogin)).setTextColor(getResources().getColor(theme.getBtnTextColor()));
        ((TextView)friendsListView.findViewById(R.id.tvGoogleLogin)).setBackground(getResources().getDrawable(theme.getBtnBG()));
        ((TextView)friendsListView.findViewById(R.id.diamondHint)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView)friendsListView.findViewById(R.id.changeDeviceHint)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView)friendsListView.findViewById(R.id.loginHint)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView)friendsListView.findViewById(R.id.diamondHint)).setTypeface(theme.getTypeface());
        ((TextView)friendsListView.findViewById(R.id.diamondHint)).setText("+"+SDKRemoteConfigHelper.googleLoginPoints());
        ((TextView)friendsListView.findViewById(R.id.changeDeviceHint)).setTypeface(theme.getTypeface());
        ((TextView)friendsListView.findViewById(R.id.loginHint)).setTypeface(theme.getTypeface());
        ((TextView)friendsListView.findViewById(R.id.tv_recent_players)).setTypeface(theme.getTypeface());
        ((TextView)friendsListView.findViewById(R.id.tv_recent_players)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView)friendsListView.findViewById(R.id.tv_no_recent_players)).setTypeface(theme.getTypeface());
        ((TextView)friendsListView.findViewById(R.id.tv_no_recent_players)).setTextColor(getResources().getColor(theme.getSecondaryTextColor()));
        ((TextView)friendsListView.findViewById(R.id.tv_no_facebook_friends)).setTypeface(theme.getTypeface());
        ((TextView)friendsListView.findViewById(R.id.tv_no_facebook_friends)).setTextColor(getResources().getColor(theme.getSecondaryTextColor()));
        ((TextView)friendsListView.findViewById(R.id.tv_invite_friends)).setTypeface(theme.getTypeface());
        ((TextView)friendsListView.findViewById(R.id.tv_invite_friends)).setTextColor(getResources().getColor(theme.getBtnTextColor()));
        ((TextView)friendsListView.findViewById(R.id.tv_invite_friends)).setBackground(getResources().getDrawable(theme.getBtnBG()));
        ((TextView)friendsListView.findViewById(R.id.tv_player)).setText(user.getPlayerName());
        ((RecyclerView)friendsListView.findViewById(R.id.rv_game_friends)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ((RecyclerView)friendsListView.findViewById(R.id.rv_fb_friends)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // populateGameFriendsView, called at the end of this method, sets these two views again.
        if (SelriVioSDK.getInstance().getClient().canShowForRewardPointsInLogin()) {
            friendsListView.findViewById(R.id.ivUndoPoints).setVisibility(View.VISIBLE);
            friendsListView.findViewById(R.id.diamondHint).setVisibility(View.VISIBLE);
        } else {
            friendsListView.findViewById(R.id.ivUndoPoints).setVisibility(View.INVISIBLE);
            friendsListView.findViewById(R.id.diamondHint).setVisibility(View.INVISIBLE);
        }
        // As in the waiting rooms, a banner is made only when the layout's ad container is
        // visible.
        if(friendsListView.findViewById(R.id.adView).getVisibility() == View.VISIBLE) {
            adView = SDKGoogleAdManager.initAdView(this);
            ((LinearLayout) friendsListView.findViewById(R.id.adView)).addView(adView);
            SDKGoogleAdManager.refreshAd(adView, this);
        }
        friendsListView.findViewById(R.id.iv_close).setOnClickListener(v -> {
            SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                    "InviteFriendsClosed",
                    "InviteFriends",
                    "Closed",
                    "Closed");
            leaveRoom(true);
        });
        if(SelriVioSDK.getInstance().getClient().showGameVariant()) {
            friendsListView.findViewById(R.id.tv_game_variant).setVisibility(View.VISIBLE);
            ((TextView)friendsListView.findViewById(R.id.tv_game_variant)).setText(SelriVioSDK.getInstance().getClientCallback().gameVariantTitle(gameVariant));
            friendsListView.findViewById(R.id.iv_game_variant).setVisibility(View.VISIBLE);
            ((ImageView)friendsListView.findViewById(R.id.iv_game_variant)).setImageDrawable(getResources().getDrawable(SelriVioSDK.getInstance().getClientCallback().gameVariantImage(gameVariant)));

        }
        // Create Room opens the sharable waiting room on top of the hub; Join Room opens the code
        // popup.
        friendsListView.findViewById(R.id.tv_create_room_action).setOnClickListener(v -> {
            onRoomCreate();
            SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                    "CreateRoomClicked",
                    "CreateRoomClicked",
                    "CreateRoomClicked",
                    "CreateRoomClicked");
        });
        friendsListView.findViewById(R.id.tv_join_room_action).setOnClickListener(v -> {
            onRoomJoinClick();
        });
        rootView.addView(friendsListView);
        mPlayerInfo = SelriVioSDK.getInstance().userClient(this).getPlayerInfo(gameVariant);
        SDKUiUtils.loadPlayerImage(friendsListView.findViewById(R.id.iv_player), this, mPlayerInfo.getImgUri());
        // fetchMore true lets the game friends card load its first batch; null makes the Facebook
        // card decide whether login or a fetch comes first.
        populateGameFriendsView(true);
        populateFacebookFriendsView(null);
        populateRecentPlayersView();
    }

    /**
     * Opens the search overlay. The search button lowercases the input and searches only when it
     * has at least three characters, showing an error toast otherwise; the text watcher follows
     * the same rule by greying the button below three characters, so ab keeps the grey background
     * and abc switches to the active one.
     */
    private void showPlayerSearchView() {
        searchView = getLayoutInflater().inflate(R.layout.friends_search_view, rootView, false);
        rootView.addView(searchView);
        ProgressBar pbLoading = searchView.findViewById(R.id.pb_search_loading);
        pbLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(theme.getPrimaryTextColor()), PorterDuff.Mode.SRC_IN);
        searchView.findViewById(R.id.cl_search_view).setBackground(getResources().getDrawable(theme.getBg()));
        searchView.findViewById(R.id.cl_search_top).setBackgroundColor(getResources().getColor(theme.getPrimaryColor()));
        searchView.findViewById(R.id.topBorder).setBackgroundColor(getResources().getColor(theme.getCardBorderColor()));
        ((TextView) searchView.findViewById(R.id.tv_search_heading)).setTypeface(theme.getTypeface());
        ((TextView) searchView.findViewById(R.id.tv_search_heading)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((ImageView) searchView.findViewById(R.id.iv_close_search)).setImageDrawable(getResources().getDrawable(theme.getCloseBG()));
        ((EditText)searchView.findViewById(R.id.et_search)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((EditText)searchView.findViewById(R.id.et_search)).setHintTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((EditText)searchView.findViewById(R.id.et_search)).setTypeface(theme.getTypeface());
        ((EditText)searchView.findViewById(R.id.et_search)).setHighlightColor(getResources().getColor(theme.getPrimaryTextColor()));
        ColorStateList color = ColorStateList.valueOf(getResources().getColor(theme.getSecondaryTextColor()));
        ((TextInputLayout) searchView.findViewById(R.id.til_search)).setDefaultHintTextColor(color);
        ((TextInputLayout) searchView.findViewById(R.id.til_search)).setHintTextColor(color);
        ((TextInputLayout) searchView.findViewById(R.id.til_search)).setTypeface(theme.getTypeface());
        ((TextView)searchView.findViewById(R.id.tv_search_action)).setTextColor(getResources().getColor(theme.getBtnTextColor()));
        ((TextView)searchView.findViewById(R.id.tv_search_action)).setBackground(getResources().getDrawable(theme.getBtnGreyBG()));
        EditText etSearch = searchView.findViewById(R.id.et_search);
        ((RecyclerView) searchView.findViewById(R.id.rv_search_result)).setLayoutManager(new LinearLayoutManager(this));
        // Closing hides the keyboard and removes the overlay, which also nulls searchView.
        searchView.findViewById(R.id.iv_close_search).setOnClickListener(v -> {
            SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                    "SearchNewPlayerClosed",
                    "InviteFriends",
                    "Closed",
                    "Closed");
            if (etSearch != null) {
                hideKeyBoard(etSearch);
            }
            hidePlayerSearchView();
        });
        searchView.findViewById(R.id.tv_search_action).setOnClickListener(v -> {
            if (etSearch != null) {
                hideKeyBoard(etSearch);
                String searchKey = etSearch.getText().toString().toLowerCase();
                if (!SDKUiUtils.isEmpty(searchKey) && searchKey.length() >= 3) {
                    SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                            "SearchPlayerIDClicked",
                            "InviteFriends",
                            "SearchPlayerIDClicked",
                            "SearchPlayerIDClicked");
                    searchPlayers(searchKey);
                } else {
                    Toast.makeText(SelectOpponentActivity.this, R.string.sdk_search_error, Toast.LENGTH_LONG).show();
                }
            }
        });
        ((EditText) searchView.findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher can still fire after the overlay has been removed, so it stops when
                // searchView is null.
                if (searchView == null) {
                    return;
                }
                if(s == null || s.length() < 3) {
                    ((TextView)searchView.findViewById(R.id.tv_search_action)).setBackground(getResources().getDrawable(theme.getBtnGreyBG()));
                } else {
                    ((TextView)searchView.findViewById(R.id.tv_search_action)).setBackground(getResources().getDrawable(theme.getBtnBG()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }

        });
    }

    /**
     * Lets the inviter choose who moves first before onOpponentSelect. The popup opens with Random
     * highlighted but leaves firstTurn unchanged; the three choices set it to FIRST_TURN_OWNER, -1
     * or FIRST_TURN_JOINER, and closing resets it to -1. Next removes the popup and starts the
     * invitation with the current value.
     */
    private void showSelectTurnView(PlayerInfo playerInfo, PlayerInfo myInfo) {
        SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                "SVSelectTurnView",
                "SVSelectTurnView",
                "SVSelectTurnView",
                "SVSelectTurnView");
        View selectTurnPopup = getLayoutInflater().inflate(R.layout.select_first_turn_popup, rootView, false);
        selectTurnPopup.findViewById(R.id.clSelectTurnPopup).setBackground(getResources().getDrawable(theme.getPopupBG()));
        selectTurnPopup.findViewById(R.id.bgSelectTurnPopup).setBackground(getResources().getDrawable(theme.getPopupFG()));
        ((TextView)selectTurnPopup.findViewById(R.id.tvSelectTurn)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView)selectTurnPopup.findViewById(R.id.tvSelectTurn)).setTypeface(theme.getTypeface());
        ((TextView)selectTurnPopup.findViewById(R.id.tvYou)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView)selectTurnPopup.findViewById(R.id.tvYou)).setTypeface(theme.getTypeface());
        ((TextView)selectTurnPopup.findViewById(R.id.tvRandom)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView)selectTurnPopup.findViewById(R.id.tvRandom)).setTypeface(theme.getTypeface());
        ((TextView)selectTurnPopup.findViewById(R.id.tvOpponent)).setTextColor(getResources().getColor(theme.getPrimaryTextColor()));
        ((TextView)selectTurnPopup.findViewById(R.id.tvOpponent)).setTypeface(theme.getTypeface());
        ((TextView)selectTurnPopup.findViewById(R.id.tvOpponent)).setText(playerInfo.getPlayerName());
        if (SDKUiUtils.isNotEmpty(playerInfo.getFbImgUrl())) {
            SDKNetworkHelper.loadImage(playerInfo.getFbImgUrl(), selectTurnPopup.findViewById(R.id.ivOpponent), R.drawable.user);
        } else {
            SDKUiUtils.loadPlayerImage(selectTurnPopup.findViewById(R.id.ivOpponent), this, playerInfo.getImgUri());
        }
        SDKUiUtils.loadPlayerImage(selectTurnPopup.findViewById(R.id.ivYou), this, myInfo.getImgUri());
        ((ImageView)selectTurnPopup.findViewById(R.id.iv_remove)).setImageDrawable(getResources().getDrawable(theme.getCloseBG()));
        selectTurnPopup.findViewById(R.id.tvSelectTurnCta).setBackground(getResources().getDrawable(theme.getBtnBG()));
        ((TextView)selectTurnPopup.findViewById(R.id.tvSelectTurnCta)).setTextColor(getResources().getColor(theme.getBtnTextColor()));
        ((TextView)selectTurnPopup.findViewById(R.id.tvSelectTurnCta)).setTypeface(theme.getTypeface());
        selectTurnPopup.findViewById(R.id.randomSelected).setVisibility(View.VISIBLE);
        selectTurnPopup.findViewById(R.id.ivRandomSelected).setVisibility(View.VISIBLE);
        // The chosen firstTurn is logged and kept; Next does not reset it.
        selectTurnPopup.findViewById(R.id.tvSelectTurnCta).setOnClickListener(v -> {
            SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                    "SelectFirstTurnNextClicked",
                    "SelectFirstTurnNextClicked",
                    "FirstTurn_"+firstTurn,
                    "FirstTurn_"+firstTurn);
            selectTurnPopup.setVisibility(View.GONE);
            rootView.removeView(selectTurnPopup);
            onOpponentSelect(playerInfo, myInfo);
        });
        selectTurnPopup.findViewById(R.id.clYou).setOnClickListener(v -> {
            selectTurnPopup.findViewById(R.id.youSelected).setVisibility(View.VISIBLE);
            selectTurnPopup.findViewById(R.id.ivYouSelected).setVisibility(View.VISIBLE);
            selectTurnPopup.findViewById(R.id.randomSelected).setVisibility(View.INVISIBLE);
            selectTurnPopup.findViewById(R.id.ivRandomSelected).setVisibility(View.INVISIBLE);
            selectTurnPopup.findViewById(R.id.opponentSelected).setVisibility(View.INVISIBLE);
            selectTurnPopup.findViewById(R.id.ivOpponentSelected).setVisibility(View.INVISIBLE);
            firstTurn = MatchRoom.FIRST_TURN_OWNER;
        });
        selectTurnPopup.findViewById(R.id.clRandom).setOnClickListener(v -> {
            selectTurnPopup.findViewById(R.id.youSelected).setVisibility(View.INVISIBLE);
            selectTurnPopup.findViewById(R.id.ivYouSelected).setVisibility(View.INVISIBLE);
            selectTurnPopup.findViewById(R.id.randomSelected).setVisibility(View.VISIBLE);
            selectTurnPopup.findViewById(R.id.ivRandomSelected).setVisibility(View.VISIBLE);
            selectTurnPopup.findViewById(R.id.opponentSelected).setVisibility(View.INVISIBLE);
            selectTurnPopup.findViewById(R.id.ivOpponentSelected).setVisibility(View.INVISIBLE);
            firstTurn = -1;
        });
        selectTurnPopup.findViewById(R.id.clOpponent).setOnClickListener(v -> {
            selectTurnPopup.findViewById(R.id.youSelected).setVisibility(View.INVISIBLE);
            selectTurnPopup.findViewById(R.id.ivYouSelected).setVisibility(View.INVISIBLE);
            selectTurnPopup.findViewById(R.id.randomSelected).setVisibility(View.INVISIBLE);
            selectTurnPopup.findViewById(R.id.ivRandomSelected).setVisibility(View.INVISIBLE);
            selectTurnPopup.findViewById(R.id.opponentSelected).setVisibility(View.VISIBLE);
            selectTurnPopup.findViewById(R.id.ivOpponentSelected).setVisibility(View.VISIBLE);
            firstTurn = MatchRoom.FIRST_TURN_JOINER;
        });
        selectTurnPopup.findViewById(R.id.iv_remove).setOnClickListener(v -> {
            selectTurnPopup.setVisibility(View.GONE);
            rootView.removeView(selectTurnPopup);
            firstTurn = -1;
        });
        rootView.addView(selectTurnPopup);
    }

    /**
     * The adapter is created on the first result of each search view opened and attached to its
     * results list. Later results in that view only replace its list.
     */
    private void updatePlayerSearchList(List<PlayerInfo> playerList) {
        if (((RecyclerView) searchView.findViewById(R.id.rv_search_result)).getAdapter() == null) {
            // Playing a found player adds them as a friend and then sends the invitation directly,
            // without the turn popup.
            playerSearchAdapter = new PlayerSearchAdapter(this, playerList, theme, new PlayerSearchActionCallback() {
                @Override
                public void play(PlayerInfo playerInfo) {
                    addToFriends(playerInfo);
                    SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                            "InviteNewFriend",
                            "InviteFriends",
                            "Send",
                            "Send");
                    onOpponentSelect(playerInfo, mPlayerInfo);
                }

                @Override
                public void loaded() {
                }
            });
            ((RecyclerView) searchView.findViewById(R.id.rv_search_result)).setAdapter(playerSearchAdapter);
        } else {
            playerSearchAdapter.setSearchList(playerList);
            playerSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only a successful return from the join screen, started with request code 9003, is handled:
     * its result code and data become this screen's result and the screen ends. Any other result
     * leaves the hub open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9003 &&
                resultCode == RESULT_OK) {
            SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                    "SharingRoomJoin",
                    "SharingRoomJoin",
                    "Joined",
                    "Joined");
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the search overlay first; otherwise it leaves any room and closes the
        // screen.
        if (searchView != null) {
            hidePlayerSearchView();
        } else {
            SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                    "InviteFriendsBackpressed",
                    "InviteFriends",
                    "BackPressed",
                    "BackPressed");
            leaveRoom(true);
        }
    }

    /**
     * Chooses the entry path. When the opponent_uid extra names a player found in
     * PlayWithFriendsCache, a rematch invitation starts at once, skipping the hub and the turn
     * popup. Otherwise validate() must pass; logged-in players then get the hub and others the
     * sign-in popup, whose success arrives in onSignInSuccess.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk);
        gameVariant = getIntent().getIntExtra(EXTRA_GAME_VARIANT, SelriVioSDK.getInstance().getClient().defaultGameVariant());
        String opponentUid = getIntent().getStringExtra("opponent_uid");
        if(SDKUiUtils.isEmpty(opponentUid) == false &&
                PlayWithFriendsCache.getInstance().getPlayerInfo(opponentUid) != null) {
            // Rematch with a known opponent
            ViewGroup rootView = rootView();
            // This loader blocks taps and lies beneath the waiting room that onOpponentSelect adds
            // on top of it.
            View loaderView = getLayoutInflater().inflate(R.layout.signin_loader_view, rootView, false);
            loaderView.setOnClickListener(v -> { });
            rootView.addView(loaderView);
            // user and mPlayerInfo are set here because showFriendsListView, which normally sets
            // them, is skipped on this path.
            user = SelriVioSDK.getInstance().getUser();
            mPlayerInfo = SelriVioSDK.getInstance().userClient(this).getPlayerInfo(gameVariant);
            playAgainOpponentInfo = PlayWithFriendsCache.getInstance().getPlayerInfo(opponentUid);
            onOpponentSelect(playAgainOpponentInfo, mPlayerInfo);
        } else {
            if (validate()) {
                if(GameServiceUtils.isLoggedIn(this)) {
                    showFriendsListView();
                } else {
                    showSignInOptionPopup(true);
                }
            }
        }
        // Logged on every creation, whichever path was taken.
        SDKAnalyticsCommon.sendCustomEvent(SelectOpponentActivity.this,
                "SV_InviteFriends",
                "InviteFriends",
                "SV_InviteFriends",
                "SV_InviteFriends");
    }

    /**
     * Releases the current banner and has any room creator leave its room, without calling finish
     * again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adView != null) {
            adView.destroy();
        }
        SDKAnalyticsCommon.sendCustomEvent(this,
                "InviteFriendsDestroyed",
                "InviteFriends",
                "Destroyed",
                "Destroyed");
        leaveRoom(false);
    }

    /**
     * Pauses the current banner along with the activity; onResume resumes it.
     */
    @Override
    public void onPause(){
        super.onPause();
        if(adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if(adView != null) {
            adView.resume();
        }
    }

    /**
     * Called after a successful sign-in, from the sign-in popup or the Facebook guest link; it
     * builds the hub and adds it over whatever views are already in rootView.
     */
    @Override
    public void onSignInSuccess() {
        showFriendsListView();
    }

}
