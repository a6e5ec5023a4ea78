// Stand-in for the maker's in-app market SDK interface IAMClientCallback: what the app supplies to the store.
package com.selrivio.inappmarket.data.entity

interface IAMClientCallback {
    fun sdkTheme(): IAMSDKTheme

    fun logException(key: String?, ex: Exception?)

    fun appVersion(): Int

    fun fetchServerTime(callback: IAMServerTimeCallback?)

    fun savedServerTime(): Long

    fun inventoryItem(productId: String, productType: IAMProductType): IAMInventoryItem?

    fun supportedInventoryItemList(productType: IAMProductType): List<IAMInventoryItem?>
}
