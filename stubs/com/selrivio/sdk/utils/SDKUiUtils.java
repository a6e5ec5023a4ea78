// Stand-in for the maker's SDK class com.selrivio.sdk.utils.SDKUiUtils: text checks, player pictures, screen size.
package com.selrivio.sdk.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.entity.AvatarData;
import com.selrivio.sdk.entity.User;

public final class SDKUiUtils {
    private SDKUiUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void loadUserImage(ImageView view, Context context, User user) {
        loadPlayerImage(view, context, user == null ? null : user.getPlayerImg());
    }

    /**
     * A player's picture: the app's avatar when imgUri is an avatar id, the image at imgUri when it
     * is a URL, otherwise a plain grey circle.
     */
    public static void loadPlayerImage(ImageView view, Context context, String imgUri) {
        if (view == null) return;
        if (isNotEmpty(imgUri)) {
            AvatarData avatar = SelriVioSDK.getInstance().getClientCallback().getAvatarById(imgUri);
            if (avatar != null && avatar.getDrawableId() != 0) {
                view.setImageResource(avatar.getDrawableId());
                return;
            }
            if (imgUri.startsWith("http")) {
                Glide.with(context).load(imgUri).placeholder(placeholder()).error(placeholder()).into(view);
                return;
            }
        }
        view.setImageDrawable(placeholder());
    }

    private static GradientDrawable placeholder() {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFF9E9E9E);
        circle.setSize(96, 96);
        return circle;
    }
}
