// Stand-in for the maker's in-app market SDK billing service: no billing is available here, so every purchase is refused.
package com.selrivio.inappmarket.data.service

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMRequestCallback

internal class IAMBillingService {
    private val mainHandler = Handler(Looper.getMainLooper())

    /** There is no store to pay through: the purchase fails, and nothing is recorded. */
    fun launchPurchase(activity: Activity, product: IAMProduct, callback: IAMRequestCallback) {
        mainHandler.post { callback.onFailure() }
    }
}
