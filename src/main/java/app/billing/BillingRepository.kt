/*
 * Keeps the app's premium state in step with Google Play Billing. It connects the billing client,
 * queries product details into four maps and reads owned purchases; it also handles purchases
 * pushed through onPurchasesUpdated. Subscription purchases become one stored ActiveSubscription,
 * user licenses become the one that expires last, and add-ons become a map keyed by product ID.
 * Purchases are acknowledged, consumed or recorded in the device repository along the way.
 * Processing runs on IO coroutines and ends with a billing-updated broadcast, after which the
 * derived properties such as billingState, isReady and retryCount reflect the new state.
 */
package app.billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.billing3.ActiveSubscription
import app.billing3.ActiveUserLicense
import app.billing3.PlanLabelProvider
import app.billing3.Feature as PremiumPrivilege
import app.billing3.ProductCatalog
import app.billing3.ProductIdCatalogue
import app.billing3.PurchasedAddOn
import app.billing3.ThemeVariant
import app.date.DateFormatter
import app.devices.store.DeviceRepository
import app.identity.IdGenerator
import app.identity.IdPrefix
import app.remoteconfig.RemoteConfigManager
import billing.log.BillingLogger
import billing6.BillingEvents
import billing6.BillingListener
import billing7.PurchaseRecord
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.belverel.sw.ion.billing.broadcasts.BillingBroadcastMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Acts as its own billing client listener, connection listener, acknowledge listener and consume
 * listener, so every asynchronous billing callback comes back into this class.
 */
