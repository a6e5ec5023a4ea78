// Stand-in for the maker's in-app market SDK entity IAMSDKTheme: the app's close button, loader icon and font for the store.
package com.selrivio.inappmarket.data.entity

import android.graphics.Typeface

class IAMSDKTheme private constructor(val btnStoreClose: Int, val loaderIcon: Int, val fontTypeface: Typeface?) {

    class Builder {
        private var btnStoreClose = 0
        private var loaderIcon = 0
        private var fontTypeface: Typeface? = null

        fun btnStoreClose(drawableId: Int) = apply { btnStoreClose = drawableId }

        fun loaderIcon(drawableId: Int) = apply { loaderIcon = drawableId }

        fun fontTypeface(typeface: Typeface?) = apply { fontTypeface = typeface }

        fun build() = IAMSDKTheme(btnStoreClose, loaderIcon, fontTypeface)
    }
}
