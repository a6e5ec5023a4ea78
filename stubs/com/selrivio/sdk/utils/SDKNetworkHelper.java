// Stand-in for the maker's SDK class com.selrivio.sdk.utils.SDKNetworkHelper: images from the network.
package com.selrivio.sdk.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public final class SDKNetworkHelper {
    private SDKNetworkHelper() {
    }

    /** Loads the image at url into the view; the placeholder shows until then and on failure. */
    public static void loadImage(String url, ImageView view, int placeholder) {
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view);
    }
}
