// Stand-in for the maker's in-app market SDK interface IAMStoreViewCallback: the app's side of the store popup.
package com.selrivio.inappmarket.data.entity

interface IAMStoreViewCallback {
    /** The store popup was closed; the app removes it. */
    fun iamClose()

    fun iamLoadRewardAd()

    fun iamShowRewardAd(callback: IAMRewardAdRequestCallback)

    /** A purchase needs a signed-in (permanent) player. */
    fun notPermanentUser()
}