class BillingRepository(
    private val context: Context,
    private val billingStore: PurchaseStore,
    private val catalogue: ProductIdCatalogue,
    private val broadcasts: BillingBroadcastMap,
    private val remoteConfig: RemoteConfigManager,
    private val analytics: BillingListener,
    private val licenseRecordDao: DeviceRepository,
    private val productMapper: PlanLabelProvider,
) : BillingService, PurchasesUpdatedListener, BillingClientStateListener, AcknowledgePurchaseResponseListener, ConsumeResponseListener {
    /**
     * Set while processing user licenses when any license purchase is in the pending state; it is
     * exposed through isPremium.
     */
    private var licensesPending = false
    /**
     * Set while processing add-ons when any add-on purchase is in the pending state; it is exposed
     * through isTrialActive.
     */
    private var addOnsPending = false
    /**
     * Stays true until the first onPurchasesUpdated callback; onBillingSetupFinished reads it
     * before it may start another connection.
     */
    private var firstConnect = true
    /**
     * A var because restorePurchases replaces it with a fresh client; every query, acknowledge and
     * consume goes through whichever client is current.
     */
    private var billingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    /**
     * Replaced in memory by saveSubscription when a matching subscription purchase is found;
     * billingState, isReady, retryCount and the acknowledge callback all read it.
     */
    var activeSubscription: ActiveSubscription
    /**
     * Starts as the stored snapshot; later it is overwritten only by
     * loadActiveUserLicenseFromDatabase, not by saveUserLicense.
     */
    var activeUserLicense: ActiveUserLicense
    override val subscriptionData get() = activeSubscription
    override val userLicense get() = activeUserLicense
    /**
     * Keyed by product ID; entries are added for purchased add-ons and removed when a recorded
     * add-on is no longer purchased.
     */
    override val addOns: MutableMap<String, PurchasedAddOn>
    /**
     * Filled by collectClassicProducts with the classic subscription products and exposed as
     * inAppProducts.
     */
    private var classicProducts: MutableMap<String, ProductDetails> = mutableMapOf()
    /**
     * Filled by collectNewSubscriptions with cloud and ad-supported subscription products and
     * exposed as detailsCache.
     */
    private var newSubscriptionProducts: MutableMap<String, ProductDetails>
    /**
     * Filled by collectNewInAppProducts with user-license products and exposed as
     * subscriptionProducts.
     */
    private var newInAppProducts: MutableMap<String, ProductDetails>
    /**
     * Filled by collectNewAddOns with add-on products and exposed as allProducts.
     */
    private var lifetimeProducts: MutableMap<String, ProductDetails>
    override val productId2: String = "Google Play"

    override val purchaseToken2: String = "http://play.google.com/store/account/subscriptions"

    companion object {
        private const val SUBSCRIPTION_STORAGE_KEY = "sub1121"
        private const val LICENSE_STORAGE_KEY = "ul1022"
        private const val ADDONS_STORAGE_KEY = "ao1022"
    }

    /**
     * Restores the last persisted state, so the properties answer from the stored snapshot before
     * any billing query finishes.
     */
    init {
        activeSubscription = billingStore.getSubscriptionData(SUBSCRIPTION_STORAGE_KEY)
        activeUserLicense = billingStore.getUserLicense(LICENSE_STORAGE_KEY)
        // associateBy keeps the last entry when two stored add-ons share a product ID.
        addOns = billingStore.getAddOns(ADDONS_STORAGE_KEY).associateBy { it.productId }.toMutableMap()
        newSubscriptionProducts = mutableMapOf()
        newInAppProducts = mutableMapOf()
        lifetimeProducts = mutableMapOf()
    }

    override val isInitialized: Boolean
        get() = addOns.containsKey("energy_monitor_no_ads")

    /**
     * The higher of the two access levels wins; for example, a subscription at level 1 and a
     * license at level 3 give 3.
     */
    override val billingState: Int
        get() = maxOf(activeSubscription.premiumLevel, activeUserLicense.premiumLevel)

    /**
     * True if any of three conditions holds: that add-on is owned, the combined level is above 1,
     * or the active subscription SKU is in ProductCatalog.unlimitedSkus.
     */
    override val isReady: Boolean
        get() = isInitialized || billingState > 1 || ProductCatalog.unlimitedSkus.contains(activeSubscription.activeSku)

    override val isLicensed: Boolean
        get() = activeSubscription.isAutoRenewing

    override val isPending: Boolean
        get() = activeUserLicense.premiumLevel > 0

    override val isPremium: Boolean
        get() = licensesPending

    override val isTrialActive: Boolean
        get() = addOnsPending

    override val detailsCache: Map<String, ProductDetails>
        get() = newSubscriptionProducts

    override val subscriptionProducts: Map<String, ProductDetails>
        get() = newInAppProducts

    override val inAppProducts: MutableMap<String, ProductDetails>
        get() = classicProducts

    override val allProducts: Map<String, ProductDetails>
        get() = lifetimeProducts

    /**
     * Adds the remote-config base to the larger of the two product limits, never their sum; for
     * example, a base of 2 with a subscription limit of 3 and a license limit of 5 gives 2 + 5 =
     * 7. A missing SKU counts as 0.
     */
    override val retryCount: Int
        get() {
            val remoteCount = remoteConfig.nonsubscriberCloudDeviceLimit
            val subRes = activeSubscription.activeSku?.let { ProductCatalog.getDeviceLimit(it) } ?: 0
            val licRes = activeUserLicense.productId?.let { ProductCatalog.getDeviceLimit(it) } ?: 0
            return remoteCount + maxOf(subRes, licRes)
        }

    override val purchaseCount: Int
        get() = addOns.size

    override fun onBillingServiceDisconnected() {
    }

    /**
     * Runs after startConnection. It acts only on a zero response code, and it fetches products
     * and purchases only while one of the three product maps it checks is still empty. The add-on
     * map is not part of that check.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == 0) {
            if (firstConnect && !billingClient.isReady) {
                billingClient.startConnection(this)
            }
            if (inAppProducts.isEmpty() || detailsCache.isEmpty() || subscriptionProducts.isEmpty()) {
                queryProductDetails()
                refresh()
            }
        }
    }

    /**
     * Both queries run asynchronously and independently, so subscription and in-app results may be
     * processed in either order; the BillingResult in each callback is ignored.
     */
    override fun refresh() {
        val subsParams = QueryPurchasesParams.newBuilder()
            .setProductType("subs")
            .build()

        billingClient.queryPurchasesAsync(subsParams) { _, purchasesList ->
            handleSubscriptionPurchases(purchasesList)
        }

        val inAppParams = QueryPurchasesParams.newBuilder()
            .setProductType("inapp")
            .build()

        billingClient.queryPurchasesAsync(inAppParams) { _, purchasesList ->
            handleInAppPurchases(purchasesList)
        }
    }

    /**
     * Ends the current connection and builds a new client, so the following startConnection leads
     * back to onBillingSetupFinished, which queries products and purchases again.
     */
    override fun restorePurchases() {
        if (billingClient.isReady) billingClient.endConnection()
        billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()

        billingClient.startConnection(this)
    }

    override fun shutdown() {
        if (billingClient.isReady) billingClient.endConnection()
    }

    /**
     * Sends the consumed broadcast for every consume callback, whatever the result code.
     */
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        context.sendBroadcast(Intent(broadcasts.purchaseConsumedAction))
    }

    /**
     * Entry point for purchases made or changed through the client. The result code is not
     * checked, and a null list still runs all three steps: the stored subscription is cleared,
     * licenses are left untouched and an empty add-on list is saved.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        firstConnect = false
        CoroutineScope(Dispatchers.IO).launch {
            processPurchases(purchases)
            processUserLicenses(purchases)
            processAddOns(purchases)

            context.sendBroadcast(Intent(broadcasts.billingUpdatedAction))
        }
    }

    /**
     * Persists the snapshot only; the in-memory activeSubscription changes separately in
     * saveSubscription.
     */
    private fun saveSendSubscriptionData(subscription: ActiveSubscription) {
        billingStore.saveSubscriptionData(SUBSCRIPTION_STORAGE_KEY, subscription)
    }

    private fun saveSubscription(subscription: ActiveSubscription) {
        activeSubscription = subscription
    }

    /**
     * Persists only; activeUserLicense in memory is not assigned here.
     */
    private fun saveUserLicense(license: ActiveUserLicense) {
        billingStore.saveUserLicense(LICENSE_STORAGE_KEY, license)
    }

    private fun saveAddOns(list: List<PurchasedAddOn>) {
        billingStore.saveAddOns(ADDONS_STORAGE_KEY, list)
    }

    fun setUserLicensesPending(pending: Boolean) {
        licensesPending = pending
    }

    fun setAddOnsPending(pending: Boolean) {
        addOnsPending = pending
    }

    /**
     * The first product that belongs to one of the three subscription catalogues wins. Its
     * snapshot is stored, its purchase acknowledged if needed and the method returns. If nothing
     * matches, the stored snapshot is removed, and analytics hears of a dismissal only if the
     * previous in-memory subscription was auto-renewing. The in-memory activeSubscription is not
     * reset in that case.
     */
    private fun processPurchases(purchases: List<Purchase>?) {
        // Captured before any change so the dismissal check compares against the state held before
        // this run.
        val wasAutoRenewing = activeSubscription.isAutoRenewing

        if (purchases != null) {
            BillingLogger.log("number of purchases: $purchases")
            for (purchase in purchases) {
                BillingLogger.log("number of skus for ${purchase.purchaseToken}: ${purchase.products.size}")
                for (plan in purchase.products) {
                    if (!catalogue.advancedSubscriptionProductIds.contains(plan) &&
                        !catalogue.advancedWithAdsSubscriptionProductIds.contains(plan) &&
                        !catalogue.cloudAdvancedSubscriptionProductIds.contains(plan)
                    ) {
                        continue
                    }
                    val token = purchase.purchaseToken.takeIf { it.isNotEmpty() } ?: ""
                    BillingLogger.log("$token: $plan")
                    val subscriptionData = ActiveSubscription(
                        ProductCatalog.getAccessLevel(plan),
                        purchase.purchaseTime,
                        System.currentTimeMillis(),
                        purchase.isAutoRenewing,
                        purchase.purchaseState == Purchase.PurchaseState.PURCHASED,
                        false,
                        false,
                        plan,
                        token
                    )
                    BillingLogger.log("Active product ID set to $plan")
                    saveSendSubscriptionData(subscriptionData)
                    // The acknowledge callback reads activeSubscription.activeSku, which is
                    // assigned just after this call.
                    if (!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, this)
                        BillingLogger.log("Purchase acknowledged")
                    }
                    saveSubscription(subscriptionData)
                    return
                }
            }
        }
        // No matching subscription purchase was found
        clearSubscription()
        if (wasAutoRenewing) {
            analytics.onDismissed()
        }
    }

    private fun clearSubscription() {
        billingStore.remove(SUBSCRIPTION_STORAGE_KEY)
    }

    private fun clearUserLicense() {
        billingStore.remove(LICENSE_STORAGE_KEY)
    }

    /**
     * Returns at once on a null list and keeps the stored license. Otherwise every user-license
     * product is checked. The valid purchased license with the latest expiry becomes the stored
     * license. Expired or unspecified purchases are consumed, pending ones raise licensesPending,
     * and unacknowledged ones are acknowledged. New purchased orders are recorded in the device
     * repository, and recorded orders that are no longer purchased are removed.
     */
    private suspend fun processUserLicenses(purchases: List<Purchase>?) {
        BillingLogger.log("Processing licenses")
        if (purchases == null) {
            return
        }
        var bestLicense: ActiveUserLicense? = null
        // Cleared before the loop so only purchases seen in this run can set the pending flag.
        setUserLicensesPending(false)
        for (purchase in purchases) {
            BillingLogger.log("number of products for =${purchase.orderId} pt=${purchase.purchaseToken}: ${purchase.products.size}")
            for (sku in purchase.products) {
                if (catalogue.userLicenseProductIds.contains(sku)) {
                    BillingLogger.log("${purchase.purchaseToken}: $sku")
                    // Expiry is purchase time plus the product's duration; for example, a purchase
                    // at 1,000,000 ms with a 86,400,000 ms duration expires at 87,400,000 ms, and
                    // it counts as expired once the current time is past that.
                    val expires = purchase.purchaseTime + productMapper.getLicenseDurationMillis(sku)
                    val expired = expires < System.currentTimeMillis()
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !expired) {
                        val current = bestLicense
                        // Keep the license that expires last
                        if (current == null || expires > current.expiryTime) {
                            val purchaseLevel = ProductCatalog.getAccessLevel(sku)
                            val licenseOrderId = purchase.orderId?.takeIf { it.isNotEmpty() }
                            if (!expired) {
                                bestLicense = ActiveUserLicense(
                                    purchaseLevel,
                                    purchase.purchaseTime,
                                    expires,
                                    System.currentTimeMillis(),
                                    sku,
                                    licenseOrderId,
                                    purchase.purchaseToken
                                )
                            }
                            // bestLicense cannot be null here, because this branch is reached only
                            // for a non-expired purchase, which has just been assigned.
                            BillingLogger.log("User license ${purchase.purchaseToken} starts: ${DateFormatter.formatDate(bestLicense!!.purchaseTime)}")
                        }
                    }
                    if (expired || purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                        consumePurchase(purchase.purchaseToken)
                    }
                    if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                        setUserLicensesPending(true)
                    }
                    if (!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, this)
                        BillingLogger.log("Pass purchase acknowledged")
                    }

                    val orderId = purchase.orderId
                    // True only when orderId is non-null and already has a record, which is why
                    // orderId!! in the revoke branch cannot fail.
                    val alreadyRecorded = orderId?.let { licenseRecordDao.hasDevice(it) } == true
                    val existingLevel = licenseRecordDao.getDeviceLevel(sku, purchase.purchaseTime)

                    if (!alreadyRecorded && existingLevel <= 0 && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        val recordOrderId = orderId?.takeIf { it.isNotEmpty() }
                        // Without an order ID the current time seeds the ID, so the same purchase
                        // seen in two runs would get two different IDs.
                        val id = IdGenerator.makeSaltedId(IdPrefix.License, orderId ?: System.currentTimeMillis().toString())
                        val licenseRecord = PurchaseRecord(
                            id,
                            recordOrderId,
                            purchase.purchaseToken.takeIf { it.isNotEmpty() },
                            purchase.purchaseTime,
                            purchase.purchaseTime + productMapper.getLicenseDurationMillis(sku),
                            System.currentTimeMillis(),
                            sku,
                            PurchaseRecord.ProductType.UserLicense,
                            PurchaseRecord.Origin.GooglePlayBilling
                        )
                        licenseRecordDao.updateDevice(licenseRecord)
                        // An order ID that is non-empty counts as an issued pass; a missing or
                        // empty one counts as a promo redemption.
                        analytics.onResult(if (recordOrderId != null) BillingEvents.passIssued() else BillingEvents.promoRedeemed())
                    } else if (alreadyRecorded && purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                        analytics.onResult(BillingEvents.passRevoked())
                        licenseRecordDao.removeDevice(orderId!!)
                    }
                }
            }
        }
        val foundLicense = bestLicense
        // With no qualifying license the stored snapshot is removed, while activeUserLicense in
        // memory is left as it was.
        if (foundLicense == null) {
            BillingLogger.log("No active user license found")
            clearUserLicense()
            return
        }
        BillingLogger.log("Active user license SKU set to ${foundLicense.productId}")
        saveUserLicense(foundLicense)
    }

    /**
     * Replaces the in-memory license with the repository's user-license record. Expiry falls back
     * first to the product's duration value itself, then to Long.MAX_VALUE. The level defaults to
     * 2 when the record has no product ID. Any exception, including the NullPointerException from
     * a null record, yields ActiveUserLicense.EMPTY.
     */
    private suspend fun loadActiveUserLicenseFromDatabase() {
        val license = try {
            val dbLicense = licenseRecordDao.addDevice(PurchaseRecord.ProductType.UserLicense)!!
            val resolvedExpiry = dbLicense.expiryTime
                ?: dbLicense.productId?.let { productMapper.getLicenseDurationMillis(it) }
                ?: Long.MAX_VALUE
            val level = dbLicense.productId?.let { ProductCatalog.getAccessLevel(it) } ?: 2
            ActiveUserLicense(
                level,
                dbLicense.purchaseTime,
                resolvedExpiry,
                dbLicense.verifiedAt,
                dbLicense.productId,
                dbLicense.orderId,
                dbLicense.purchaseToken
            )
        } catch (e: Exception) {
            ActiveUserLicense.EMPTY
        }
        activeUserLicense = license
    }

    /**
     * A null list saves an empty stored list but leaves the in-memory addOns map untouched.
     * Otherwise purchased add-ons are added to the map and to a fresh list, which replaces the
     * stored list. Add-ons that were owned earlier but are absent now remain in the map.
     */
    private suspend fun processAddOns(purchases: List<Purchase>?) {
        val theseAddOns = ArrayList<PurchasedAddOn>()
        BillingLogger.log("Processing add-ons")
        if (purchases == null) {
            saveAddOns(theseAddOns)
        } else {
            setAddOnsPending(false)
            for (purchase in purchases) {
                BillingLogger.log("number of products for =${purchase.orderId} pt=${purchase.purchaseToken}: ${purchase.products.size}")
                for (sku in purchase.products) {
                    if (catalogue.addOnProductIds.contains(sku)) {
                        BillingLogger.log("${purchase.purchaseToken}: $sku")
                        if (purchase.purchaseState == 1) {
                            val productId = sku
                            val purchaseTime = System.currentTimeMillis()
                            val addOn =
                                PurchasedAddOn(
                                    purchase.purchaseTime,
                                    null,
                                    purchaseTime,
                                    productId,
                                    purchase.orderId,
                                    purchase.purchaseToken
                                )
                            BillingLogger.log("Add-on ${purchase.purchaseToken} starts: ${DateFormatter.formatDate(addOn.purchaseTime)}")
                            // A repeated product ID overwrites the earlier entry, so the map holds
                            // one add-on per SKU.
                            addOns[sku] = addOn
                            theseAddOns.add(addOn)
                        }
                        if (purchase.purchaseState == 0) {
                            consumePurchase(purchase.purchaseToken)
                        }
                        if (purchase.purchaseState == 2) {
                            setAddOnsPending(true)
                        }
                        if (!purchase.isAcknowledged) {
                            val acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                    .build()
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, this)
                            BillingLogger.log("Add-on purchase acknowledged")
                        }

                        val orderId = purchase.orderId
                        val alreadyRecorded = orderId?.let { licenseRecordDao.hasDevice(it) } == true
                        val existingLevel = licenseRecordDao.getDeviceLevel(sku, purchase.purchaseTime)

                        if (!alreadyRecorded && existingLevel <= 0 && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            val recordOrderId = orderId?.takeIf { it.isNotEmpty() }
                            val id = IdGenerator.makeSaltedId(IdPrefix.AddOn, orderId ?: System.currentTimeMillis().toString())
                            val addOnRecord = PurchaseRecord(
                                id,
                                recordOrderId,
                                purchase.purchaseToken.takeIf { it.isNotEmpty() },
                                purchase.purchaseTime,
                                purchase.purchaseTime + productMapper.getLicenseDurationMillis(sku),
                                System.currentTimeMillis(),
                                sku,
                                PurchaseRecord.ProductType.AddOn,
                                PurchaseRecord.Origin.GooglePlayBilling
                            )
                            licenseRecordDao.updateDevice(addOnRecord)
                            analytics.onResult(if (recordOrderId != null) BillingEvents.passIssued() else BillingEvents.promoRedeemed())
                        } else if (alreadyRecorded && purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                            analytics.onResult(BillingEvents.passRevoked())
                            licenseRecordDao.removeDevice(orderId!!)
                            // Removes only the purchase's first product from the map, even when
                            // the purchase lists several products.
                            addOns.remove(purchase.products.first())
                        }
                    }
                }
            }
            saveAddOns(theseAddOns)
        }
    }

    /**
     * Consumes asynchronously; the outcome arrives in onConsumeResponse, which sends a broadcast.
     */
    fun consumePurchase(purchaseToken: String) {
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        billingClient.consumeAsync(consumeParams, this)
    }

    /**
     * Used for the subscription query results from refresh; it processes subscriptions only and
     * then broadcasts.
     */
    private fun handleSubscriptionPurchases(purchases: List<Purchase>) {
        CoroutineScope(Dispatchers.IO).launch {
            processPurchases(purchases)
            context.sendBroadcast(Intent(broadcasts.billingUpdatedAction))
        }
    }

    /**
     * Licenses are processed before add-ons, and the database license is loaded last, after
     * processUserLicenses has had the chance to add or remove records. The in-memory license
     * therefore reflects the repository and not the snapshot saveUserLicense wrote.
     */
    private fun handleInAppPurchases(purchases: List<Purchase>) {
        CoroutineScope(Dispatchers.IO).launch {
            processUserLicenses(purchases)
            processAddOns(purchases)
            loadActiveUserLicenseFromDatabase()

            context.sendBroadcast(Intent(broadcasts.billingUpdatedAction))
        }
    }

    /**
     * Sends four independent asynchronous queries, one per catalogue group. Each callback passes
     * its list to a collector that filters by catalogue again and fills its own map, so the maps
     * can fill in any order. Cloud and ad-supported subscription IDs share one query.
     */
    private fun queryProductDetails() {
        // Classic subscriptions
        val subsList = catalogue.advancedSubscriptionProductIds.map { sub ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sub)
                .setProductType("subs")
                .build()
        }

        val subsQueryParams =
            QueryProductDetailsParams.newBuilder().setProductList(subsList).build()
        billingClient.queryProductDetailsAsync(subsQueryParams) { billingResult, productDetailsList ->
            collectClassicProducts(
                billingResult,
                productDetailsList.productDetailsList
            )
        }

        // Cloud Subscription AND Ads Subscription
        val subsList2 = mutableListOf<QueryProductDetailsParams.Product>()
        catalogue.cloudAdvancedSubscriptionProductIds.forEach { product ->
            val productDetail = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(product)
                .setProductType("subs")
                .build()
            subsList2.add(productDetail)
        }

        catalogue.advancedWithAdsSubscriptionProductIds.forEach { product ->
            val productDetail = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(product)
                .setProductType("subs")
                .build()
            subsList2.add(productDetail)
        }

        val subsQueryParams2 =
            QueryProductDetailsParams.newBuilder().setProductList(subsList2).build()

        billingClient.queryProductDetailsAsync(subsQueryParams2) { billingResult, productDetailsList ->
            collectNewSubscriptions(
                billingResult,
                productDetailsList.productDetailsList
            )
        }

        // User Licenses
        val inAppList = catalogue.userLicenseProductIds.map { sub ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sub)
                .setProductType("inapp")
                .build()
        }

        val inAppQueryParams =
            QueryProductDetailsParams.newBuilder().setProductList(inAppList).build()
        billingClient.queryProductDetailsAsync(inAppQueryParams) { billingResult, productDetailsList ->
            collectNewInAppProducts(
                billingResult,
                productDetailsList.productDetailsList
            )
        }

        // Retrieve add-on product details from the server
        val inAppAddOnList = catalogue.addOnProductIds.map { sub ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sub)
                .setProductType("inapp")
                .build()
        }

        val inAppAddOnQueryParams =
            QueryProductDetailsParams.newBuilder().setProductList(inAppAddOnList).build()

        billingClient.queryProductDetailsAsync(inAppAddOnQueryParams) { billingResult, productDetailsList ->
            collectNewAddOns(
                billingResult,
                productDetailsList.productDetailsList
            )
        }
    }

    /**
     * Builds a one-product purchase flow and returns only the launch result; the purchase outcome
     * arrives later through onPurchasesUpdated. The offer token is set only when given.
     */
    override fun launchBillingFlow2(activity: Activity, productDetails: ProductDetails, offerToken: String?): BillingResult {
        val builder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
        if (offerToken != null) {
            builder.setOfferToken(offerToken)
        }
        val productDetailsParamsList =
            listOf(
                builder.build()
            )
        var productDetailsParams: BillingFlowParams.SubscriptionUpdateParams? = null
        // Replacement parameters are added only when the product is in the catalogue and an active
        // SKU and purchase token both exist, so the new purchase replaces the current subscription
        // token.
        if (catalogue.containsProductId(productDetails.productId) && activeSubscription.activeSku != null && activeSubscription.purchaseToken != null) {
            productDetailsParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                .setOldPurchaseToken(activeSubscription.purchaseToken!!)
                .setSubscriptionReplacementMode(1)
                .build()
        }
        val paramsBuilder =
            BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)

        if (productDetailsParams != null) {
            paramsBuilder.setSubscriptionUpdateParams(productDetailsParams)
        }

        val flowParams = paramsBuilder.build()

        return billingClient.launchBillingFlow(activity, flowParams)
    }

    /**
     * Compares the combined access level with the feature's level; for example, billingState 2
     * unlocks a level-2 feature but not a level-3 one.
     */
    override fun isPurchased(premiumPrivilege: PremiumPrivilege): Boolean = billingState >= premiumPrivilege.level

    /**
     * Consumes every owned add-on that matches the variant's SKUs and returns true if at least one
     * token was found. The addOns map is not changed here.
     */
    override fun consumePurchase(productId: ThemeVariant): Boolean {
        val tokens = productId.skus.mapNotNull { addOns[it]?.purchaseToken }
        tokens.forEach { consumePurchase(it) }
        return tokens.isNotEmpty()
    }

    /**
     * True as soon as any of the variant's SKUs is present in the owned add-on map; an empty SKU
     * array gives false.
     */
    override fun hasAddOnPrivilege(addOnPrivilege: ThemeVariant): Boolean {
        val skus: Array<out String> = addOnPrivilege.skus
        for (sku in skus) {
            if (addOns.containsKey(sku)) {
                return true
            }
        }
        return false
    }

    /**
     * The result code is ignored. Matching products go into the map behind inAppProducts, and a
     * repeated product ID replaces the earlier details.
     */
    private fun collectClassicProducts(billingResult: BillingResult, productDetailsList: List<ProductDetails>) {
        for (product in productDetailsList) {
            if (catalogue.advancedSubscriptionProductIds.contains(product.productId)) {
                BillingLogger.log("Classic product ${product.productId} is available")
                inAppProducts[product.productId] = product
            }
        }
    }

    /**
     * Accepts both cloud and ad-supported subscription IDs, since both were requested in the same
     * query.
     */
    private fun collectNewSubscriptions(billingResult: BillingResult, productDetailsList: List<ProductDetails>) {
        for (product in productDetailsList) {
            if (catalogue.cloudAdvancedSubscriptionProductIds.contains(product.productId) || catalogue.advancedWithAdsSubscriptionProductIds.contains(
                    product.productId
                )
            ) {
                BillingLogger.log("New product ${product.productId} is available")
                newSubscriptionProducts[product.productId] = product
            }
        }
    }

    private fun collectNewInAppProducts(billingResult: BillingResult, productDetailsList: List<ProductDetails>) {
        for (product in productDetailsList) {
            if (catalogue.userLicenseProductIds.contains(product.productId)) {
                BillingLogger.log("New product ${product.productId} is available")
                newInAppProducts[product.productId] = product
            }
        }
    }

    private fun collectNewAddOns(billingResult: BillingResult, productDetailsList: List<ProductDetails>) {
        for (product in productDetailsList) {
            if (catalogue.addOnProductIds.contains(product.productId)) {
                BillingLogger.log("New product ${product.productId} is available")
                lifetimeProducts[product.productId] = product
            }
        }
    }

    /**
     * Every acknowledgePurchase call in this class uses this callback, including those for
     * licenses and add-ons. Each successful call reports a period taken from the active
     * subscription SKU; for example, "plan_12mo" reports "12 months". A SKU starting with
     * "4_years" reports "4 years" only when no suffix matches. An unmatched or missing SKU reports
     * null.
     */
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        if (billingResult.responseCode == 0) {
            val id = activeSubscription.activeSku ?: ""
            val period = when {
                id.endsWith("12mo") -> "12 months"
                id.endsWith("6mo") -> "6 months"
                id.endsWith("3mo") -> "3 months"
                id.endsWith("1mo") -> "1 month"
                id.startsWith("4_years") -> "4 years"
                else -> null
            }
            analytics.onMessage(period)
        }
    }
}
