// Stand-in for the maker's SDK adapter of the recent-players list of the friends screen.
package com.selrivio.sdk.client.multiplayer.invitation.select;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.client.multiplayer.PlayWithFriendsCache;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.RecentPlayerInfo;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.utils.SDKUiUtils;

import java.util.ArrayList;
import java.util.List;

/** Opponents of recent games, each with Play, and Add friend when not yet a friend. */
public class RecentPlayerListAdapter extends RecyclerView.Adapter<PlayerCard> {
    private final Context context;
    private final List<RecentPlayerInfo> players;
    private final PlayerInfo playerInfo;
    private final SDKTheme theme;
    private final RecentPlayersListActionCallback callback;

    public RecentPlayerListAdapter(Context context, List<RecentPlayerInfo> players, PlayerInfo playerInfo, SDKTheme theme,
                                   RecentPlayersListActionCallback callback) {
        this.context = context;
        this.players = new ArrayList<>(players);
        this.playerInfo = playerInfo;
        this.theme = theme;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    @NonNull
    @Override
    public PlayerCard onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return PlayerCard.create(parent, theme, true);
    }

    @Override
    public void onBindViewHolder(@NonNull PlayerCard card, int position) {
        PlayerInfo player = players.get(position).getPlayerInfo();
        card.name.setText(player.getPlayerName());
        SDKUiUtils.loadPlayerImage(card.picture, context, player.getImgUri());
        card.clearActions();
        card.addAction("Play", v -> callback.play(player));
        if (!PlayWithFriendsCache.getInstance().isGameFriend(player.getUid())
                && (playerInfo == null || !player.getUid().equals(playerInfo.getUid()))) {
            card.addAction("Add friend", v -> callback.addFriend(player));
        }
    }
}
