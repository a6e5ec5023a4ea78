// Part of the stand-in for the maker's SDK: the sign-in screen (a plain screen built in code).
package com.selrivio.sdk.client.signin;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selrivio.sdk.client.SDKActivity;
import com.selrivio.sdk.utils.SDKViews;

/** The sign-in form on its own screen: RESULT_OK once signed in, RESULT_CANCELED otherwise. */
public class SignInActivity extends SDKActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout screen = new FrameLayout(this);
        screen.setBackgroundColor(SDKViews.BACKGROUND);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        int margin = SDKViews.dp(this, 24);
        params.setMargins(margin, margin, margin, margin);
        screen.addView(SignInForm.build(this, theme == null ? null : theme.getTypeface(), new SignInForm.Listener() {
            @Override
            public void onSignedIn() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }
        }), params);
        setContentView(screen);
        validate();
    }
}
