// Stand-in for the maker's in-app market SDK enum IAMProductType.
package com.selrivio.inappmarket.data.entity

enum class IAMProductType {
    REMOVE_ADS_PRODUCT
}
