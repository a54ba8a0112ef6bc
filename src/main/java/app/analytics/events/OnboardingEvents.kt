/*
 * Builds onboarding events: the viewed event records whether this is the first launch, and the
 * click and page events record a page index as an integer.
 */
package app.analytics.events

import android.os.Bundle

object OnboardingEvents {

    fun viewed(isFirstLaunch: Boolean): AnalyticsEvent {
        val params = Bundle().apply {
            putBoolean("firstTime", isFirstLaunch)
        }

        return AnalyticsEvent("onboarding_viewed", params)
    }

    fun continueClicked(
        pageIndex: Int
    ): AnalyticsEvent {
        val params = Bundle().apply {
            // Both index events use the key index, so they differ only by event name.
            putInt("index", pageIndex)
        }

        return AnalyticsEvent("onboarding_continue_clicked", params)
    }

    fun pageViewed(
        index: Int
    ): AnalyticsEvent {
        val params = Bundle().apply {
            putInt("index", index)
        }

        return AnalyticsEvent("onboarding_page_viewed", params)
    }

}
