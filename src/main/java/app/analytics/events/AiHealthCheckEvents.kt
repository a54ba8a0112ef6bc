/*
 * Builds AnalyticsEvent values for the health check flow: errors, clipboard copy, deletion, error
 * reports, summary generation and list views. Only the list view carries parameters.
 */
package app.analytics.events

import android.os.Bundle

object AiHealthCheckEvents {
    fun aiHealthCheckApiError() =
        AnalyticsEvent("ai_health_check_api_error")

    fun aiHealthCheckConnectionError() =
        AnalyticsEvent("ai_health_check_connection_error")

    fun aiHealthCheckCopiedToClipboard() =
        AnalyticsEvent("ai_health_check_copied_to_clipboard")

    fun aiHealthCheckDeleted() =
        AnalyticsEvent("ai_health_check_deleted")

    fun aiHealthCheckErrorReportFailed() =
        AnalyticsEvent("ai_health_check_error_report_failed")

    fun aiHealthCheckErrorReported() =
        AnalyticsEvent("ai_health_check_error_reported")

    /**
     * The count is stored twice, as text under items_s and as an Int under items, so 3 items gives
     * items_s "3" and items 3.
     */
    fun aiHealthCheckListViewed(itemCount : Int) : AnalyticsEvent {
        val bundle = Bundle()
        bundle.putString("items_s", "$itemCount")
        bundle.putInt("items", itemCount)
        return AnalyticsEvent("ai_health_check_list_viewed", bundle)
    }

    fun aiHealthCheckNotEnoughData() =
        AnalyticsEvent("ai_health_check_not_enough_data")

    fun aiHealthCheckSummaryGenerated() =
        AnalyticsEvent("ai_health_check_summary_generated")
}
