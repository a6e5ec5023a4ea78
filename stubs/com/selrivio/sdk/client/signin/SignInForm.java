// Part of the stand-in for the maker's SDK: the sign-in form of the sign-in screen and of the SDK screens' sign-in popup.
package com.selrivio.sdk.client.signin;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.utils.SDKUiUtils;
import com.selrivio.sdk.utils.SDKViews;

/**
 * A card with the player name, an optional email and two buttons. Sign in completes the sign-in
 * through SelriVioSDK.completeSignIn; a missing name is refused with an error on the field.
 */
public final class SignInForm {
    public interface Listener {
        void onSignedIn();

        void onCancel();
    }

    private SignInForm() {
    }

    public static LinearLayout build(Context context, Typeface typeface, Listener listener) {
        LinearLayout card = SDKViews.column(context, SDKViews.CARD);
        card.addView(SDKViews.text(context, "Play online", 22, SDKViews.TEXT, typeface));
        card.addView(SDKViews.text(context, "Sign in to play online, keep your score on the leaderboard and play with friends.",
                14, SDKViews.SECONDARY_TEXT, typeface));
        EditText name = SDKViews.input(context, "Player name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        card.addView(name, SDKViews.row(context, 8));
        EditText email = SDKViews.input(context, "Email (optional)", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        card.addView(email, SDKViews.row(context, 4));
        card.addView(SDKViews.button(context, "Sign in", typeface, v -> {
            String playerName = name.getText().toString();
            if (SDKUiUtils.isEmpty(playerName)) {
                name.setError("Enter a player name");
                return;
            }
            SelriVioSDK.getInstance().completeSignIn(playerName, email.getText().toString());
            listener.onSignedIn();
        }), SDKViews.row(context, 16));
        card.addView(SDKViews.button(context, "Not now", typeface, v -> listener.onCancel()), SDKViews.row(context, 8));
        return card;
    }
}
