/*
 * Models what the AI health check screen can show: one data-carrying summaries state, or one of
 * three object states for the initial sync, the exit sync and leaving the screen. In Summaries,
 * the nullable one-off cues default to null when nothing is pending, and Duration carries the
 * millisecond payload of the insufficient-data cue.
 */
package com.belverel.sw.ion.ui_v2.ai_health_check

import app.core.SingleUseValue
import app.healthcheck.AIHealthCheckUiModel
import java.util.Date

sealed class HealthCheckViewState {
    data class Summaries(
        val summaries: List<AIHealthCheckUiModel>,
        val showOfflineSyncNotice: Boolean,
        val showNewSummaryButton: Boolean,
        val userMayCreateNewSummary: Boolean,
        val nextHealthCheckAvailableDate: Date,
        val isHealthCheckRunning: Boolean,
        val showIntroDialog: SingleUseValue<Unit>? = null,
        val showNextHealthCheckAvailable: SingleUseValue<Date>? = null,
        val showApiError: SingleUseValue<Unit>? = null,
        val showConnectionError: SingleUseValue<Unit>? = null,
        val showInsufficientData: SingleUseValue<Duration>? = null,
        val showFeatureLimited: SingleUseValue<Unit>? = null,
        val showCopiedToClipboard: SingleUseValue<Unit>? = null
    ) : HealthCheckViewState()
    data object InitialSync : HealthCheckViewState()
    data object ExitSync : HealthCheckViewState()
    data object Exit : HealthCheckViewState()
    class Duration(val millis: Long)
}
