// Stand-in for the maker's in-app market SDK interface IAMServerTimeCallback.
package com.selrivio.inappmarket.data.entity

interface IAMServerTimeCallback {
    fun onSuccess(serverTime: Long)

    fun onFail()
}
