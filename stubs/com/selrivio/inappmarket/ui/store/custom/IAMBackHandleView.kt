// Stand-in for the maker's in-app market SDK view IAMBackHandleView: a store view that handles the back key itself.
package com.selrivio.inappmarket.ui.store.custom

import android.content.Context
import android.widget.FrameLayout

open class IAMBackHandleView(context: Context) : FrameLayout(context) {
    open fun onBackPressed() {
    }
}
