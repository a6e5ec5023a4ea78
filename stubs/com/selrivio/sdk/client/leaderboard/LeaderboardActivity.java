// Part of the stand-in for the maker's SDK: the leaderboard screen (a plain screen built in code).
package com.selrivio.sdk.client.leaderboard;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.SDKActivity;
import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.SDKViews;

import java.util.ArrayList;
import java.util.List;

/** The best online scores, the signed-in player's row marked. */
public class LeaderboardActivity extends SDKActivity {
    private LinearLayout rows;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!validate()) return;
        LinearLayout screen = SDKViews.column(this, SDKViews.BACKGROUND);
        screen.addView(SDKViews.text(this, "Leaderboard", 24, SDKViews.TEXT, theme.getTypeface()));
        rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.addView(SDKViews.text(this, "Loading…", 16, SDKViews.SECONDARY_TEXT, null));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(rows);
        screen.addView(scroll, SDKViews.row(this, 8));
        setContentView(screen);
        SDKRemoteDatabaseHelper.leaderboard(SelriVioSDK.getInstance().getClient().defaultGameVariant())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        List<LeaderBoardData> entries = new ArrayList<>();
                        for (DataSnapshot child : snapshot.getChildren()) {
                            LeaderBoardData entry = child.getValue(LeaderBoardData.class);
                            if (entry != null) entries.add(entry);
                        }
                        entries.sort((a, b) -> Long.compare(b.getScore(), a.getScore()));
                        showEntries(entries);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        rows.removeAllViews();
                        rows.addView(SDKViews.text(LeaderboardActivity.this, "The leaderboard could not be loaded.", 16, SDKViews.SECONDARY_TEXT, null));
                    }
                });
    }

    private void showEntries(List<LeaderBoardData> entries) {
        rows.removeAllViews();
        if (entries.isEmpty()) {
            rows.addView(SDKViews.text(this, "No online games played yet.", 16, SDKViews.SECONDARY_TEXT, null));
            return;
        }
        User user = SelriVioSDK.getInstance().getUser();
        int size = Math.min(entries.size(), SDKRemoteConfigHelper.leaderboardSize());
        for (int i = 0; i < size; i++) {
            LeaderBoardData entry = entries.get(i);
            boolean own = user != null && user.getUid().equals(entry.getUid());
            rows.addView(SDKViews.text(this, (i + 1) + ".  " + entry.getPlayerName() + (own ? " (you)" : "") + "   " + entry.getScore(),
                    16, own ? SDKViews.BUTTON : SDKViews.TEXT, null));
        }
    }
}
