/*
 * Turns the charge monitor on or off in a given MonitorConfig by writing the constructor's Boolean
 * to chargeMonitorEnabled, leaving other flags as they were.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.galsalia.config.MonitorConfig

internal class ApplyChargeMonitorAction(val enabled: Boolean) : (MonitorConfig) -> Unit by ApplyChargeMonitorActionHandler(enabled)

private class ApplyChargeMonitorActionHandler(private val enabled: Boolean) : (MonitorConfig) -> Unit {
    override fun invoke(
        config: MonitorConfig,
    ) {
        config.chargeMonitorEnabled = enabled
    }
}
