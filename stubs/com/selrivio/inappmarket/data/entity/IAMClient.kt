// Stand-in for the maker's in-app market SDK enum com.selrivio.inappmarket.data.entity.IAMClient: the game using the store.
package com.selrivio.inappmarket.data.entity

enum class IAMClient {
    FOUR_IN_A_ROW
}
