// Part of the stand-in for the maker's SDK: the match-history screen (a plain screen built in code).
package com.selrivio.sdk.client.matchresult;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.SDKActivity;
import com.selrivio.sdk.dao.PlayerDao;
import com.selrivio.sdk.entity.OnlineMatchResult;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.utils.SDKViews;

import java.util.List;

/** The signed-in player's online games, the latest first. */
public class MatchResultsActivity extends SDKActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!validate()) return;
        LinearLayout screen = SDKViews.column(this, SDKViews.BACKGROUND);
        screen.addView(SDKViews.text(this, "Match history", 24, SDKViews.TEXT, theme.getTypeface()));
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        User user = SelriVioSDK.getInstance().getUser();
        List<OnlineMatchResult> results = user == null ? java.util.Collections.emptyList()
                : PlayerDao.getOnlineMatchResults(null, user.getUid());
        if (results.isEmpty()) {
            rows.addView(SDKViews.text(this, "No online games played yet.", 16, SDKViews.SECONDARY_TEXT, null));
        }
        for (OnlineMatchResult result : results) {
            String line = DateFormat.format("dd MMM yyyy HH:mm", result.getMatchTime()) + "   "
                    + result.getGameResult() + " against " + result.getOpponentPlayerId()
                    + "   +" + result.getPointsWon();
            rows.addView(SDKViews.text(this, line, 16, SDKViews.TEXT, null));
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(rows);
        screen.addView(scroll, SDKViews.row(this, 8));
        setContentView(screen);
    }
}
