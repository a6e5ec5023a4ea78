// Part of the stand-in for the maker's SDK: the profile screen (a plain screen built in code).
package com.selrivio.sdk.client.user;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.SDKActivity;
import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.utils.SDKUiUtils;
import com.selrivio.sdk.utils.SDKViews;

/**
 * The signed-in player's name and score. Save keeps a new name (RESULT_OK); Sign out signs out
 * and finishes with 103. A signed-out player is asked to sign in first.
 */
public class ProfileActivity extends SDKActivity {
    public static final int RESULT_SIGNED_OUT = 103;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!validate()) return;
        if (SelriVioSDK.getInstance().getUser() != null) showProfile();
        else showSignInOptionPopup(true);
    }

    @Override
    public void onSignInSuccess() {
        showProfile();
    }

    private void showProfile() {
        User user = SelriVioSDK.getInstance().getUser();
        LinearLayout screen = SDKViews.column(this, SDKViews.BACKGROUND);
        screen.addView(SDKViews.text(this, "Profile", 24, SDKViews.TEXT, theme.getTypeface()));
        LeaderBoardData score = SelriVioSDK.getInstance().leaderboardClient(this).leaderBoardData(true);
        if (score != null) {
            screen.addView(SDKViews.text(this, "Score " + score.getScore() + "   Won " + score.getWins()
                    + "   Lost " + score.getLosses() + "   Drawn " + score.getDraws(), 16, SDKViews.SECONDARY_TEXT, null));
        }
        if (user.getEmailId() != null) screen.addView(SDKViews.text(this, user.getEmailId(), 14, SDKViews.SECONDARY_TEXT, null));
        EditText name = SDKViews.input(this, "Player name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        name.setText(user.getPlayerName());
        screen.addView(name, SDKViews.row(this, 16));
        screen.addView(SDKViews.button(this, "Save", theme.getTypeface(), v -> {
            String newName = name.getText().toString().trim();
            if (SDKUiUtils.isEmpty(newName)) {
                name.setError("Enter a player name");
                return;
            }
            User current = SelriVioSDK.getInstance().getUser();
            if (current == null) return;
            current.setPlayerName(newName);
            SelriVioSDK.getInstance().updateUser(current);
            Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }), SDKViews.row(this, 16));
        screen.addView(SDKViews.button(this, "Sign out", theme.getTypeface(), v -> {
            setResult(RESULT_SIGNED_OUT);
            SelriVioSDK.getInstance().signOut();
            finish();
        }), SDKViews.row(this, 8));
        setContentView(screen);
    }
}
