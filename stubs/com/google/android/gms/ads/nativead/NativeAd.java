// Stand-in for Google Mobile Ads' NativeAd: a plain ad whose headline reads "Ad", with a solid main image.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.MediaContent;

public class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();
    }

    /**
     * Fixed solid-colour image, 1.91 aspect ratio, no video; the SDK gives the served ad's media.
     */
    private final MediaContent mediaContent = new MediaContent() {
        private final Drawable image = new ColorDrawable(Color.rgb(0xFF, 0xD5, 0x4F));

        @Override
        public float getAspectRatio() {
            return 1.91f;
        }

        @Override
        public boolean hasVideoContent() {
            return false;
        }

        @Override
        public Drawable getMainImage() {
            return image;
        }
    };
    private boolean destroyed;

    public NativeAd() {
    }

    public String getHeadline() {
        // A fixed headline; the SDK returns the served ad's.
        return destroyed ? null : "Ad";
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public MediaContent getMediaContent() {
        return destroyed ? null : mediaContent;
    }

    public void destroy() {
        destroyed = true;
    }
}
