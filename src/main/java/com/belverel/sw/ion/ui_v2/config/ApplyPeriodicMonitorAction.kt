/*
 * Sets periodicMonitorEnabled on a MonitorConfig to the Boolean fixed at construction; that
 * monitor's accuracy mode is set separately by ApplyPriorityAction.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.galsalia.config.MonitorConfig

internal class ApplyPeriodicMonitorAction(val enabled: Boolean) : (MonitorConfig) -> Unit by ApplyPeriodicMonitorActionHandler(enabled)

private class ApplyPeriodicMonitorActionHandler(private val enabled: Boolean) : (MonitorConfig) -> Unit {
    override fun invoke(
        config: MonitorConfig,
    ) {
        config.periodicMonitorEnabled = enabled
    }
}
