/*
 * Builds analytics events for the billing options screen: terms dialogs, license and subscription
 * views, and checkout. Functions that take arguments attach them to a Bundle and keep the raw
 * Boolean or Int types rather than strings.
 */
package app.analytics.events

import android.os.Bundle

internal object BillingOptionsEvents {
    /**
     * This event and remoteDevicesIncluded both use the parameter name checked, so only the event
     * key tells them apart.
     */
    fun adsOptionChanged(checked: Boolean) = AnalyticsEvent(
        "billing_options_ads_option_changed",
        Bundle().apply { putBoolean("checked", checked) }
    )

    fun licenseTermsAccepted() = AnalyticsEvent("billing_options_license_terms_accepted")
    fun licenseTermsCancelled() = AnalyticsEvent("billing_options_license_terms_cancelled")
    fun licenseTermsViewed() = AnalyticsEvent("billing_options_license_terms_viewed")
    fun licensesViewed() = AnalyticsEvent("billing_options_licenses_viewed")
    fun billingOptionsViewed() = AnalyticsEvent("billing_options_viewed")
    fun pricingInfoClicked() = AnalyticsEvent("billing_options_pricing_info_clicked")

    fun quotaChanged(quota: Int) = AnalyticsEvent(
        "billing_options_quota_changed",
        Bundle().apply { putInt("quota", quota) }
    )

    fun remoteDevicesIncluded(checked: Boolean) = AnalyticsEvent(
        "billing_options_remote_devices_included",
        Bundle().apply { putBoolean("checked", checked) }
    )

    /**
     * Checkout carries two parameters in one bundle: startCheckout(x, 3) gives option x and
     * device_quota 3.
     */
    fun startCheckout(billingOption: String, deviceQuota: Int) = AnalyticsEvent(
        "billing_options_start_checkout",
        Bundle().apply {
            putString("option", billingOption)
            putInt("device_quota", deviceQuota)
        }
    )

    fun subsTermsAccepted() = AnalyticsEvent("billing_options_subs_terms_accepted")
    fun subsTermsCancelled() = AnalyticsEvent("billing_options_subs_terms_cancelled")
    fun subsTermsViewed() = AnalyticsEvent("billing_options_subs_terms_viewed")
    fun subscriptionsViewed() = AnalyticsEvent("billing_options_subscriptions_viewed")
}
