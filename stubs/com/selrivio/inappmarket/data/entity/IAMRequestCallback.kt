// Stand-in for the maker's in-app market SDK interface IAMRequestCallback: the outcome of a store request.
package com.selrivio.inappmarket.data.entity

interface IAMRequestCallback {
    fun onSuccess()

    fun onFailure()
}
