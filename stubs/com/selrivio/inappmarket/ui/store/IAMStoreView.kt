// Stand-in for the maker's in-app market SDK store popup: the product list, built in code.
package com.selrivio.inappmarket.ui.store

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMRequestCallback
import com.selrivio.inappmarket.data.entity.IAMSDKTheme
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.ui.store.custom.IAMBackHandleView

/**
 * A card over a dimmed screen: a heading, one row per product with its Buy button (Purchased
 * when owned), a status line and a close button. Back and close tell the app (iamClose).
 */
internal class IAMStoreView(
    private val activity: Activity,
    private val sdk: SelriVioIAMSDK,
    private val products: List<IAMProduct>,
    private val heading: String,
    private val theme: IAMSDKTheme,
    private val callback: IAMStoreViewCallback,
) : IAMBackHandleView(activity) {
    private val status: TextView
    private val rows = LinearLayout(activity)

    init {
        setBackgroundColor(0x99000000.toInt())
        isClickable = true
        val card = LinearLayout(activity)
        card.orientation = LinearLayout.VERTICAL
        val padding = dp(16)
        card.setPadding(padding, padding, padding, padding)
        card.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = dp(8).toFloat()
        }
        val top = LinearLayout(activity)
        top.gravity = Gravity.CENTER_VERTICAL
        top.addView(text(heading, 22f), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val close = ImageView(activity)
        if (theme.btnStoreClose != 0) close.setImageResource(theme.btnStoreClose) else close.setBackgroundColor(Color.GRAY)
        close.contentDescription = "Close"
        close.setOnClickListener { callback.iamClose() }
        top.addView(close, LinearLayout.LayoutParams(dp(32), dp(32)))
        card.addView(top)
        rows.orientation = LinearLayout.VERTICAL
        card.addView(rows)
        status = text("", 14f)
        card.addView(status)
        showProducts()
        val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        params.setMargins(dp(24), dp(24), dp(24), dp(24))
        addView(card, params)
    }

    private fun showProducts() {
        rows.removeAllViews()
        for (product in products) {
            rows.addView(text(product.title, 18f))
            rows.addView(text(product.description, 14f).apply { setTextColor(0xFF616161.toInt()) })
            val owned = sdk.isPurchased(product.productId)
            val buy = Button(activity)
            buy.isAllCaps = false
            buy.text = if (owned) "Purchased" else "Buy"
            buy.isEnabled = !owned
            theme.fontTypeface?.let { buy.typeface = it }
            buy.setOnClickListener { purchase(product) }
            rows.addView(buy)
        }
    }

    private fun purchase(product: IAMProduct) {
        status.text = "Connecting to the store…"
        sdk.purchase(activity, product.productId, object : IAMRequestCallback {
            override fun onSuccess() {
                status.text = "Thank you for your purchase."
                showProducts()
            }

            override fun onFailure() {
                status.text = "The purchase could not be completed: the store is not available."
            }
        })
    }

    override fun onBackPressed() {
        callback.iamClose()
    }

    private fun text(value: String, sizeSp: Float) = TextView(activity).apply {
        text = value
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        setTextColor(0xFF212121.toInt())
        theme.fontTypeface?.let { typeface = it }
        setPadding(0, dp(4), 0, dp(4))
    }

    private fun dp(value: Int) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
