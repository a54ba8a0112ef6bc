/*
 * Builds one event for each of the two rating dialogs when it is shown.
 */
package app.analytics.events

object RatingEvents {
    fun ratingFleetDialogDisplayed() =
        AnalyticsEvent("rating_fleet_dialog_displayed")

    fun ratingPlayDialogDisplayed() =
        AnalyticsEvent("rating_play_dialog_displayed")
}
