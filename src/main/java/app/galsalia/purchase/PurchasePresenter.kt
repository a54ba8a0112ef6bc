/*
 * Builds the purchase screen from billing state and remote config, pushing a feature list and
 * priced offer rows to a PurchaseView. initialize sets the device quota range, the licensed flag
 * and the starting PremiumCategory. refreshFeatureList then rebuilds the features and, based on
 * currentOption, hands off to loadSubscriptionOptions or loadLicenseOptions. The fields licensed,
 * removeAdsSelected, selectedIndex, hintShown and currentOption are shared state: user callbacks
 * change them and then call refreshFeatureList again, so every render reads the latest values.
 * Offer discounts come from scaling each plan's first-phase price to twelve months and comparing
 * it with the plan that has the shortest billing period.
 */
package app.galsalia.purchase

import analytics.AnalyticsTracker
import app.analytics.events.BillingOptionsEvents
import app.billing.BillingService
import app.billing3.Feature
import app.billing3.PlanLabelProvider
import app.billing3.ProductCatalog
import app.billing3.ProductIdCatalogue
import app.billing3.ProductOfferModel
import app.billing3.SpecialOfferDetails
import app.format.NumberFormatHolder
import app.premium.PremiumCategory
import app.premium.PremiumFeatureModel
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.util.TimeUtils
import mvp.BasePresenter
import billing.log.BillingLogger
import billing.offers.findBaseOffer
import billing.offers.findOfferWithTag
import billing.offers.getBasePlanOffers
import billing.offers.getFirstPhasePriceMicros
import billing.offers.getFirstPricingPhase
import billing.offers.getOfferToken as getOfferToken2
import com.android.billingclient.api.ProductDetails
import dalraTro.ResourceStrings

/**
 * Presents the app purchase UI.
 *
 * Handles subscription and license options, feature toggles, and purchase flow interactions.
 */
