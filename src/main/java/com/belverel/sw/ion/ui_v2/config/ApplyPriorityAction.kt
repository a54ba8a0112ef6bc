/*
 * Picks the periodic monitor's accuracy mode on a MonitorConfig from the first entry of an int
 * array.
 */
package com.belverel.sw.ion.ui_v2.config

import accuracy.AccuracyMode
import com.belverel.galsalia.config.MonitorConfig

internal class ApplyPriorityAction(val values: IntArray) : (MonitorConfig) -> Unit by ApplyPriorityActionHandler(values)

private class ApplyPriorityActionHandler(private val values: IntArray) : (MonitorConfig) -> Unit {
    override fun invoke(config: MonitorConfig) {
        // An array starting with 0 gives Highest; one starting with 1, or an empty array, gives
        // Balanced, and the emptiness check guards the values[0] read.
        config.periodicMonitorAccuracyMode = if (values.isNotEmpty() && values[0] == 0) AccuracyMode.Highest else AccuracyMode.Balanced
    }
}
