// Part of the stand-in for the maker's SDK: plain views, built in code, for the SDK's own screens and popups.
package com.selrivio.sdk.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Dark text on a light card, buttons in one blue: readable without any of the app's resources. */
public final class SDKViews {
    public static final int BACKGROUND = 0xFFF2F2F2;
    public static final int CARD = 0xFFFFFFFF;
    public static final int TEXT = 0xFF212121;
    public static final int SECONDARY_TEXT = 0xFF616161;
    public static final int BUTTON = 0xFF1E5BB8;
    public static final int OVERLAY = 0x99000000;

    private SDKViews() {
    }

    /** The colour of an app resource id, or the fallback when the id is 0 or unknown. */
    public static int color(Context context, int colorId, int fallback) {
        if (colorId == 0) return fallback;
        try {
            return context.getResources().getColor(colorId);
        } catch (android.content.res.Resources.NotFoundException e) {
            return fallback;
        }
    }

    public static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** A vertical, padded column with the given background colour. */
    public static LinearLayout column(Context context, int color) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(context, 16);
        column.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dp(context, 8));
        column.setBackground(background);
        return column;
    }

    public static TextView text(Context context, CharSequence text, int sizeSp, int color, Typeface typeface) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        if (typeface != null) view.setTypeface(typeface);
        view.setPadding(0, dp(context, 4), 0, dp(context, 4));
        return view;
    }

    public static Button button(Context context, CharSequence text, Typeface typeface, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextColor(0xFFFFFFFF);
        if (typeface != null) button.setTypeface(typeface);
        GradientDrawable background = new GradientDrawable();
        background.setColor(BUTTON);
        background.setCornerRadius(dp(context, 6));
        button.setBackground(background);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        return button;
    }

    public static EditText input(Context context, CharSequence hint, int inputType) {
        EditText input = new EditText(context);
        input.setHint(hint);
        input.setTextColor(TEXT);
        input.setHintTextColor(SECONDARY_TEXT);
        input.setSingleLine(true);
        input.setInputType(inputType);
        return input;
    }

    /** Layout params for a full-width row in a vertical LinearLayout, with a top margin. */
    public static LinearLayout.LayoutParams row(Context context, int topMarginDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(context, topMarginDp);
        return params;
    }
}
