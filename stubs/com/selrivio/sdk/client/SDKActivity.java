// Stand-in for the maker's SDK class com.selrivio.sdk.client.SDKActivity: the base of the SDK's screens.
package com.selrivio.sdk.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.signin.SignInForm;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.utils.SDKViews;

/**
 * Base of the SDK screens: the app's theme for them, the Facebook callback manager, the root to
 * add views to and the sign-in popup. Screens finish with result 102 when they give up.
 */
public class SDKActivity extends AppCompatActivity {
    public static final int RESULT_SDK_CLOSED = 102;

    protected SDKTheme theme;
    protected CallbackManager mFBCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SelriVioSDK sdk = SelriVioSDK.getInstance();
        if (sdk != null) theme = sdk.getClientCallback().sdkTheme();
    }

    /** The content frame: views added here stack over one another. */
    public ViewGroup rootView() {
        return findViewById(android.R.id.content);
    }

    /** False (and the screen finishes with 102) when the SDK has not been set up. */
    public boolean validate() {
        if (SelriVioSDK.getInstance() == null || theme == null) {
            setResult(RESULT_SDK_CLOSED);
            finish();
            return false;
        }
        return true;
    }

    /**
     * The sign-in popup over the screen. A completed sign-in calls onSignInSuccess(); "Not now"
     * closes the popup, and with finishOnCancel also the screen (result 102).
     */
    public void showSignInOptionPopup(boolean finishOnCancel) {
        FrameLayout overlay = new FrameLayout(this);
        overlay.setBackgroundColor(SDKViews.OVERLAY);
        overlay.setClickable(true);
        View form = SignInForm.build(this, theme == null ? null : theme.getTypeface(), new SignInForm.Listener() {
            @Override
            public void onSignedIn() {
                rootView().removeView(overlay);
                onSignInSuccess();
            }

            @Override
            public void onCancel() {
                rootView().removeView(overlay);
                if (finishOnCancel) {
                    setResult(RESULT_SDK_CLOSED);
                    finish();
                }
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        int margin = SDKViews.dp(this, 24);
        params.setMargins(margin, margin, margin, margin);
        overlay.addView(form, params);
        rootView().addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Called after the sign-in popup signed the player in. */
    public void onSignInSuccess() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFBCallbackManager != null) mFBCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