class PurchasePresenter(
    private val solarRepository: ThemeProvider,
    private val catalogue: ProductIdCatalogue,
    private val productMapper: PlanLabelProvider,
    private val stringProvider: ResourceStrings,
    private val billingRepository: BillingService,
    private val remoteConfig: RemoteConfigManager,
    private val analytics: AnalyticsTracker,
) : BasePresenter<PurchaseView>() {

    /**
     * Set through setLicensed. When true, the subscription branch shows the cloud SKU for
     * selectedIndex and the license branch shows a single license row. When false, the
     * subscription branch lists the unlimited SKUs or the with-ads offers instead.
     */
    private var licensed = false
    /**
     * Chooses between the non-ads SKU list and the with-ads base plan offers inside the unlicensed
     * subscription branch. It also seeds the remove_ads toggle when the presenter is not licensed.
     */
    private var removeAdsSelected = false
    /**
     * Passed to ProductCatalog as the device count when looking up cloud and license SKUs, shown
     * as the current value by showStatus, and reported in the checkout and quota analytics events.
     */
    private var selectedIndex = 0
    /**
     * Makes sure showEmpty for the trial promo fires at most once for this presenter instance. It
     * becomes true only when a view was actually attached at the moment the hint was shown.
     */
    private var hintShown = false
    private var currentOption = PremiumCategory.Subscriptions

    /**
     * The difference is kept only if it is at least 3 and a multiple of 3. For example, retryCount
     * 10 and a limit of 1 give 9, which is kept; a difference of 8 or 2 falls back to maxDevices.
     * maxDevices is a getter-only property, so it can be read here before its declaration.
     */
    init {
        // sets the current selected quota
        val value = billingRepository.retryCount - remoteConfig.nonsubscriberCloudDeviceLimit
        selectedIndex = if (value < 3 || (value % 3) != 0) maxDevices else value
        currentOption = PremiumCategory.Subscriptions
        // This is true unless both conditions hold: the current product is the with-ads SKU, and
        // that plan is enabled in remote config. In that one case the with-ads list is shown
        // first.
        removeAdsSelected = !isAdvancedWithAdsSelected() || !remoteConfig.isAdvancedSubscriptionWithAdsAvailable
    }

    private val maxFractionDigits: Int
        get() = remoteConfig.subscriptionDiscountFractionDigits

    /**
     * This is the upper bound of the range passed to showStatus. It uses the same rule as
     * maxDevices: a config value of 12 is kept, while 10 or 0 becomes 15.
     */
    private val maxAlerts: Int
        get() {
            val value = remoteConfig.billingOptionsMaximumDeviceQuota
            return if (value < 3 || (value % 3) != 0) 15 else value
        }

    /**
     * This is the lower bound of the showStatus range and the fallback for selectedIndex. Any
     * config value below 3, or one not divisible by 3, is replaced by 15.
     */
    private val maxDevices: Int
        get() {
            val value = remoteConfig.billingOptionsMinimumDeviceQuota
            return if (value < 3 || (value % 3) != 0) 15 else value
        }

    private val trialMillis: Long
        get() = remoteConfig.subscriptionPromo15off2yearsExpiryTimeMillis

    private val countryCode: String
        get() = remoteConfig.subscriptionPromo15off2yearsOfferTag

    private val defaultInterval: Int
        get() = remoteConfig.userLicenseOffersDiscountPercentage

    /**
     * Prefers the active subscription SKU and falls back to the license product id. It is null
     * only when both are null, and then no row is marked as the active subscription.
     */
    private val selectedProductId: String?
        get() {
            return billingRepository.subscriptionData.activeSku
                ?: billingRepository.userLicense.productId
        }

    private fun shouldShowSavings(): Boolean {
        return remoteConfig.isSubscriptionOptionsShowDiscounts
    }

    private fun hasActiveLicense(): Boolean {
        return billingRepository.isPending
    }

    private fun hasActiveSubscription(): Boolean {
        return billingRepository.isLicensed
    }

    /**
     * True only when a product is selected, it belongs to advancedSubscriptionProductIds, and it
     * maps to exactly 12 months. A yearly subscriber therefore never sees the trial promo.
     */
    private fun isYearlyPlan(): Boolean {
        val productId = selectedProductId
        return productId != null &&
            catalogue.advancedSubscriptionProductIds.contains(productId) &&
            productMapper.getMonthsForSku(productId) == 12
    }

    private fun isAdvancedWithAdsSelected(): Boolean {
        return "energy_monitor_advanced_with_ads" == selectedProductId
    }

    private fun hasAnyProduct(): Boolean {
        return billingRepository.isPurchased(Feature.Any)
    }

    private fun hasMultipleLicenses(): Boolean {
        // True when billingState is 2 or higher. initialize uses this as one of the reasons to
        // start in the licensed state.
        return billingRepository.billingState >= 2
    }

    private fun isCloudActive(): Boolean {
        return billingRepository.isPremium
    }

    private fun getPeriodMonths(periodSpec: String): Int {
        return productMapper.getMonthsForPeriod(periodSpec)
    }

    private fun getBillingMonths(productId: String): Int {
        return productMapper.getMonthsForSku(productId)
    }

    private fun isOptionAvailable(): Boolean {
        return hasActiveLicense() || remoteConfig.isUserLicenseOffersAvailable
    }

    /**
     * All three conditions must hold. The expiry is compared with the current time on every call,
     * so the result can flip from true to false while the screen is open.
     */
    private fun shouldShowTrial(): Boolean {
        return !isYearlyPlan() &&
            remoteConfig.isSubscriptionPromo15off2yearsAvailable &&
            remoteConfig.subscriptionPromo15off2yearsExpiryTimeMillis > TimeUtils.nowMillis()
    }

    private fun isSpecialOfferEnabled(): Boolean {
        return remoteConfig.isSubscriptionShowFreeTrialLabel
    }

    fun isLicensed(): Boolean {
        return licensed
    }

    /**
     * Returns the SKU with the shortest billing period and its base price scaled to twelve months, or `null` if not found.
     */
    private fun findCheapestMonthly(essentials: List<String>): Pair<String, Long>? {
        return try {
            val skusByMonths = essentials.associateBy { productMapper.getMonthsForSku(it) }
            val shortestMonths = skusByMonths.keys.minOf { it }
            val sku = skusByMonths[shortestMonths]
            val details = if (sku != null) billingRepository.inAppProducts[sku] else null
            val pricing = details?.findBaseOffer()?.getFirstPhasePriceMicros()
            if (pricing != null && sku != null) {
                val fullPrice = pricing * (12L / shortestMonths)
                Pair(first = sku, second = fullPrice)
            } else {
                null
            }
        } catch (e: Exception) {
            analytics.logException(e)
            null
        }
    }

    /**
     * Returns the base plan offer with the shortest billing period and its first phase price scaled to twelve months,
     * or `null` if not found.
     */
    private fun findCheapestPricing(sku: String): Pair<ProductDetails.SubscriptionOfferDetails, Long>? {
        // Unlike findCheapestMonthly, this reads detailsCache and keys each base plan offer by the
        // billing period of its first pricing phase. An offer with an empty phase list makes
        // first() throw, which is caught and returns null. Example: offers of P1M at 4_000_000 and
        // P1Y at 40_000_000 pick the monthly offer, scaled to 48_000_000.
        return try {
            val product: ProductDetails? = billingRepository.detailsCache[sku]
            val offers = product?.getBasePlanOffers()
            if (offers != null) {
                val pricesBySku = offers.associateBy {
                    getPeriodMonths(it.pricingPhases.pricingPhaseList.first().billingPeriod)
                }
                val shortestLength = pricesBySku.keys.minOf { it }
                val bestOffer: ProductDetails.SubscriptionOfferDetails? = pricesBySku[shortestLength]
                val phase: ProductDetails.PricingPhase? = bestOffer?.pricingPhases?.pricingPhaseList?.firstOrNull()
                if (phase != null && bestOffer != null) {
                    val fullPrice = phase.priceAmountMicros * (12L / shortestLength)
                    // This return leaves the whole function from inside the try, so the null after
                    // the if block is reached only when offers or the phase are missing.
                    return Pair(first = bestOffer, second = fullPrice)
                }
            }
            null
        } catch (e: Exception) {
            analytics.logException(e)
            null
        }
    }

    /**
     * Produces at most one row, and only when licensed: the license SKU for selectedIndex, if its
     * one-time offer has a formatted price. Otherwise the list stays empty, but showItems is still
     * called so earlier rows are replaced. The card's visibility follows the licensed flag.
     */
    private fun loadLicenseOptions() {
        val models = mutableListOf<ProductOfferModel>()

        if (isLicensed()) {
            val sku = ProductCatalog.findLicenseSkuForDevices(selectedIndex)

            sku?.let {
                val product = billingRepository.subscriptionProducts[it]
                val price = product?.oneTimePurchaseOfferDetails?.formattedPrice
                if (product != null && price != null) {
                    val label=productMapper.getLicenseTypeLabel(product.productId)
                    val isSelected = product.productId == selectedProductId
                    models += ProductOfferModel(
                        productId = product.productId,
                        productDetails = product, formattedPrice = price,
                        offerName = label,
                        isActiveSubscription = isSelected,
                        ordinal= 1,
                        discountPercent =null,
                        specialOffer = null
                    )
                }
            }
        }

        view?.setCardVisible(isLicensed())
        view?.showItems(models, currentOption)

    }

    private fun loadSubscriptionOptions() {

        // In the unlicensed branch, every SKU in ProductCatalog.unlimitedSkus must have loaded
        // details. If even one is missing, the view only hides its progress and keeps its current
        // items.
        if (!isLicensed()) {
            // check that the details of every SKU are loaded
            val monthlyProducts = ProductCatalog.unlimitedSkus.map { sku ->
                billingRepository.inAppProducts[sku]
            }

            val hasAllDetails = monthlyProducts.all { product ->
                product != null
            }

            if (hasAllDetails) {

                val models = mutableListOf<ProductOfferModel>()

                if (removeAdsSelected) {
                    // populate non-ads subscriptions
                    val productList = mutableListOf<String>()

                    // collect the products whose details are loaded
                    ProductCatalog.unlimitedSkus.forEach { sku ->
                        val details = billingRepository.inAppProducts[sku]
                        if (details != null) {
                            productList.add(sku)
                        }
                    }

                    for (sku in productList) {
                        // productList does not change inside the loop, so leaderData comes out the
                        // same for every SKU. It is the shortest plan and its yearly-scaled price.
                        val leaderData = findCheapestMonthly(productList)
                        val productDetails = billingRepository.inAppProducts[sku]!!

                        var freeTrialData: SpecialOfferDetails? = null
                        // The tagged offer is used only if the trial is active, the tag matches an
                        // offer, and the SKU is 12 months long; such a row also carries the trial
                        // label and expiry. In every other case the base offer replaces it. If
                        // there is no base offer, the !! below throws NullPointerException, and
                        // nothing here catches it.
                        var offerDetails = productDetails.findOfferWithTag(countryCode)
                        if (shouldShowTrial() && offerDetails != null && getBillingMonths(sku) == 12) {
                            // include free trial offer details into the response
                            freeTrialData = SpecialOfferDetails(stringProvider.getString2(2131886749), trialMillis)
                        } else {
                            offerDetails = productDetails.findBaseOffer()
                        }

                        val phase2 = offerDetails!!.getFirstPricingPhase()
                        val pricingMicroUnits = offerDetails.getFirstPhasePriceMicros()
                        val offerToken = offerDetails.getOfferToken2()

                        val billingMonths = productMapper.getMonthsForSku(sku)
                        var discountPercent: Double? = null

                        // Example: the leader is 1 month at 5_000_000 micros, so 60_000_000 a
                        // year. A 12-month plan at 48_000_000 scales by 1 and gives (1 - 48/60) *
                        // 100 = 20.0. The leader's own row, or a row whose price is missing, keeps
                        // a null discount.
                        if (shouldShowSavings() && leaderData != null) {
                            val fullPrice = if(pricingMicroUnits != null) pricingMicroUnits * (12L / billingMonths) else null
                            if(fullPrice!=null && leaderData.first != sku) {
                                discountPercent = (1.0 - fullPrice.toDouble() / leaderData.second) * 100.0
                            }
                        }

                        val label = productMapper.getSkuDurationLabel(sku)
                        val isSelected = sku == selectedProductId
                        val price = phase2!!.formattedPrice
                        models += ProductOfferModel(
                            productId = sku,
                            productDetails = productDetails, offerToken = offerToken, formattedPrice = price,
                            offerName = label,
                            isActiveSubscription = isSelected,
                            ordinal=billingMonths,
                            discountPercent =discountPercent,
                            specialOffer = freeTrialData
                        )
                    }

                    // All three comparators sort by ordinal in descending order, which here is
                    // billing months. The longest plan is listed first.
                    val viewModels= models.sortedWith(comparator = DescendingSavingsComparator())

                    // render view models
                    view?.setCardVisible(false)
                    view?.showItems(viewModels, currentOption)

                    // show once promo message upon opening the screen
                    if (!hintShown) {
                        if (shouldShowTrial()) {
                            view?.let {
                                it.showEmpty()
                                hintShown = true
                            }
                        }
                    }
                } else {
                    // populate ads subscriptions
                    val adsProduct = billingRepository.detailsCache["energy_monitor_advanced_with_ads"]
                    val models = mutableListOf<ProductOfferModel>()
                    if (adsProduct != null) {
                        val leaderData = findCheapestPricing("energy_monitor_advanced_with_ads")
                        val offers = adsProduct!!.getBasePlanOffers()
                        if (offers != null) {
                            for (advancedWithAdsDetails in offers) {
                                for (phase in advancedWithAdsDetails.pricingPhases.pricingPhaseList) {
                                    val billingPeriod = phase.billingPeriod
                                    val pricing = phase.formattedPrice
                                    val billingMonths = getPeriodMonths(billingPeriod)

                                    var discountPercent: Double? = null
                                    if(shouldShowSavings() && leaderData !=null) {
                                        // The leader offer is matched by offer token, so its own
                                        // rows get no discount. Other offers are priced with the
                                        // division done first, as 12L / months * price. For
                                        // example, a 3-month phase at 10_000_000 gives 40_000_000.
                                        if (leaderData.first.offerToken != advancedWithAdsDetails.offerToken) {
                                            val fullPrice = 12L / billingMonths * phase.priceAmountMicros
                                            discountPercent = (1.0 - fullPrice.toDouble() / leaderData.second) * 100.0
                                        }
                                    }

                                    val productId="energy_monitor_advanced_with_ads"
                                    val billingPlan = advancedWithAdsDetails.offerToken
                                    val subscriptionLabel = productMapper.getBillingPeriodLabel(billingPeriod)
                                    models += ProductOfferModel(
                                        productId = productId,
                                        productDetails = adsProduct, offerToken = billingPlan, formattedPrice = pricing,
                                        offerName = subscriptionLabel,
                                        isActiveSubscription = false,
                                        ordinal=billingMonths,
                                        discountPercent =discountPercent,
                                        specialOffer = null
                                    )

                                    BillingLogger.log("Ordinal for " + "energy_monitor_advanced_with_ads" + ":" + phase.billingPeriod + " " + getPeriodMonths(
                                        phase.billingPeriod
                                    ))
                                }
                            }
                        }

                    }

                    // When the ads product is missing, an empty list is still sent to showItems,
                    // which clears the rows that were shown before.
                    if (models.size > 1) {
                        models.sortWith(DescendingAmountComparator())
                    }

                    // render view models
                    view?.setCardVisible(false)
                    view?.showItems(models, currentOption)

                }

            } else {
                // product details are not loaded yet
                view?.hideProgress()
            }

        } else {

            // In the licensed branch, the cloud SKU is chosen by selectedIndex. Its base plan
            // offers are expanded into rows and discounted against findCheapestPricing for that
            // same SKU.
            val sku = ProductCatalog.findCloudSkuForDevices(selectedIndex)
            val product = if (sku == null) null else billingRepository.detailsCache[sku]
            val models = mutableListOf<ProductOfferModel>()


            if (sku != null && product != null) {
                val  skuDetails = findCheapestPricing(sku)


                val offers = product!!.getBasePlanOffers()
                if (offers != null) {
                    for (cloudSpec in offers) {
                        for (cycle in cloudSpec.pricingPhases.pricingPhaseList) {
                            val billingPeriod = cycle.billingPeriod
                            val pricing = cycle.formattedPrice
                            val billingMonths = getPeriodMonths(billingPeriod)
                            var discountPercent: Double? = null

                            // skuDetails is null when findCheapestPricing failed or found nothing,
                            // and then every cloud row's discount stays null.
                            if(shouldShowSavings() && skuDetails!=null) {
                                if (skuDetails.first.offerToken != cloudSpec.offerToken) {
                                    val fullPrice =  12L / billingMonths * cycle.priceAmountMicros
                                    discountPercent = (1.0 - fullPrice.toDouble() / skuDetails.second) * 100.0
                                }

                            }


                            models += ProductOfferModel(
                                productId = sku,
                                productDetails = product, offerToken = cloudSpec.offerToken, formattedPrice = pricing,
                                offerName = productMapper.getBillingPeriodLabel(billingPeriod),
                                isActiveSubscription = false,
                                ordinal=billingMonths,
                                discountPercent =discountPercent,
                                specialOffer = null
                            )

                            BillingLogger.log(
                                "Ordinal for " + sku + ":" +
                                        cycle.billingPeriod + " " + getPeriodMonths(cycle.billingPeriod)
                            )
                        }
                    }
                }

                if (models.size > 1) {
                    models.sortWith(DescendingDiscountComparator())
                }

            }

            // render view models
            view?.setCardVisible(true)
            view?.showItems(models, currentOption)


        }
    }

    /**
     * Rebuilds the feature list from scratch on every call. Both cloud entries are selectable and
     * mirror the licensed flag, and toggling either one flips that flag through onFeatureToggled.
     */
    private fun refreshFeatureList() {
        val cloudTitle = stringProvider.getString2(2131887171)
        val cloudDescription = stringProvider.getString2(2131887103)
        val isLicensed=isLicensed()
        val features = mutableListOf<PremiumFeatureModel>(

            PremiumFeatureModel(
                "additional_cloud_devices",
                cloudDescription,
                isSelectable = true,
                isSelected = isLicensed,
                cloudTitle
            ),
            PremiumFeatureModel(
                "cloud_notification_forwarding",
                stringProvider.getString2(2131887115),
                isSelectable = true,
                isSelected =  isLicensed()
            )
        )

        val advancedWithAdsAlias = remoteConfig.isAdsEnabled && (remoteConfig.isAdvancedSubscriptionWithAdsAvailable)
        // The remove_ads toggle is added only when ads are enabled, the with-ads plan is
        // available, and billingRepository.isInitialized is false. While licensed, the toggle is
        // locked and shown as selected.
        if (advancedWithAdsAlias && !billingRepository.isInitialized) {
            val hideAdsTitle = stringProvider.getString2(2131886150)
            val removeAdsDescription = stringProvider.getString2(2131887175)
            val removeAdsSelectable = !isLicensed()
            val removeAdsSelected = if (isLicensed()) true else this.removeAdsSelected;
            features += PremiumFeatureModel(
                "remove_ads",
                removeAdsDescription,
                removeAdsSelectable,
                removeAdsSelected,
                hideAdsTitle
            )
        }


        // populate premium features
        val aiTitle = stringProvider.getString2(2131886210)
        val aiDescription = stringProvider.getString2(2131887105)
        // The remaining entries are fixed and informational: none of them can be selected, and all
        // are shown as selected, in this order after the cloud and remove_ads entries.
        val aiFeature = PremiumFeatureModel("ai_capabilities", aiDescription, false, true, aiTitle)
        val settingsDescription = stringProvider.getString2(2131887104)
        val settingsFeature = PremiumFeatureModel("advanced_settings", settingsDescription, false, true)
        val widgetDescription = stringProvider.getString2(2131887106)
        val widgetFeature = PremiumFeatureModel("advanced_widgets", widgetDescription, false, true)
        val alertsDescription = stringProvider.getString2(2131887101)
        val alertsFeature = PremiumFeatureModel("additional_alerts", alertsDescription, false, true)
        val chargeDescription = stringProvider.getString2(2131887107)
        val chargeFeature = PremiumFeatureModel("charge_monitoring", chargeDescription, false, true)
        val notificationTitle = stringProvider.getString2(2131886148)
        val notificationDescription = stringProvider.getString2(2131887116)
        val notificationFeature =
            PremiumFeatureModel("notification_forwarding", notificationDescription, false, true, notificationTitle)
        val intervalDescription = stringProvider.getString2(2131887124)
        val intervalFeature = PremiumFeatureModel("remote_interval_monitor", intervalDescription, false, true)

        features.add(aiFeature)
        features.add(settingsFeature)
        features.add(widgetFeature)
        features.add(alertsFeature)
        features.add(chargeFeature)
        features.add(notificationFeature)
        features.add(intervalFeature)


        view?.showPlans(features)

        // Offer rows are loaded only after showPlans, so the feature list always reaches the view
        // before the offer list for the current category.
        when (currentOption) {
            PremiumCategory.Subscriptions -> loadSubscriptionOptions()
            PremiumCategory.Licenses -> loadLicenseOptions()
            else -> { }
        }

    }

    /**
     * restorePurchases runs first so the billing reads that follow see its result. This method
     * never calls refreshFeatureList itself; offer rows first appear on onResume or on a later
     * user action.
     */
    fun initialize(initialBillingOption: PremiumCategory, isAddOn: Boolean) {
        billingRepository.restorePurchases()

        view?.showProduct(solarRepository.theme)

        // When both config quotas fall back, the range is 15..15 and holds a single value.
        view?.showStatus(IntRange(this.maxDevices, this.maxAlerts), selectedIndex)

        val hasAnyProduct = hasAnyProduct()

        if (hasAnyProduct) {
            view?.showError(stringProvider.getString2(2131887136))
            view?.refresh()
        } else {
            view?.showError(stringProvider.getString2(2131887393))

            if (isSpecialOfferEnabled()) {
                view?.reload()
            } else {
                view?.refresh()
            }
        }

        // This changes a shared formatter, so every user of NumberFormatHolder afterwards formats
        // with this many fraction digits.
        NumberFormatHolder.numberFormat.setMaximumFractionDigits(maxFractionDigits)
        setLicensed(hasMultipleLicenses() || hasActiveLicense() || isAddOn)

        // The priority order is: an active license, then an active subscription, then the caller's
        // requested category. It is applied after setLicensed, so the licensed flag does not
        // depend on this choice.
        currentOption = when {
            hasActiveLicense() -> PremiumCategory.Licenses
            hasActiveSubscription() -> PremiumCategory.Subscriptions
            else -> initialBillingOption
        }

        // uncheck "Hide Ads" option when the ad-supported plan is the current product
        if (isAdvancedWithAdsSelected() && !isAddOn && remoteConfig.isAdvancedSubscriptionWithAdsAvailable) {
            setLicensed(false)
            removeAdsSelected = false
        }

        // setBusy receives whether the license option is offered. When it is not, the category is
        // forced back to Subscriptions before showDetail runs.
        view?.setBusy(isOptionAvailable())
        if (!isOptionAvailable()) {
            currentOption = PremiumCategory.Subscriptions
        }

        view?.showDetail(currentOption, defaultInterval)
        view?.setButtonEnabled(hasActiveLicense() || hasActiveSubscription())

        if (hasActiveLicense()) {
            view?.setRefreshInterval(billingRepository.userLicense.expiryTime)
        }

        if (isCloudActive()) {
            view?.showMessage(billingRepository.productId2)
        }

        analytics.logEvents(BillingOptionsEvents.billingOptionsViewed())
    }

    /**
     * Choosing Licenses sets licensed to true. Choosing Subscriptions leaves the flag as it was,
     * so an earlier toggle still controls which subscription list is built.
     */
    fun selectBillingOption(billingOption: PremiumCategory) {
        currentOption = billingOption
        if (billingOption == PremiumCategory.Licenses) {
            setLicensed(true)
        }

        view?.showDetail(billingOption, defaultInterval)
        refreshFeatureList()

        // This when is exhaustive over the two categories, and it runs after the refresh, so the
        // analytics event is logged after rendering.
        val event = when (billingOption) {
            PremiumCategory.Subscriptions -> BillingOptionsEvents.subscriptionsViewed()
            PremiumCategory.Licenses -> BillingOptionsEvents.licensesViewed()
        }
        analytics.logEvents(event)
    }

    fun close() {
        view?.finish()
    }

    /**
     * Each handled id flips its stored flag and then refreshes the view. Any other id is ignored
     * and triggers no refresh.
     */
    fun onFeatureToggled(featureId: String, enabled: Boolean) {
        when (featureId) {
            "remove_ads" -> {
                removeAdsSelected = !removeAdsSelected
                analytics.logEvents(BillingOptionsEvents.adsOptionChanged(isLicensed()))

                refreshFeatureList()
            }

            "additional_cloud_devices", "cloud_notification_forwarding" -> {
                // Both cloud feature ids share the single licensed flag, so toggling either one
                // switches between the cloud and the non-cloud subscription lists.
                setLicensed(!isLicensed())
                analytics.logEvents(BillingOptionsEvents.remoteDevicesIncluded(isLicensed()))
                refreshFeatureList()
            }
        }
    }

    fun showPurchaseToken() {
        view?.showToast(billingRepository.purchaseToken2)
    }

    fun openWebsite() {
        val pricingUrl = remoteConfig.appPricingUrl
        view?.showToast(pricingUrl ?: "https://appmaker.example/energy-monitor")
        analytics.logEvents(BillingOptionsEvents.pricingInfoClicked())
    }

    /**
     * If there is an active subscription it opens Subscriptions; otherwise it opens Licenses.
     */
    fun onSubscriptionClicked() {
        val option =
            if (hasActiveSubscription()) PremiumCategory.Subscriptions else PremiumCategory.Licenses

        view?.showSubscription(option)
    }

    /**
     * The checks run in order and return early. An active license shows its expiry, an active
     * cloud plan shows its product, and an active subscription on the Licenses tab clears the
     * list. Only when none of these apply does billing launch and a checkout event get logged.
     */
    fun onProductSelected(name: String, productDetails: ProductDetails, productPlan: String?) {
        if (hasActiveLicense()) {
            view?.setRefreshInterval(billingRepository.userLicense.expiryTime)
            return
        }

        if (isCloudActive()) {
            view?.showMessage(billingRepository.productId2)
            return
        }

        if (hasActiveSubscription() && currentOption == PremiumCategory.Licenses) {
            view?.clearList()
            return
        }

        view?.launchBilling(currentOption, productDetails, productPlan)

        analytics.logEvents(
            BillingOptionsEvents.startCheckout(
                currentOption.name,
                selectedIndex
            )
        )
    }

    /**
     * The index is stored exactly as given and the list is refreshed, so the next load looks up
     * the SKU for this device count.
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        refreshFeatureList()
        analytics.logEvents(BillingOptionsEvents.quotaChanged(index))
    }

    fun setLicensed(licensed: Boolean) {
        this.licensed = licensed
    }

    /**
     * The theme is re-sent and the whole feature and offer list is rebuilt every time the view
     * resumes.
     */
    override fun onResume() {
        super.onResume()

        view?.showProduct(solarRepository.theme)

        refreshFeatureList()
    }

    /**
     * Orders rows by ordinal from largest to smallest. compareValues puts the arguments in reverse
     * order to get the descending result.
     */
    private class DescendingSavingsComparator
        : Comparator<ProductOfferModel> {
        override fun compare(
            model1: ProductOfferModel,
            model2: ProductOfferModel
        ): Int {
            return compareValues(model2.ordinal, model1.ordinal)
        }
    }

    /**
     * Uses the same ordering as DescendingSavingsComparator: ordinal from largest to smallest.
     */
    private class DescendingAmountComparator
        : Comparator<ProductOfferModel> {
        override fun compare(variant1: ProductOfferModel, variant2: ProductOfferModel): Int {
            return compareValues(variant2.ordinal, variant1.ordinal)
        }
    }

    /**
     * Also orders by ordinal from largest to smallest. It sorts the cloud offer rows in the
     * licensed branch.
     */
    private class DescendingDiscountComparator : Comparator<ProductOfferModel> {
        override fun compare(model1: ProductOfferModel, model2: ProductOfferModel): Int {
            return compareValues(model2.ordinal, model1.ordinal)
        }
    }

    companion object


}
