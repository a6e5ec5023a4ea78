// Stand-in for the maker's in-app market SDK interface IAMDataRefreshCallback: told when purchases change.
package com.selrivio.inappmarket.data.entity

interface IAMDataRefreshCallback {
    fun onDataRefreshed()
}
