/*
 * Builds analytics events for the exporter screen, each named by joining the shared exporter_
 * prefix to an action. The three success builders attach an optional day count; the lock, click
 * and failure builders carry no parameters.
 */
package app.analytics.events

import android.os.Bundle

object ExporterEvents {

    private const val PREFIX = "exporter_"

    fun lockViewed(): AnalyticsEvent {
        return AnalyticsEvent(PREFIX + "lock_viewed")
    }

    fun subscribeClicked(): AnalyticsEvent {
        return AnalyticsEvent(PREFIX + "subscribe_clicked")
    }

    fun moreInfoClicked(): AnalyticsEvent {
        return AnalyticsEvent(PREFIX + "more_info_clicked")
    }

    /**
     * The csv and json builders repeat this bundle logic, so a change to the days key must be made
     * in all three.
     */
    fun txtExported(days: Long?): AnalyticsEvent {
        val params = Bundle().apply {
            // A null day count still sends a bundle, just an empty one; a count of 30 is stored as
            // the string "30" under key days.
            if (days != null) putString("days", days.toString())
        }

        return AnalyticsEvent(PREFIX + "txt_exported", params)
    }

    fun csvExported(days: Long?): AnalyticsEvent {
        val params = Bundle().apply {
            if (days != null) putString("days", days.toString())
        }

        return AnalyticsEvent(PREFIX + "csv_exported", params)
    }

    fun jsonExported(days: Long?): AnalyticsEvent {
        val params = Bundle().apply {
            if (days != null) putString("days", days.toString())
        }

        return AnalyticsEvent(PREFIX + "json_exported", params)
    }

    fun txtExportFailed(): AnalyticsEvent {
        return AnalyticsEvent(PREFIX + "txt_export_failed")
    }

    fun csvExportFailed(): AnalyticsEvent {
        return AnalyticsEvent(PREFIX + "csv_export_failed")
    }

    fun jsonExportFailed(): AnalyticsEvent {
        return AnalyticsEvent(PREFIX + "json_export_failed")
    }
}
