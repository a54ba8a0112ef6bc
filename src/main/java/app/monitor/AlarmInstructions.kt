/*
 * Carries scheduling settings: interval, accuracy mode, continuity on/off and two millisecond
 * delays.
 */
package app.monitor

import accuracy.AccuracyMode

data class AlarmInstructions(
    val intervalMs: Long,
    val accuracyMode: AccuracyMode,
    val continuity: Boolean,
    val continuityDelayMs: Long,
    val periodicWorkRequestBackoffDelayMillis: Long
)
