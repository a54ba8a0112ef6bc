/*
 * Enables or disables the live monitor in a MonitorConfig by assigning the Boolean captured at
 * construction to liveMonitorEnabled, changing that config in place.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.galsalia.config.MonitorConfig

internal class ApplyLiveMonitorAction(val enabled: Boolean) : (MonitorConfig) -> Unit by ApplyLiveMonitorActionHandler(enabled)

private class ApplyLiveMonitorActionHandler(private val enabled: Boolean) : (MonitorConfig) -> Unit {
    override fun invoke(
        config: MonitorConfig,
    ) {
        config.liveMonitorEnabled = enabled
    }
}
