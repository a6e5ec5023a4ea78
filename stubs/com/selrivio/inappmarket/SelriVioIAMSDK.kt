// Stand-in for the maker's in-app market SDK entry point com.selrivio.inappmarket.SelriVioIAMSDK.
package com.selrivio.inappmarket

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.google.gson.Gson
import com.selrivio.inappmarket.data.entity.DataRefreshType
import com.selrivio.inappmarket.data.entity.IAMClient
import com.selrivio.inappmarket.data.entity.IAMClientCallback
import com.selrivio.inappmarket.data.entity.IAMDataRefreshCallback
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMRequestCallback
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.local.IAMPrefDao
import com.selrivio.inappmarket.data.service.IAMBillingService
import com.selrivio.inappmarket.ui.store.IAMStoreView

/**
 * The in-app market: the product list, the store popup and the purchases made. No billing is
 * available here: every purchase made through the store is refused (the request fails) and
 * nothing is recorded. Only recordPurchaseForTest records a purchase; what it records lives as
 * long as the process. isRemoveAdsPurchased() is true once a remove-ads product is recorded.
 */
class SelriVioIAMSDK private constructor(
    private val application: Application,
    val client: IAMClient,
    val clientCallback: IAMClientCallback,
    private val permanentUserId: String?,
    private val deviceId: String,
    private val appKey: String,
) {
    private val refreshCallbacks = LinkedHashMap<String, IAMDataRefreshCallback>()
    private val purchases = LinkedHashMap<String, IAMProduct>()
    private val billing = IAMBillingService()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** The signed-in player's id, or the device's for a guest. */
    fun userId(): String = permanentUserId ?: deviceId

    /** The products of the list inserted from the app's default product list. */
    fun products(): List<IAMProduct> {
        val saved = IAMPrefDao.getStringValue(application, PREF_PRODUCTS) ?: return emptyList()
        return Gson().fromJson(saved, Array<IAMProduct>::class.java)?.toList() ?: emptyList()
    }

    /**
     * Keeps the product list (a JSON array of IAMProduct) and marks it inserted. A blank list
     * counts as empty; one that does not parse is logged and not inserted.
     */
    fun insertDefaultIamProductList(context: Context, productList: String) {
        val products = try {
            if (productList.isBlank()) emptyArray<IAMProduct>() else Gson().fromJson(productList, Array<IAMProduct>::class.java)
        } catch (e: Exception) {
            clientCallback.logException(SelriVioIAMSDK::class.java.simpleName, e)
            return
        }
        IAMPrefDao.setStringValue(context, PREF_PRODUCTS, Gson().toJson(products ?: emptyArray<IAMProduct>()))
        IAMPrefDao.setBooleanValue(context, PREF_PRODUCTS_INSERTED, true)
    }

    fun isPurchased(productId: String): Boolean = synchronized(purchases) { purchases.containsKey(productId) }

    fun isRemoveAdsPurchased(): Boolean =
        synchronized(purchases) { purchases.values.any { it.productType == IAMProductType.REMOVE_ADS_PRODUCT } }

    /** The screen's callback is told whenever purchases change; one callback per screen name. */
    fun registerIAMDataRefreshCallback(screen: String, callback: IAMDataRefreshCallback) {
        synchronized(refreshCallbacks) { refreshCallbacks[screen] = callback }
    }

    fun postIAMDataRefresh(type: DataRefreshType) {
        mainHandler.post {
            val callbacks = synchronized(refreshCallbacks) { refreshCallbacks.values.toList() }
            callbacks.forEach { it.onDataRefreshed() }
        }
    }

    /**
     * Shows the store popup in rootView: type 2 (the offer after playing) lists the remove-ads
     * products, any other type the whole store. False when there is nothing to show.
     */
    fun showRemoveAdsPopupView(
        activity: Activity,
        rootView: ViewGroup,
        callback: IAMStoreViewCallback,
        type: Int,
        source: String,
    ): Boolean {
        val shown = products().filter { type != 2 || it.productType == IAMProductType.REMOVE_ADS_PRODUCT }
        if (shown.isEmpty()) return false
        val heading = if (type == 2) "Play without ads" else "Store"
        rootView.addView(
            IAMStoreView(activity, this, shown, heading, clientCallback.sdkTheme(), callback),
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
        )
        return true
    }

    /** Asks the billing service to buy the product; it refuses, so the callback hears onFailure. */
    fun purchase(activity: Activity, productId: String, callback: IAMRequestCallback) {
        val product = products().firstOrNull { it.productId == productId }
        if (product == null) {
            mainHandler.post { callback.onFailure() }
            return
        }
        billing.launchPurchase(activity, product, callback)
    }

    /**
     * For tests only: records the purchase of a product of the inserted list, as a completed
     * payment would, and tells the registered screens.
     */
    fun recordPurchaseForTest(productId: String) {
        val product = requireNotNull(products().firstOrNull { it.productId == productId }) {
            "no product $productId in the inserted product list"
        }
        synchronized(purchases) { purchases[productId] = product }
        postIAMDataRefresh(DataRefreshType.BILLING_PURCHASE_UPDATE)
    }

    companion object {
        private const val PREF_PRODUCTS = "iam_products"
        private const val PREF_PRODUCTS_INSERTED = "is_default_iam_products_inserted_v2"

        @Volatile
        private var instance: SelriVioIAMSDK? = null

        @JvmStatic
        fun initSDK(
            application: Application,
            client: IAMClient,
            clientCallback: IAMClientCallback,
            userId: String?,
            deviceId: String,
            appKey: String,
        ) {
            instance = SelriVioIAMSDK(application, client, clientCallback, userId, deviceId, appKey)
        }

        @JvmStatic
        fun getInstance(): SelriVioIAMSDK? = instance
    }
}
