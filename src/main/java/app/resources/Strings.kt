/*
 * Gathers notification text resource ids under one object so notification code can refer to them
 * by short property names. Each value is the generated R.string Int id, not the text itself, so it
 * needs a Context to be resolved.
 */
package app.resources

import com.belverel.sw.ion.R

/** The string resources of the notification texts. */
object Strings {
    val statusFull = R.string.status_label_full
    val statusActive = R.string.status_active
    val statusInactive = R.string.status_inactive
    val stateUnavailable = R.string.state_unavailable
    val activeLogSummary = R.string.active_log_summary
    val percentUsedFormat = R.string.percent_used_format
    val rateLogSummary = R.string.rate_log_summary
    val ratePerHourFormat = R.string.rate_per_hour_format
    val stateFull = R.string.state_full
    val stateLevel = R.string.state_level
    val logDescription = R.string.log_description
    val durationDescription = R.string.duration_description
    val temperatureDescription = R.string.temperature_description
    /**
     * Points at the generic unknown string.
     */
    val unknownDuration = R.string.unknown
    val logStatsFormat = R.string.log_stats_format
    val levelReached = R.string.level_reached
    val levelChange = R.string.level_change
    val messageTemplate = R.string.message_template
}
