// Stand-in for the maker's in-app market SDK product entity: one product of the store's list.
package com.selrivio.inappmarket.data.entity

/**
 * A product as assets/default_iam_products.txt lists it: a JSON array of objects with productId,
 * productType (an IAMProductType name), title, description and isOneTimeProduct.
 */
class IAMProduct(
    val productId: String = "",
    val productType: IAMProductType? = null,
    val title: String = "",
    val description: String = "",
    val isOneTimeProduct: Boolean = true,
)
