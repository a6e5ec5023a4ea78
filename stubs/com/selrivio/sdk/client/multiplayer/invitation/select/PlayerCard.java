// Part of the stand-in for the maker's SDK: one player's card in the friends, recent-players and search lists.
package com.selrivio.sdk.client.multiplayer.invitation.select;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.utils.SDKViews;

/** A card built in code: picture, name, and a row of action buttons. */
class PlayerCard extends RecyclerView.ViewHolder {
    final ImageView picture;
    final TextView name;
    final LinearLayout actions;
    private final SDKTheme theme;

    private PlayerCard(LinearLayout card, SDKTheme theme) {
        super(card);
        this.theme = theme;
        Context context = card.getContext();
        picture = new ImageView(context);
        int size = SDKViews.dp(context, 48);
        card.addView(picture, new LinearLayout.LayoutParams(size, size));
        name = SDKViews.text(context, "", 14, SDKViews.color(context, theme.getPrimaryTextColor(), SDKViews.TEXT), theme.getTypeface());
        name.setGravity(Gravity.CENTER);
        // Wrapped, not the vertical card's default match_parent, which would narrow them to the picture.
        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        card.addView(name, wrap);
        actions = new LinearLayout(context);
        actions.setGravity(Gravity.CENTER);
        card.addView(actions, new LinearLayout.LayoutParams(wrap));
    }

    static PlayerCard create(ViewGroup parent, SDKTheme theme, boolean horizontalList) {
        Context context = parent.getContext();
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(horizontalList ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER);
        int padding = SDKViews.dp(context, 6);
        card.setPadding(padding, padding, padding, padding);
        card.setLayoutParams(new RecyclerView.LayoutParams(
                horizontalList ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PlayerCard(card, theme);
    }

    /** Removes the card's buttons. */
    void clearActions() {
        actions.removeAllViews();
    }

    void addAction(String label, View.OnClickListener listener) {
        Context context = actions.getContext();
        TextView button = SDKViews.text(context, label, 13, SDKViews.color(context, theme.getBtnTextColor(), 0xFFFFFFFF), theme.getTypeface());
        int padding = SDKViews.dp(context, 6);
        button.setPadding(padding * 2, 0, padding * 2, 0);
        if (theme.getBtnBG() != 0) button.setBackgroundResource(theme.getBtnBG());
        else button.setBackgroundColor(SDKViews.BUTTON);
        button.setOnClickListener(listener);
        button.setGravity(Gravity.CENTER);
        // A set height, its text centred: the theme's background picture alone would make it 48dp, and
        // the card would outgrow its 120dp list.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, SDKViews.dp(context, 28));
        params.setMargins(padding / 2, padding / 2, padding / 2, 0);
        actions.addView(button, params);
    }
}
