/*
 * Builds AnalyticsEvent values for add-on and purchase screens. Most are bare names; the product
 * and theme variants put the given string under a single Bundle key, so reports can split one
 * event name by item.
 */
package app.analytics.events

import android.os.Bundle

object AddOnEvents {
    fun addOnGetAllThemesClicked() =
        AnalyticsEvent("add_on_get_all_themes_clicked")

    fun addOnSubscriptionsViewed() =
        AnalyticsEvent("add_on_subscriptions_viewed")

    /**
     * The product string goes under the product key unchanged.
     */
    fun addOnProductUnavailable(product : String) : AnalyticsEvent {
        val bundle = Bundle()
        bundle.putString("product", product)
        return AnalyticsEvent("add_on_product_unavailable", bundle)
    }

    fun addOnRemoveAdsClicked() =
        AnalyticsEvent("add_on_remove_ads_clicked")

    fun addOnRemoveAdsViewed() =
        AnalyticsEvent("add_on_remove_ads_viewed")

    /**
     * The theme string is stored as given, with no trimming or case change, so the same theme
     * spelled two ways shows up as two report values.
     */
    fun addOnGetSingleThemesClicked(theme : String) : AnalyticsEvent {
        val bundle = Bundle()
        bundle.putString("theme", theme)
        return AnalyticsEvent("add_on_get_single_themes_clicked", bundle)
    }

    fun addOnThemeTrialStarted(theme : String) : AnalyticsEvent {
        val bundle = Bundle()
        bundle.putString("theme", theme)
        return AnalyticsEvent("add_on_theme_trial_started", bundle)
    }

    fun addOnThemeViewed(theme : String) : AnalyticsEvent {
        val bundle = Bundle()
        bundle.putString("theme", theme)
        return AnalyticsEvent("add_on_theme_viewed", bundle)
    }

    fun addOnViewSubscriptionAlternatives() =
        AnalyticsEvent("add_on_view_subscription_alternatives")
}
