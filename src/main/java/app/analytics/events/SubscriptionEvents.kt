/*
 * Builds the one event logged when the subscription offers dialog appears.
 */
package app.analytics.events

object SubscriptionEvents {
    fun subscriptionOffersDialogDisplayed() =
        AnalyticsEvent("subscription_offers_dialog_displayed")
}
