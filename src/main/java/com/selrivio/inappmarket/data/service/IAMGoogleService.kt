/*
 * Connects to Google Play Billing, keeps the local product and transaction tables in line with
 * what Google reports, and runs one purchase request and one product-details request at a time.
 * Billing callbacks (setup, disconnect, product details, purchase updates, purchase queries) all
 * land in this class, update the shared state and then step the two request state machines through
 * checkAndProcessPurchaseRequest and checkAndProcessProductQueryRequest. The shared state is the
 * billingClient (rebuilt once closed), the cached mProductDetailMap and the
 * isProductQueryInProcess flag. Verified purchases are stored as transactions, then acknowledged
 * or consumed one by one by validatePurchases, which ends by asking the SDK to sync transactions.
 */
package com.selrivio.inappmarket.data.service

import android.app.Activity
import android.content.Context
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.DataRefreshType
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMRequestCallback
import com.selrivio.inappmarket.data.entity.IAMTransaction
import com.selrivio.inappmarket.data.entity.IAMTransactionRequestError
import com.selrivio.inappmarket.data.entity.IAMTransactionState
import com.selrivio.inappmarket.data.entity.IAMTransactionType
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.local.IAMTransactionDao
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.selrivio.inappmarket.utils.IAMSecurityUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The class is the client's listener for setup and purchase updates and is passed as the listener
 * to the details and purchase queries. Every asynchronous billing answer therefore comes back here
 * and can move a pending request forward.
 */
