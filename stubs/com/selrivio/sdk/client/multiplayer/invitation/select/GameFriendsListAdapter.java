// Stand-in for the maker's SDK adapter of the game-friends list of the friends screen.
package com.selrivio.sdk.client.multiplayer.invitation.select;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.utils.SDKUiUtils;

import java.util.ArrayList;
import java.util.List;

/** The loaded game friends, each with Play and Remove; a spinner at the end while more load. */
public class GameFriendsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FRIEND = 0;
    private static final int TYPE_LOADING = 1;

    private final Context context;
    private final SDKTheme theme;
    private final FriendsListActionCallback callback;
    private List<PlayerInfo> friends;
    private boolean moreRecords;

    public GameFriendsListAdapter(Context context, List<PlayerInfo> friends, boolean moreRecords, SDKTheme theme,
                                  FriendsListActionCallback callback) {
        this.context = context;
        this.friends = new ArrayList<>(friends);
        this.moreRecords = moreRecords;
        this.theme = theme;
        this.callback = callback;
    }

    public void setFriendsList(List<PlayerInfo> friends, boolean moreRecords) {
        this.friends = new ArrayList<>(friends);
        this.moreRecords = moreRecords;
    }

    @Override
    public int getItemCount() {
        return friends.size() + (moreRecords ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < friends.size() ? TYPE_FRIEND : TYPE_LOADING;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            ProgressBar spinner = new ProgressBar(parent.getContext());
            spinner.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(spinner) {
            };
        }
        return PlayerCard.create(parent, theme, true);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof PlayerCard)) return;
        PlayerCard card = (PlayerCard) holder;
        PlayerInfo friend = friends.get(position);
        card.name.setText(friend.getPlayerName());
        SDKUiUtils.loadPlayerImage(card.picture, context, friend.getImgUri());
        card.clearActions();
        card.addAction("Play", v -> callback.play(friend));
        card.addAction("Remove", v -> callback.remove(friend.getUid()));
    }
}
