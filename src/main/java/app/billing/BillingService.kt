/*
 * Declares the contract for a billing backend, exposing product detail maps, purchase, license,
 * trial and premium state, and actions such as refresh, restore, consume and launching a purchase
 * flow. Implementers supply all state and actions. The default methods only derive values from
 * that state: the add-on collection, the device limit and cloud-sync access.
 */
package app.billing

import android.app.Activity
import app.billing3.ActiveSubscription
import app.billing3.ActiveUserLicense
import app.billing3.Feature
import app.billing3.ProductCatalog
import app.billing3.PurchasedAddOn
import app.billing3.PurchasedAddOns
import app.billing3.ThemeVariant
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails

interface BillingService {
    val billingState: Int
    fun shutdown()
    val addOns: Map<String, PurchasedAddOn>
    val allProducts: Map<String, ProductDetails>
    val detailsCache: Map<String, ProductDetails>
    val inAppProducts: Map<String, ProductDetails>
    val purchaseCount: Int
    val retryCount: Int
    val subscriptionData: ActiveSubscription
    val subscriptionProducts: Map<String, ProductDetails>
    val userLicense: ActiveUserLicense
    val isInitialized: Boolean
    val isLicensed: Boolean
    val isPremium: Boolean
    val isPending: Boolean
    val isReady: Boolean
    val isTrialActive: Boolean
    val productId2: String
    val purchaseToken2: String
    fun refresh()
    fun restorePurchases()
    fun consumePurchase(productId: ThemeVariant ): Boolean
    fun isPurchased(productId: Feature): Boolean
    fun hasAddOnPrivilege(addOnPrivilege: ThemeVariant): Boolean

    fun launchBillingFlow2(
        activity: Activity, productDetails: ProductDetails,
        currentPurchaseToken: String?
    ): BillingResult

    fun addons(): PurchasedAddOns = PurchasedAddOns(addOns.values)

    /**
     * Looks up the device limit for the licensed product id through ProductCatalog; when the
     * license has no product id the result is 0.
     */
    fun licenseCount(): Int = userLicense.productId?.let { ProductCatalog.getDeviceLimit(it) } ?: 0

    /**
     * Cloud sync is granted once billingState reaches 2, so states 0 and 1 return false and any
     * higher state returns true.
     */
    fun hasCloudSync(): Boolean = billingState >= 2

    /**
     * Only a test double overrides this; a real store never grants a developer subscription.
     */
    fun isDevOverride(): Boolean = false
}
