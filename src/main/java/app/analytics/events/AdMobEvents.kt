/*
 * Builds AnalyticsEvent values for ad lifecycle and reward steps; only the reward load-failure
 * event carries a Bundle, and the rest are bare names.
 */
package app.analytics.events

import android.os.Bundle

object AdMobEvents {
    fun admobAdClicked() =
        AnalyticsEvent("admob_ad_clicked")

    fun admobAdClosed() =
        AnalyticsEvent("admob_ad_closed")

    fun admobAdImpression() =
        AnalyticsEvent("admob_ad_impression")

    fun admobAdLoaded() =
        AnalyticsEvent("admob_ad_loaded")

    fun admobAdOpened() =
        AnalyticsEvent("admob_ad_opened")

    /**
     * A null cause is stored as "unknown", so every load-failure event carries the cause key.
     */
    fun admobRewardAdLoadFailed(cause : String?) : AnalyticsEvent {
        val bundle = Bundle()
        bundle.putString("cause", cause ?: "unknown" )
        return AnalyticsEvent("admob_reward_ad_load_failed", bundle)
    }

    fun admobRewardAdPrepared() =
        AnalyticsEvent("admob_reward_ad_prepared")

    fun admobRewardIssued() =
        AnalyticsEvent("admob_reward_issued")
}
