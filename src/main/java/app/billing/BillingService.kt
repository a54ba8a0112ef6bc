package app.billing

import android.app.Activity
import app.billing3.ActiveSubscription
import app.billing3.ActiveUserLicense
import app.billing3.Feature
import app.billing3.PurchasedAddOn
import app.billing3.ThemeVariant
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails

/**
 * The maps returned here are read-only Kotlin Map views keyed by String, so callers cannot add or
 * remove entries through this interface.
 */
interface BillingService {
    val billingState: Int
    fun shutdown()
    fun getAddOns(): Map<String, PurchasedAddOn>
    fun getAllProducts(): Map<String, ProductDetails>
    fun getDetailsCache(): Map<String, ProductDetails>
    fun getInAppProducts(): Map<String, ProductDetails>
    fun getPurchaseCount(): Int
    val retryCount: Int
    val subscriptionData: ActiveSubscription
    fun getSubscriptionProducts(): Map<String, ProductDetails>
    fun getUserLicense(): ActiveUserLicense
    fun isInitialized(): Boolean
    val isLicensed: Boolean
    val isPremium: Boolean
    val isPending: Boolean
    val isReady: Boolean
    val isTrialActive: Boolean
    val productId: String
    val purchaseToken: String
    fun refresh()
    fun restorePurchases()
    fun consumePurchase(productId: ThemeVariant ): Boolean
    fun isPurchased(productId: Feature): Boolean

    /**
     * currentPurchaseToken may be null. The flow then launches without reference to any existing
     * purchase token.
     */
    fun launchBillingFlow2(
        activity: Activity, productDetails: ProductDetails,
        currentPurchaseToken: String?
    ): BillingResult
}