internal class IAMGoogleService(private val applicationContext: Context) : BillingClientStateListener,
    PurchasesUpdatedListener, ProductDetailsResponseListener, PurchasesResponseListener  {

    companion object {
        private const val TAG = "IAPService"
    }

    /**
     * Supplied to processProductPurchaseRequest. isPurchaseRequestActive is checked before every
     * step, and a false answer drops the request without calling purchaseRequestFinished or
     * purchaseRequestFailed. requestingActivity is only used when the billing flow is launched.
     */
    interface ProductPurchaseRequestCallback {
        fun requestingActivity(): Activity
        fun isPurchaseRequestActive(): Boolean
        fun purchaseRequestFinished()
        fun purchaseRequestFailed(error: IAMTransactionRequestError)
    }

    /**
     * Each run of checkAndProcessPurchaseRequest handles exactly one of these states.
     * PURCHASE_REQUEST_FINISHED is terminal: only processProductPurchaseRequest resets the state
     * to NONE.
     */
    enum class ProductPurchaseRequestState {
        NONE,
        CONNECTING_WITH_BILLING_CLIENT,
        GETTING_PRODUCT_DETAILS,
        PURCHASE_REQUEST_STARTED,
        PURCHASE_REQUEST_FINISHED
    }

    // Query inApp product
    interface ProductQueryRequestCallback {
        /**
         * Called whether the details were fetched or the connection failed; no result or error is
         * passed, so the caller must read the product table itself.
         */
        fun onProductQueryFinished()
    }

    /**
     * Stepped by checkAndProcessProductQueryRequest. The initial value is NONE, so the first step
     * call after construction runs the machine even if no request has been made; the null callback
     * is then skipped by the safe calls.
     */
    enum class ProductQueryRequestState {
        NONE,
        CONNECTING_WITH_BILLING_CLIENT,
        GETTING_PRODUCT_DETAILS,
        PRODUCT_QUERY_REQUEST_FINISHED
    }

    /**
     * Reassigned in reconnectWithBillingClient once its connection is CLOSED, so every use reads
     * the current instance rather than a saved copy.
     */
    private var billingClient: BillingClient = BillingClient.newBuilder(applicationContext)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    /**
     * True while a server down-sync or a Google details query is running, so that neither state
     * machine starts a second query. It is cleared by onProductDetailsResponse, by the last failed
     * retry, on disconnect, in onDestroy and when a query request closes.
     */
    private var isProductQueryInProcess = false
    /**
     * Only one purchase request is tracked. A new processProductPurchaseRequest overwrites this
     * value and the callback, and the previous caller is not notified.
     */
    private var requestedProductId: String? = null
    /**
     * Replaced as a whole on each successful, non-empty details response. It holds only INAPP
     * products that also exist in the local product table. The purchase flow can launch only for
     * an id present here.
     */
    private var mProductDetailMap = HashMap<String, ProductDetails>()
    private var productPurchaseRequestState: ProductPurchaseRequestState = ProductPurchaseRequestState.NONE
    private var productQueryRequestState: ProductQueryRequestState = ProductQueryRequestState.NONE
    private var productPurchaseRequestCallback: ProductPurchaseRequestCallback? = null
    private var productQueryRequestCallback: ProductQueryRequestCallback? = null

    /**
     * Only the first connection is started here. Later connections come from
     * reconnectWithBillingClient when a step finds the client not ready.
     */
    init {
        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            // Wait for some time to start connection
            delay(1000)
            IAMLoggingHelper.log(TAG, "BillingClient: Start connection...")
            billingClient.startConnection(this@IAMGoogleService)
        }
    }

    /**
     * Clears the query flag so that a later step can query again, then steps both machines. A
     * request waiting in CONNECTING_WITH_BILLING_CLIENT now sees the client not ready: a purchase
     * fails with FAILED_TO_CONNECT_WITH_BILLING_CLIENT, and a product query reports finished.
     */
    override fun onBillingServiceDisconnected() {
        IAMLoggingHelper.log(TAG, "onBillingServiceDisconnected")
        isProductQueryInProcess = false
        checkAndProcessPurchaseRequest()
        checkAndProcessProductQueryRequest()
    }

    /**
     * On OK it starts three independent jobs: a product details query, a query of owned INAPP
     * purchases answered in onQueryPurchasesResponse, and acknowledge/consume of transactions
     * already stored as pending. Any other code is only logged.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        IAMLoggingHelper.log(TAG, "onBillingSetupFinished: $responseCode $debugMessage")
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            queryOneTimeProductDetails()
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                this
            )
            // Handle any pending purchase acknowledgement and consumption
            validatePurchases(IAMTransactionDao.getAcknowledgePendingTransactions(), IAMTransactionDao.getConsumePendingTransactions())
        } else {
            IAMLoggingHelper.logException(TAG, Exception("onBillingSetupFinished: $responseCode $debugMessage"))
        }
        // Runs for both outcomes, so a request waiting for the connection either moves forward on
        // OK or fails, because isReady is false.
        checkAndProcessPurchaseRequest()
        checkAndProcessProductQueryRequest()
    }

    /**
     * endConnection leaves the client CLOSED, so the next reconnectWithBillingClient builds a new
     * client instead of restarting this one.
     */
    fun onDestroy() {
        IAMLoggingHelper.log(TAG, "ON_DESTROY")
        if (billingClient.isReady) {
            IAMLoggingHelper.log(TAG, "BillingClient can only be used once -- closing connection")
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection()
        }
        isProductQueryInProcess = false
    }

    /**
     * Merges Google's details into the local product table and prepares already PURCHASED
     * real-money transactions for acknowledge or consume. Whatever the result, it ends the query
     * phase, steps both machines and posts a data refresh.
     */
    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsList: MutableList<ProductDetails>
    ) {
        val debugMessage = billingResult.debugMessage
        if (isSuccess(billingResult)) {
            if (productDetailsList.isEmpty()) {
                IAMLoggingHelper.logException(
                    TAG,
                    "processProductDetails: Found null ProductDetails. " +
                            "Check to see if the products you requested are correctly published " +
                            "in the Google Play Console."
                )
            } else {
                // First resets every stored product: non-real-money products count as validated,
                // and real-money products stay validated only if Google returns them below. For
                // example, a REAL_MONEY product absent from this response is saved with validated
                // false.
                val productMap = IAMProductDao.getAllProducts().associateBy { it.productId }
                for (entry in productMap.entries) {
                    entry.value.validated = entry.value.currency != IAMCurrency.REAL_MONEY
                }
                // A new map, not a merge, so details of products missing from this response are no
                // longer available for purchase.
                mProductDetailMap = HashMap()
                productDetailsList.forEach { productDetails ->
                    if (productDetails.productType == BillingClient.ProductType.INAPP) {
                        // Google products with no local row are ignored and get no entry in
                        // mProductDetailMap.
                        productMap[productDetails.productId]?.let {
                            it.validated = true
                            it.title = productDetails.name
                            it.description = productDetails.description
                            it.formattedPrice = productDetails.oneTimePurchaseOfferDetails!!.formattedPrice
                            // priceAmountMicros is the price times one million, so a price of 0.99
                            // is stored as 990000.
                            it.price = productDetails.oneTimePurchaseOfferDetails!!.priceAmountMicros
                            mProductDetailMap[it.productId] = productDetails
                        }
                    }
                }
                IAMProductDao.insertAll(productMap.values.toList())

                // Update quantity and state of purchased real money transactions
                val transactionList = IAMTransactionDao.getTransactionListOfState(IAMTransactionState.PURCHASED)
                // Follows the same rule as processPurchases. A local PURCHASED real-money
                // transaction gets quantity = quantity + extraQuantity (for example 10 + 2 = 12).
                // It then moves to ACKNOWLEDGE_IN_PROCESS for a one-time product or
                // CONSUME_IN_PROCESS otherwise.
                transactionList.forEach { transaction ->
                    val product = productMap[transaction.productId]
                    if (product != null &&
                        product.currency == IAMCurrency.REAL_MONEY &&
                        transaction.transactionState() == IAMTransactionState.PURCHASED) {
                        transaction.quantity = product.quantity + product.extraQuantity
                        if (product.isOneTimeProduct) {
                            transaction.transactionState(IAMTransactionState.ACKNOWLEDGE_IN_PROCESS)
                        } else {
                            transaction.transactionState(IAMTransactionState.CONSUME_IN_PROCESS)
                        }
                    }
                }
                // Writes back the whole PURCHASED list, including transactions whose product did
                // not match and were left unchanged.
                IAMTransactionDao.insertAllTransactions(transactionList, null)
            }
        } else {
            // Both branches only log; the response-code group only changes the message text.
            if (isTerribleFailure(billingResult)) {
                // These response codes are not expected
                IAMLoggingHelper.logException(
                    TAG,
                    "onProductDetailsResponse - Unexpected error: " +
                            "${billingResult.responseCode} $debugMessage"
                )
            } else {
                IAMLoggingHelper.logException(
                    TAG, "onProductDetailsResponse: " +
                            "${billingResult.responseCode} $debugMessage"
                )
            }
        }
        // Cleared before stepping. A purchase request waiting in GETTING_PRODUCT_DETAILS can then
        // check the fresh map and either launch or fail with PRODUCT_NOT_AVAILABLE.
        isProductQueryInProcess = false
        checkAndProcessPurchaseRequest()
        checkAndProcessProductQueryRequest()

        // Post data refresh
        SelriVioIAMSDK.getInstance()!!.postIAMDataRefresh(DataRefreshType.BILLING_PURCHASE_UPDATE)
    }

    /**
     * Receives the outcome of launchBillingFlow. OK with purchases goes through processPurchases,
     * which steps the request itself once they are stored. OK with a null list steps with no
     * error, so the request reports finished. Any other code, such as USER_CANCELED, is mapped and
     * reported as a failure.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        IAMLoggingHelper.log(TAG, "onPurchasesUpdated: $responseCode $debugMessage")
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (list != null) {
                    processPurchases(list)
                } else {
                    checkAndProcessPurchaseRequest()
                }
            }
            else -> {
                checkAndProcessPurchaseRequest(purchaseError(billingResult))
            }
        }
    }

    /**
     * A failure here is only logged. No request is stepped, because a purchase request is not
     * waiting on this query.
     */
    override fun onQueryPurchasesResponse(
        billingResult: BillingResult,
        purchasesList: MutableList<Purchase>
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            processPurchases(purchasesList)
        } else {
            val error = purchaseError(billingResult)
            IAMLoggingHelper.logException(TAG, "onQueryPurchasesResponseFailed: ${error.errorLabel()}")
        }
    }

    /**
     * Resetting to NONE restarts the machine from the connection check, even if an earlier request
     * was partway through.
     */
    fun processProductPurchaseRequest(productId: String, callback: ProductPurchaseRequestCallback) {
        requestedProductId = productId
        productPurchaseRequestCallback = callback
        productPurchaseRequestState = ProductPurchaseRequestState.NONE
        checkAndProcessPurchaseRequest()
    }

    /**
     * Resetting to NONE starts a fresh query run even after an earlier request finished.
     */
    fun requestToQueryProductDetails(callback: ProductQueryRequestCallback) {
        productQueryRequestCallback = callback
        productQueryRequestState = ProductQueryRequestState.NONE
        checkAndProcessProductQueryRequest()
    }

    /**
     * A one-to-one mapping; any code not listed becomes GOOGLE_BILLING_UNKNOWN_ERROR. OK maps to
     * GOOGLE_BILLING_RESULT_OK, which the PURCHASE_REQUEST_STARTED step treats the same as no
     * error.
     */
    private fun purchaseError(billingResult: BillingResult): IAMTransactionRequestError {
        return when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> IAMTransactionRequestError.GOOGLE_BILLING_FEATURE_NOT_SUPPORTED
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> IAMTransactionRequestError.GOOGLE_BILLING_SERVICE_DISCONNECTED
            BillingClient.BillingResponseCode.OK -> IAMTransactionRequestError.GOOGLE_BILLING_RESULT_OK
            BillingClient.BillingResponseCode.USER_CANCELED -> IAMTransactionRequestError.GOOGLE_BILLING_USER_CANCELED
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> IAMTransactionRequestError.GOOGLE_BILLING_SERVICE_UNAVAILABLE
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> IAMTransactionRequestError.GOOGLE_BILLING_BILLING_UNAVAILABLE
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> IAMTransactionRequestError.GOOGLE_BILLING_ITEM_UNAVAILABLE
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> IAMTransactionRequestError.GOOGLE_BILLING_DEVELOPER_ERROR
            BillingClient.BillingResponseCode.ERROR -> IAMTransactionRequestError.GOOGLE_BILLING_COMMON_ERROR
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> IAMTransactionRequestError.GOOGLE_BILLING_ITEM_ALREADY_OWNED
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> IAMTransactionRequestError.GOOGLE_BILLING_ITEM_NOT_OWNED
            BillingClient.BillingResponseCode.NETWORK_ERROR -> IAMTransactionRequestError.GOOGLE_BILLING_NETWORK_ERROR
            else -> IAMTransactionRequestError.GOOGLE_BILLING_UNKNOWN_ERROR
        }
    }

    /**
     * Used by the acknowledge and consume callbacks. An ITEM_ALREADY_OWNED answer counts as
     * success there, so the transaction is still marked done and the chain goes on.
     */
    private fun canFailGracefully(billingResult: BillingResult): Boolean {
        // ITEM_ALREADY_OWNED = 7
        return setOf(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).contains(
            billingResult.responseCode
        )
    }

    /**
     * Each call advances the query machine by one state inside a coroutine on the SDK's
     * mainThreadScope. A nested call launches a new coroutine instead of recursing in place. With
     * a ready client: NONE moves to CONNECTING, the relaunch moves to GETTING_PRODUCT_DETAILS and
     * the query starts. The next step call, from onProductDetailsResponse or onFailure, reports
     * finished and closes.
     */
    private fun checkAndProcessProductQueryRequest() {
        SelriVioIAMSDK.getInstance()!!.mainThreadScope.launch {
            if (productQueryRequestState == ProductQueryRequestState.NONE) {
                productQueryRequestState = ProductQueryRequestState.CONNECTING_WITH_BILLING_CLIENT
                if (billingClient.isReady) {
                    checkAndProcessProductQueryRequest()
                } else {
                    // The machine stays in CONNECTING_WITH_BILLING_CLIENT. The next step comes
                    // from onBillingSetupFinished or onBillingServiceDisconnected.
                    reconnectWithBillingClient()
                }
            } else if (productQueryRequestState == ProductQueryRequestState.CONNECTING_WITH_BILLING_CLIENT) {
                if (billingClient.isReady) {
                    productQueryRequestState = ProductQueryRequestState.GETTING_PRODUCT_DETAILS
                    // If a query is already running, no second one starts; that query's callback
                    // brings the next step.
                    if (!isProductQueryInProcess) {
                        queryOneTimeProductDetails()
                    }
                } else {
                    // Failed to connect with Google billing client
                    productQueryRequestCallback?.onProductQueryFinished()
                    closeProductQueryRequest()
                }
            } else if (productQueryRequestState == ProductQueryRequestState.GETTING_PRODUCT_DETAILS) {
                // Any step call in this state ends the request, whichever callback made it.
                productQueryRequestCallback?.onProductQueryFinished()
                closeProductQueryRequest()
            } else {
                closeProductQueryRequest()
            }
        }
    }

    /**
     * Advances the purchase machine one state per launched coroutine. error is read only in
     * PURCHASE_REQUEST_STARTED and ignored before that. With a ready client and cached details:
     * NONE moves to CONNECTING, then GETTING_PRODUCT_DETAILS, then the flow launches in
     * PURCHASE_REQUEST_STARTED. The step from onPurchasesUpdated or processPurchases then reports
     * the result.
     */
    private fun checkAndProcessPurchaseRequest(error: IAMTransactionRequestError? = null) {
        SelriVioIAMSDK.getInstance()!!.mainThreadScope.launch {
            val requestCallback = productPurchaseRequestCallback
            // Checked at the start of every step, so a caller that turns inactive has its request
            // closed silently, with no finished or failed callback.
            if (requestCallback == null || !requestCallback.isPurchaseRequestActive() || requestedProductId == null) {
                closeProductPurchaseRequest()
            } else {
                if (productPurchaseRequestState == ProductPurchaseRequestState.NONE) {
                    productPurchaseRequestState = ProductPurchaseRequestState.CONNECTING_WITH_BILLING_CLIENT
                    if (billingClient.isReady) {
                        checkAndProcessPurchaseRequest()
                    } else {
                        reconnectWithBillingClient()
                    }
                } else if (productPurchaseRequestState == ProductPurchaseRequestState.CONNECTING_WITH_BILLING_CLIENT) {
                    if (billingClient.isReady) {
                        productPurchaseRequestState = ProductPurchaseRequestState.GETTING_PRODUCT_DETAILS
                        // Cached details skip the query. Otherwise the step waits for
                        // onProductDetailsResponse, or for a query that is already running, to
                        // step again.
                        if (mProductDetailMap.containsKey(requestedProductId!!)) {
                            checkAndProcessPurchaseRequest()
                        } else if (!isProductQueryInProcess) {
                            queryOneTimeProductDetails()
                        }
                    } else {
                        // Failed to connect with Google billing client
                        val resultError = IAMTransactionRequestError.FAILED_TO_CONNECT_WITH_BILLING_CLIENT
                        IAMLoggingHelper.logException(TAG, "onPurchaseRequestStartFailed: ${resultError.errorLabel()}")
                        productPurchaseRequestCallback?.purchaseRequestFailed(resultError)
                        closeProductPurchaseRequest()
                    }
                } else if (productPurchaseRequestState == ProductPurchaseRequestState.GETTING_PRODUCT_DETAILS) {
                    // Set before launching, so the next step, driven by the purchase result, lands
                    // in the result branch.
                    productPurchaseRequestState = ProductPurchaseRequestState.PURCHASE_REQUEST_STARTED
                    if (mProductDetailMap.containsKey(requestedProductId!!)) {
                        // Google billing client
                        val billingFlowParams = BillingFlowParams
                            .newBuilder()
                            .setProductDetailsParamsList(
                                listOf(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(mProductDetailMap[requestedProductId!!]!!)
                                        .build()
                                )
                            )
                            .build()

                        // Returns once the flow has started. The purchase result comes later
                        // through onPurchasesUpdated.
                        val billingResult = billingClient.launchBillingFlow(
                            productPurchaseRequestCallback!!.requestingActivity(),
                            billingFlowParams
                        )

                        IAMLoggingHelper.log(
                            TAG,
                            "launchBillingFlow: BillingResponse ${billingResult.responseCode} ${billingResult.debugMessage}"
                        )

                        // On success nothing is closed here, and the request stays in
                        // PURCHASE_REQUEST_STARTED until the next step.
                        if (!isSuccess(billingResult)) {
                            val resultError = purchaseError(billingResult)
                            IAMLoggingHelper.logException(
                                TAG,
                                "onPurchaseRequestStartFailed: ${resultError.errorLabel()}"
                            )
                            productPurchaseRequestCallback?.purchaseRequestFailed(resultError)
                            closeProductPurchaseRequest()
                        }
                    } else {
                        // Product query has failed hence the failure here.
                        val resultError = IAMTransactionRequestError.PRODUCT_NOT_AVAILABLE
                        // Reached when the details query ended without this product, for example
                        // because Google did not return it or it has no local row.
                        IAMLoggingHelper.logException(TAG, "onPurchasesRequestFailed: ${resultError.errorLabel()}")
                        productPurchaseRequestCallback?.purchaseRequestFailed(resultError)
                        closeProductPurchaseRequest()
                    }
                } else if (productPurchaseRequestState == ProductPurchaseRequestState.PURCHASE_REQUEST_STARTED) {
                    // Callback from onPurchasesUpdated
                    if (error != null && error != IAMTransactionRequestError.GOOGLE_BILLING_RESULT_OK) {
                        // A step call without an error in this state counts as finished, and the
                        // request is closed either way.
                        IAMLoggingHelper.logException(TAG, "onPurchasesRequestFailed: ${error.errorLabel()}")
                        productPurchaseRequestCallback?.purchaseRequestFailed(error)
                    } else {
                        productPurchaseRequestCallback?.purchaseRequestFinished()
                    }
                    closeProductPurchaseRequest()
                } else {
                    closeProductPurchaseRequest()
                }
            }
        }
    }

    /**
     * Moves to FINISHED, not NONE. Later steps then close again through the null callback until
     * processProductPurchaseRequest starts a new request.
     */
    private fun closeProductPurchaseRequest() {
        requestedProductId = null
        productPurchaseRequestCallback = null
        productPurchaseRequestState = ProductPurchaseRequestState.PURCHASE_REQUEST_FINISHED
    }

    /**
     * Also clears the query flag, so a later request can start a fresh query even if a callback
     * for the old one is still due.
     */
    private fun closeProductQueryRequest() {
        productQueryRequestCallback = null
        isProductQueryInProcess = false
        productQueryRequestState = ProductQueryRequestState.PRODUCT_QUERY_REQUEST_FINISHED
    }

    private fun isNonrecoverableError(billingResult: BillingResult): Boolean {
        return setOf(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            BillingClient.BillingResponseCode.DEVELOPER_ERROR).contains(
            billingResult.responseCode
        )
    }

    private fun isRecoverableError(billingResult: BillingResult): Boolean {
        return setOf(BillingClient.BillingResponseCode.ERROR,
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).contains(
            billingResult.responseCode
        )
    }

    /**
     * Only OK counts as success; every other code, ITEM_ALREADY_OWNED included, is false here.
     */
    private fun isSuccess(billingResult: BillingResult): Boolean {
        return setOf(BillingClient.BillingResponseCode.OK).contains(
            billingResult.responseCode
        )
    }

    /**
     * Only affects the log message in onProductDetailsResponse.
     */
    private fun isTerribleFailure(billingResult: BillingResult): Boolean {
        return setOf(
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED,
            BillingClient.BillingResponseCode.USER_CANCELED
        ).contains(
            billingResult.responseCode
        )
    }

    /**
     * Runs on the SDK's externalScope. It verifies each purchase's signature, builds a
     * transaction, reconciles it with the stored transaction that has the same token, and saves
     * only new or changed ones. It then starts acknowledge/consume, steps the purchase request and
     * refreshes the data and analytics.
     */
    private fun processPurchases(purchaseList: MutableList<Purchase>) {
        IAMLoggingHelper.log(TAG, "processPurchases: ${purchaseList.size} purchase(s)")

        SelriVioIAMSDK.getInstance()!!.externalScope.launch {
            SelriVioIAMSDK.getInstance()!!.userId()
            val transactionList = mutableListOf<IAMTransaction>()
            // Stored transactions keyed by purchase token, so each purchase finds its local record
            // in one lookup.
            val localTransactionList = IAMTransactionDao.getTransactionListByTransactionToken(
                purchaseList.map { it.purchaseToken }
            ).associateBy { it.token }

            // Only products[0] of each purchase is looked up and recorded, so any further products
            // in a purchase are not tracked.
            val productList = IAMProductDao.getProductListByIds(purchaseList.map { purchase -> purchase.products[0] })
                .associateBy { it.productId }

            for (purchase in purchaseList) {
                IAMLoggingHelper.log(TAG, "processPurchases: ${purchase.purchaseToken}")
                // A purchase that fails the signature check is only logged. It is never stored,
                // acknowledged or consumed.
                if (IAMSecurityUtils.verifyPurchase(purchase.originalJson, purchase.signature)) {
                    val localTransaction = localTransactionList[purchase.purchaseToken]
                    // isAcknowledged is checked first, so an acknowledged purchase maps to
                    // ACKNOWLEDGED whatever its purchaseState.
                    val transactionState = if (purchase.isAcknowledged) {
                        IAMTransactionState.ACKNOWLEDGED
                    } else if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        IAMTransactionState.PURCHASED
                    } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                        IAMTransactionState.PENDING
                    } else {
                        IAMTransactionState.UNSPECIFIED_STATE
                    }
                    // Create transaction from the purchase
                    val transaction = IAMTransaction(
                        purchase.orderId,
                        purchase.products[0],
                        purchase.purchaseToken,
                        0L,
                        false,
                        0,
                        IAMTransactionType.PURCHASE,
                        transactionState,
                        purchase.purchaseTime,
                        0L,
                        18,
                        SelriVioIAMSDK.getInstance()!!.clientCallback.appVersion()
                    )
                    val product = productList[transaction.productId]

                    // A token with no stored record is new and must always be synced.
                    if (localTransaction == null) {
                        // Transaction entered in the first time
                        transaction.upSyncPending = true
                    } else {
                        // Update the transaction fetched from Google billings
                        // before inserting into the database
                        transaction.quantity = localTransaction.quantity
                        transaction.lastModificationTime = localTransaction.lastModificationTime
                        // An empty orderId from Google does not overwrite the stored one.
                        if (transaction.orderId.isNullOrEmpty()) {
                            transaction.orderId = localTransaction.orderId
                        }
                        // Some transaction property is updated, sync with server is needed
                        transaction.upSyncPending = localTransaction.upSyncPending ||
                                transaction.transactionState() != localTransaction.transactionState()
                        // When Google says PURCHASED but the local record is further along, local
                        // progress wins. An in-process validation state is kept. Local
                        // ACKNOWLEDGED becomes ACKNOWLEDGE_IN_PROCESS and local CONSUMED becomes
                        // CONSUME_IN_PROCESS, so that step is run again against Google.
                        if (transaction.transactionState() != localTransaction.transactionState()) {
                            if (transaction.transactionState() == IAMTransactionState.PURCHASED) {
                                if (localTransaction.transactionState().purchaseValidationInProcess()) {
                                    transaction.transactionState(localTransaction.transactionState())
                                } else if (localTransaction.transactionState() == IAMTransactionState.ACKNOWLEDGED) {
                                    transaction.transactionState(IAMTransactionState.ACKNOWLEDGE_IN_PROCESS)
                                } else if (localTransaction.transactionState() == IAMTransactionState.CONSUMED) {
                                    transaction.transactionState(IAMTransactionState.CONSUME_IN_PROCESS)
                                }
                            }
                        }
                    }

                    // A purchase whose product has no local row keeps its carried-over or zero
                    // quantity.
                    if (product != null) {
                        // Update the quantity of the transaction
                        if (transaction.transactionState() == IAMTransactionState.PURCHASED) {
                            // Reached only if the state is still PURCHASED after the rules above,
                            // for example for a new token or a local PENDING record. Quantity
                            // becomes quantity + extraQuantity, for example 100 + 20 = 120.
                            transaction.quantity = product.quantity + product.extraQuantity

                            // Update transaction state
                            if (product.isOneTimeProduct) {
                                transaction.transactionState(IAMTransactionState.ACKNOWLEDGE_IN_PROCESS)
                            } else {
                                transaction.transactionState(IAMTransactionState.CONSUME_IN_PROCESS)
                            }
                        } else if (transaction.upSyncPending &&
                            product.productType != IAMProductType.REMOVE_ADS_PRODUCT &&
                            transaction.quantity <= 0) {
                            // Other states fill in a missing quantity only for records about to be
                            // synced that are not remove-ads products. A record with quantity 0
                            // and a product of 5 + 0 gets 5.
                            transaction.quantity = product.quantity + product.extraQuantity
                        }
                    }

                    // A known transaction goes into the write only if its state changed or it was
                    // still waiting for sync.
                    if (transaction.upSyncPending) {
                        transactionList.add(transaction)
                    }
                } else {
                    IAMLoggingHelper.logException(TAG, "Invalid signature. Check to make sure " +
                            "your public key is correct.")
                }
            }
            // The write happens before validatePurchases so that the pending lists read next
            // include the transactions just marked in process.
            IAMTransactionDao.insertAllTransactions(transactionList, null)

            // Also, check to see if purchases need to be consumed and acknowledged
            validatePurchases(
                IAMTransactionDao.getAcknowledgePendingTransactions(),
                IAMTransactionDao.getConsumePendingTransactions()
            )
            // Steps with no error, so a request in PURCHASE_REQUEST_STARTED reports finished once
            // its purchase has been stored.
            checkAndProcessPurchaseRequest()

            // Post data refresh
            SelriVioIAMSDK.getInstance()!!.postIAMDataRefresh(DataRefreshType.BILLING_PURCHASE_UPDATE)
            // Set user property for remove ads users
            IAMGoogleAnalytics.setRemoveAdsProperty(SelriVioIAMSDK.getInstance()!!.isRemoveAdsPurchased())
        }
    }

    /**
     * First down-syncs the product list from the server through IAMHelperService, then asks Google
     * for INAPP details of the active real-money ids. A failed down-sync is retried; the default
     * of 2 allows three attempts in total.
     */
    private fun queryOneTimeProductDetails(retryCount: Int = 2) {
        // Set at the start and kept through retries; the state machines read it so they do not
        // start a parallel query.
        isProductQueryInProcess = true
        IAMLoggingHelper.log(TAG, "queryOneTimeProductDetails")
        IAMHelperService.downSyncIAMProductList(object : IAMRequestCallback {
            override fun onSuccess() {
                // Product list downsync is complete

                // Querying Google product list
                val queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                val productList: MutableList<QueryProductDetailsParams.Product> = mutableListOf()

                IAMHelperService.activeRealMoneyIAMProductIds.forEach { productId ->
                    productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    )
                }

                // Only query the info if there are products returned from the server
                if (productList.isNotEmpty()) {
                    // With no active ids no Google query is sent, so onProductDetailsResponse is
                    // not called for this attempt.
                    queryProductDetailsParams.setProductList(productList)
                    billingClient.queryProductDetailsAsync(
                        queryProductDetailsParams.build(),
                        this@IAMGoogleService
                    )
                }
                checkAndProcessPurchaseRequest()
            }

            override fun onFailure() {
                // Each retry passes one less, so the call with 0 that fails is the last and clears
                // the flag.
                if (retryCount > 0) {
                    queryOneTimeProductDetails(retryCount - 1)
                } else {
                    isProductQueryInProcess = false
                }
                // Both machines are stepped on every failure, including failures that are retried,
                // so a waiting product query request ends at the first failure.
                checkAndProcessPurchaseRequest()
                checkAndProcessProductQueryRequest()
            }
        })
    }

    /**
     * Does nothing if the client is ready or already CONNECTING, so repeated steps do not stack
     * connection attempts. A CLOSED client is rebuilt because it cannot be restarted; otherwise
     * the existing client is restarted. The answer arrives in onBillingSetupFinished, which steps
     * both machines.
     */
    private fun reconnectWithBillingClient() {
        if (!billingClient.isReady) {
            if (billingClient.connectionState == BillingClient.ConnectionState.CONNECTING) {
                return
            } else if (billingClient.connectionState == BillingClient.ConnectionState.CLOSED) {
                billingClient = BillingClient.newBuilder(applicationContext)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build()
            }
            billingClient.startConnection(this)
        }
    }

    /**
     * Handles one transaction per call and calls itself again from the result callback, so Google
     * calls run one at a time, with every acknowledge before any consume. The lists are drained by
     * removeAt(0). When both are empty it asks the SDK to sync. A failed result ends the chain at
     * that transaction, and that run does not request the sync.
     */
    internal fun validatePurchases(
        acknowledgePendingTransaction: MutableList<IAMTransaction>,
        consumePendingTransaction: MutableList<IAMTransaction>
    ) {
        if (acknowledgePendingTransaction.isNotEmpty()) {
            val transaction = acknowledgePendingTransaction.removeAt(0)
            // Only the acknowledge call is launched on externalScope; the consume call below is
            // made directly from the current thread.
            SelriVioIAMSDK.getInstance()!!.externalScope.launch {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(transaction.token)
                billingClient.acknowledgePurchase(
                    acknowledgePurchaseParams.build()
                ) { billingResult ->
                    if (isSuccess(billingResult) || canFailGracefully(billingResult)) {
                        IAMLoggingHelper.log(
                            TAG,
                            "Acknowledge success - token: " + transaction.token
                        )
                        // Marked for sync, so the final syncIAMTransactions sends the new state to
                        // the server.
                        transaction.transactionState(IAMTransactionState.ACKNOWLEDGED)
                        transaction.upSyncPending = true
                        IAMTransactionDao.insertTransaction(transaction)
                        IAMGoogleAnalytics.sendCustomEvent(
                            category = "IAM_RemoveAds",
                            action = "IAM_RemoveAds_Purchase_acknowledged",
                            label = "IAM_RemoveAds_Purchase_acknowledged_" + transaction.productId)
                        // Moves on to the next acknowledge or, once that list is empty, to
                        // consumes.
                        validatePurchases(acknowledgePendingTransaction, consumePendingTransaction)
                    } else {
                        // Handle the error
                        val resultError = purchaseError(billingResult)
                        IAMGoogleAnalytics.sendCustomEvent(
                            category = "IAM_RemoveAds",
                            action = "IAM_RemoveAds_Purchase_AcknowledgeFailed",
                            label = "IAM_RemoveAds_Purchase_AcknowledgeFailed_" + resultError.errorLabel(),
                            value = "IAM_RemoveAds_Purchase_AcknowledgeFailed_" + resultError.errorLabel() + "_" + transaction.productId)
                        IAMLoggingHelper.logException(
                            TAG,
                            "Failed to acknowledge for token " + transaction.token + " - " + resultError.errorLabel()
                        )
                    }
                }
            }
        } else if (consumePendingTransaction.isNotEmpty()) {
            val transaction = consumePendingTransaction.removeAt(0)
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(transaction.token)

            // Used for products that are not one-time, whose transactions were set to
            // CONSUME_IN_PROCESS, so they can be bought again.
            billingClient.consumeAsync(consumeParams.build()) { billingResult, _ ->
                if (isSuccess(billingResult) || canFailGracefully(billingResult)) {
                    IAMLoggingHelper.log(TAG, "Consume success - token: " + transaction.token)
                    // Marked for sync, like an acknowledged transaction, and saved before the
                    // chain continues.
                    transaction.transactionState(IAMTransactionState.CONSUMED)
                    transaction.upSyncPending = true
                    IAMTransactionDao.insertTransaction(transaction)
                    IAMGoogleAnalytics.sendCustomEvent(
                        category = "IAM_Gems",
                        action = "IAM_Gems_Purchase_Consumed",
                        label = "IAM_Gems_Purchase_Consumed",
                        value = "IAM_Gems_Purchase_Consumed_" + transaction.productId)
                    // Continues with the next consume, ending in the sync branch once both lists
                    // are empty.
                    validatePurchases(acknowledgePendingTransaction, consumePendingTransaction)
                } else {
                    // Handle the error
                    val resultError = purchaseError(billingResult)
                    IAMLoggingHelper.logException(TAG,"Failed to consume for token " + transaction.token + " - " + resultError.errorLabel())
                    IAMGoogleAnalytics.sendCustomEvent(
                        category = "IAM_Gems",
                        action = "IAM_Gems_Purchase_ConsumeFailed",
                        label = "IAM_Gems_Purchase_ConsumeFailed_" + resultError.errorLabel(),
                        value = "IAM_Gems_Purchase_ConsumeFailed_" + resultError.errorLabel() + "_" + transaction.productId)
                }
            }
        } else {
            // Reached only when both lists are empty, either after the last successful step or
            // because nothing was pending.
            SelriVioIAMSDK.getInstance()!!.syncIAMTransactions(false)
        }
    }
}
