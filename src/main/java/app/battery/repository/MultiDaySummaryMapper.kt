package app.battery.repository

import android.content.Context
import ion3.DurationFormatter

/**
 * Maps the stored daily summaries of several days for display, with durations in the user's format.
 */
class MultiDaySummaryMapper(private val context: Context, private val durationFormatter: DurationFormatter)
