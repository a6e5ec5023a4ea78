// Stand-in for the maker's SDK adapter of the player-search results.
package com.selrivio.sdk.client.multiplayer.invitation.select;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.utils.SDKUiUtils;

import java.util.ArrayList;
import java.util.List;

/** Players found by name, each with Play. */
public class PlayerSearchAdapter extends RecyclerView.Adapter<PlayerCard> {
    private final Context context;
    private final SDKTheme theme;
    private final PlayerSearchActionCallback callback;
    private List<PlayerInfo> players;

    public PlayerSearchAdapter(Context context, List<PlayerInfo> players, SDKTheme theme, PlayerSearchActionCallback callback) {
        this.context = context;
        this.players = new ArrayList<>(players);
        this.theme = theme;
        this.callback = callback;
    }

    public void setSearchList(List<PlayerInfo> players) {
        this.players = new ArrayList<>(players);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        callback.loaded();
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    @NonNull
    @Override
    public PlayerCard onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return PlayerCard.create(parent, theme, false);
    }

    @Override
    public void onBindViewHolder(@NonNull PlayerCard card, int position) {
        PlayerInfo player = players.get(position);
        card.name.setText(player.getPlayerName());
        SDKUiUtils.loadPlayerImage(card.picture, context, player.getImgUri());
        card.clearActions();
        card.addAction("Play", v -> callback.play(player));
    }
}
