// Stand-in for the maker's SDK adapter of the Facebook-friends list of the friends screen.
package com.selrivio.sdk.client.multiplayer.invitation.select;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.entity.FBFriend;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.utils.SDKUiUtils;

import java.util.ArrayList;
import java.util.List;

/** Facebook friends who play the game, each with Play. */
public class FBFriendsListAdapter extends RecyclerView.Adapter<PlayerCard> {
    private final Context context;
    private final SDKTheme theme;
    private final FBFriendsListActionCallback callback;
    private List<FBFriend> friends;

    public FBFriendsListAdapter(Context context, List<FBFriend> friends, SDKTheme theme, FBFriendsListActionCallback callback) {
        this.context = context;
        this.friends = new ArrayList<>(friends);
        this.theme = theme;
        this.callback = callback;
    }

    public void setFriendsList(List<FBFriend> friends) {
        this.friends = new ArrayList<>(friends);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @NonNull
    @Override
    public PlayerCard onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return PlayerCard.create(parent, theme, true);
    }

    @Override
    public void onBindViewHolder(@NonNull PlayerCard card, int position) {
        FBFriend friend = friends.get(position);
        card.name.setText(friend.getName());
        SDKUiUtils.loadPlayerImage(card.picture, context, friend.getImgUrl());
        card.clearActions();
        card.addAction("Play", v -> callback.play(friend));
    }
}
