// Stand-in for the maker's in-app market SDK enum DataRefreshType: why the registered screens are told to refresh.
package com.selrivio.inappmarket.data.entity

enum class DataRefreshType {
    BILLING_PURCHASE_UPDATE
}
