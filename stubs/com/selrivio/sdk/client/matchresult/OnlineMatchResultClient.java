// Stand-in for the maker's SDK match-history client (SelriVioSDK.onlineMatchResultClient).
package com.selrivio.sdk.client.matchresult;

import android.content.Context;
import android.content.Intent;

public class OnlineMatchResultClient {
    private final Context context;

    public OnlineMatchResultClient(Context context) {
        this.context = context;
    }

    public Intent getMatchResultsIntent() {
        return new Intent(context, MatchResultsActivity.class);
    }
}
