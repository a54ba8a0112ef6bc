/*
 * Turns a list of purchase records into the rows of a license list screen, in a fixed order: an
 * optional top row, then active user licenses, active add-ons and inactive items. Each of those
 * three sections is led by a divider, which is added only when the section has records. The top
 * row depends on billing state and remote config, read through the private getters at the end of
 * the class. Those getters query their sources on every access and hold no state. Records are
 * sorted by the companion comparators before rows are made, and dates are formatted through
 * DateFormatter.
 */
package app.billing4

import android.content.Context
import com.belverel.sw.ion.R.string
import app.billing.BillingService
import app.billing3.PlanLabelProvider
import app.billing3.ProductCatalog
import app.billing4.LicenseListModel.ThemeAddOnModel.ThemeOption
import app.date.DateFormatter
import app.remoteconfig.RemoteConfigManager
import billing7.PurchaseRecord

/**
 * Keeps no state between calls, so buildItems can run again with a new list and builds a fresh
 * result each time.
 */
class PurchaseListBuilder(
    private val context: Context,
    private val skuMapper: PlanLabelProvider,
    private val billingRepository: BillingService,
    private val remoteConfig: RemoteConfigManager
) {
    fun buildItems(purchases: List<PurchaseRecord>): List<LicenseListModel> {
        val result = mutableListOf<LicenseListModel>()
        // Sorted with the latest expiry first and null-expiry records last, so the firstOrNull
        // below picks the active record that runs longest among those that have an expiry.
        val sortedAll = purchases.sortedWith(AllPurchasesComparator())

        // Premium or an active trial shows a pending-order row and skips the buy-button check
        // entirely.
        if (hasLifetimeAccess) {
            result.add(LicenseListModel.PendingOrderModel(billingRepository.productId2))
        } else if (isRemoteFeatureEnabled && !hasActivePlan && !hasActiveSubscription) {
            val active = sortedAll.firstOrNull { it.isActive }

            // The buy button appears when nothing is active, or when the longest-running active
            // record ends within the remote hour limit. For example, 10 remaining hours against a
            // limit of 24 gives 10 < 24, so the button is added. An active record without an
            // expiry leaves the button out.
            if (active == null || (active.expiryTime != null && active.remainingHours!! < remoteMinimum)) {
                result.add(LicenseListModel.BuyButtonModel(context.getString(string.AppUtilsBuyButton_TextPurchase)))
            }
        }

        // Active records are split by type; the inactive list below takes every inactive record of
        // either type.
        val activeUserLicenses = purchases
            .filter { it.type == PurchaseRecord.ProductType.UserLicense && it.isActive }
            .sortedWith(UserLicenseComparator())

        val activeAddOns = purchases
            .filter { it.type == PurchaseRecord.ProductType.AddOn && it.isActive }
            .sortedWith(AddOnComparator())

        val unlicensed = purchases
            .filter { !it.isActive }
            .sortedWith(UnlicensedComparator())

        if (activeUserLicenses.isNotEmpty()) {
            result.add(LicenseListModel.DividerModel(context.getString(string.LicenseAdapter_Title_Activeuserlicenses)))
            activeUserLicenses.forEach { rec ->
                val expires = rec.expiryTime?.let { DateFormatter.formatDate(it) } ?: notAvailableText
                val added = DateFormatter.formatDate(rec.purchaseTime)
                val provider = rec.origin.code
                // Gives "x" plus the device limit, e.g. "x5" for a product allowing 5 devices, or
                // an empty string when the record has no product id.
                val licenseCount = rec.productId?.let { "x${ProductCatalog.getDeviceLimit(it)}" }.orEmpty()
                result.add(LicenseListModel.UserLicenseModel(rec.orderId, provider, licenseCount, added, expires))
            }
        }

        val themeSkus = ProductCatalog.themeSkus
        if (activeAddOns.isNotEmpty()) {
            result.add(LicenseListModel.DividerModel(context.getString(string.LicenseAdapter_Title_Activeaddons)))
            activeAddOns.forEach { rec ->
                val expires = notAvailableText
                val added = DateFormatter.formatDate(rec.purchaseTime)
                val provider = rec.origin.code
                // A product id that is in the theme list but is not one of the four matched ids
                // maps to null and yields no row.
                if (themeSkus.contains(rec.productId)) {
                    val themeOption = when (rec.productId) {
                        "energy_monitor_all_themes" -> ThemeOption.AllThemes
                        "energy_monitor_racing_green_theme" -> ThemeOption.RacingGreen
                        "energy_monitor_navy_theme" -> ThemeOption.Navy
                        "energy_monitor_violet_theme" -> ThemeOption.Violet
                        else -> null
                    }
                    if (themeOption != null) {
                        result.add(
                            LicenseListModel.ThemeAddOnModel(
                                title = rec.orderId,
                                orderTypeCode = provider,
                                validFromLabel = added,
                                expiryLabel = expires,
                                theme = themeOption
                            )
                        )
                    }
                }
                // Checked separately from the theme branch, so an add-on that is neither a matched
                // theme nor this id produces no row at all.
                if (rec.productId == "energy_monitor_no_ads") {
                    result.add(LicenseListModel.RemoveAdsAddOnModel(rec.orderId, provider, added, expires))
                }
            }
        }

        if (unlicensed.isNotEmpty()) {
            // This divider is added whenever any inactive record exists, whatever its type.
            result.add(LicenseListModel.DividerModel(context.getString(string.LicensesListFragment_Unassigneditems)))
            unlicensed.forEach { rec ->
                val expires = rec.expiryTime?.let { DateFormatter.formatDate(it) } ?: notAvailableText
                val added = DateFormatter.formatDate(rec.purchaseTime)
                val provider = rec.origin.code
                val licenseCount = rec.productId?.let { "x${ProductCatalog.getDeviceLimit(it)}" }.orEmpty()
                when (rec.type) {
                    PurchaseRecord.ProductType.UserLicense -> {
                        result.add(
                            LicenseListModel.UserLicenseModel(rec.orderId, provider, licenseCount, added, expires)
                        )
                    }
                    // Inactive add-ons add no row.
                    PurchaseRecord.ProductType.AddOn -> {
                        Unit
                    }
                }
            }
        }

        return result
    }

    companion object {
        /**
         * Each comparator orders by expiry time, latest first. compareValues treats null as the
         * smallest value, and with the arguments swapped this puts null-expiry records last.
         */
        private class AllPurchasesComparator : Comparator<PurchaseRecord> {
            override fun compare(first: PurchaseRecord, second: PurchaseRecord): Int {
                return compareValues(second.expiryTime, first.expiryTime)
            }
        }

        private class UserLicenseComparator : Comparator<PurchaseRecord> {
            override fun compare(first: PurchaseRecord, second: PurchaseRecord): Int {
                return compareValues(second.expiryTime, first.expiryTime)
            }
        }

        private class AddOnComparator : Comparator<PurchaseRecord> {
            override fun compare(first: PurchaseRecord, second: PurchaseRecord): Int {
                return compareValues(second.expiryTime, first.expiryTime)
            }
        }

        private class UnlicensedComparator : Comparator<PurchaseRecord> {
            override fun compare(first: PurchaseRecord, second: PurchaseRecord): Int {
                return compareValues(second.expiryTime, first.expiryTime)
            }
        }
    }

    // Text shown where no expiry date is available
    private val notAvailableText: String
        get() = context.getString(2131886549)

    /**
     * Read fresh on every access, so the result reflects billing state at the moment buildItems
     * runs.
     */
    private val hasLifetimeAccess: Boolean
        get() = billingRepository.isPremium || billingRepository.isTrialActive

    private val hasActivePlan: Boolean
        get() = billingRepository.subscriptionData.isUnlocked

    private val isRemoteFeatureEnabled: Boolean
        get() = remoteConfig.isUserLicenseOffersAvailable

    /**
     * Compared in buildItems against the remaining hours of the longest-running active record.
     */
    private val remoteMinimum: Long
        get() = remoteConfig.userLicenseMaximumPurchaseOverlapHours

    private val hasActiveSubscription: Boolean
        get() = billingRepository.subscriptionData.isUnlocked

}
