/*
 * Supplies the in-app market SDK with this app's theme, error logging, app version and server
 * time, delegating to RemoveAdsManager, ErrorLogger and SelriVioSDK. Inventory queries yield
 * nothing. Server time is fetched asynchronously, and a private adapter relays the SelriVioSDK
 * result to the IAM callback.
 */
package iam.store

import app.ui.ErrorLogger
import com.selrivio.inappmarket.data.entity.IAMClientCallback
import com.selrivio.inappmarket.data.entity.IAMInventoryItem
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMSDKTheme
import com.selrivio.inappmarket.data.entity.IAMServerTimeCallback
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.callback.ServerTimeCallback

internal class RemoveAdsClientCallback : IAMClientCallback {

    override fun sdkTheme(): IAMSDKTheme {
        return RemoveAdsManager.createSdkTheme()
    }

    override fun logException(key: String?, ex: Exception?) {
        // Logging happens only when both key and exception are present; a call with either one
        // null is dropped.
        if (key != null && ex != null) {
            ErrorLogger.logException(key, ex)
        }
    }

    override fun appVersion(): Int {
        return 82
    }

    override fun fetchServerTime(callback: IAMServerTimeCallback?) {
        SelriVioSDK.getInstance().serverTime(ServerTimeCallbackAdapter(callback))
    }

    override fun savedServerTime(): Long {
        return SelriVioSDK.getInstance().serverTime()
    }

    /**
     * No inventory item is supplied for any product, so callers always get null.
     */
    override fun inventoryItem(productId: String, productType: IAMProductType): IAMInventoryItem? {
        return null
    }

    override fun supportedInventoryItemList(productType: IAMProductType): List<IAMInventoryItem?> {
        return emptyList()
    }

    /**
     * With a null target callback, both success and failure are silently ignored.
     */
    private class ServerTimeCallbackAdapter(private val callback: IAMServerTimeCallback?) : ServerTimeCallback {
        override fun onSuccess(serverTime: Long) {
            callback?.onSuccess(serverTime)
        }

        override fun onFailed() {
            callback?.onFail()
        }
    }

}
