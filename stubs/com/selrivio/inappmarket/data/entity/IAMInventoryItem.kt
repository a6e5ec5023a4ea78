// Stand-in for the maker's in-app market SDK entity IAMInventoryItem: an item the app holds for a product.
package com.selrivio.inappmarket.data.entity

class IAMInventoryItem(val productId: String, val quantity: Int)
