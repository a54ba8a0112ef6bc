/*
 * Sets continuousChargeMonitorEnabled on a MonitorConfig to the Boolean given at construction;
 * chargeMonitorEnabled is not touched here, so the two flags are set by separate actions.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.galsalia.config.MonitorConfig

internal class ApplyContinuousChargeMonitorAction(val enabled: Boolean) : (MonitorConfig) -> Unit by ApplyContinuousChargeMonitorActionHandler(enabled)

private class ApplyContinuousChargeMonitorActionHandler(private val enabled: Boolean) : (MonitorConfig) -> Unit {
    override fun invoke(
        config: MonitorConfig,
    ) {
        config.continuousChargeMonitorEnabled = enabled
    }
}
