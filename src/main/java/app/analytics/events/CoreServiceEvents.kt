/*
 * Builds events for starting and stopping the core service, with separate keys for plain success
 * and for success after retries.
 */
package app.analytics.events

import android.os.Bundle

internal object CoreServiceEvents {
    /**
     * Retry events carry attempts as an Int and the wait as milliseconds in a Long, for example 3
     * and 1500.
     */
    fun startRetrySuccess(attempts: Int, waitDurationMs: Long) = AnalyticsEvent(
        "core_service_start_retry_success",
        Bundle().apply {
            putInt("attempts", attempts)
            putLong("wait_duration_ms", waitDurationMs)
        }
    )

    fun startSuccess() = AnalyticsEvent("core_service_start_success")

    fun stopRetrySuccess(attempts: Int, waitDurationMs: Long) = AnalyticsEvent(
        "core_service_stop_retry_success",
        Bundle().apply {
            putInt("attempts", attempts)
            putLong("wait_duration_ms", waitDurationMs)
        }
    )

    fun stopSuccess() = AnalyticsEvent("core_service_stop_success")
}
