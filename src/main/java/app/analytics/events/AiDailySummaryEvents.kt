/*
 * Builds analytics events for the daily AI summary feature. Each function returns a new
 * AnalyticsEvent with a fixed key, and only scheduled attaches a Bundle.
 */
package app.analytics.events

import android.os.Bundle

internal object AiDailySummaryEvents {
    fun errorApi() = AnalyticsEvent("ai_daily_summary_error_api")
    fun errorConfiguration() = AnalyticsEvent("ai_daily_summary_error_configuration")
    fun errorInsufficientData() = AnalyticsEvent("ai_daily_summary_error_insufficient_data")
    fun errorOffline() = AnalyticsEvent("ai_daily_summary_error_offline")
    fun actionReportError() = AnalyticsEvent("ai_daily_summary_action_report_error")
    fun actionRetry() = AnalyticsEvent("ai_daily_summary_action_retry")
    fun actionTurnOff() = AnalyticsEvent("ai_daily_summary_action_turn_off")
    fun notified() = AnalyticsEvent("ai_daily_summary_notified")

    /**
     * The time string goes out unchanged under scheduled_time, and its format is not checked here.
     */
    fun scheduled(scheduledTime: String) = AnalyticsEvent(
        "ai_daily_summary_scheduled",
        Bundle().apply { putString("scheduled_time", scheduledTime) }
    )
}
