/*
 * Copies a Boolean fixed at construction into notifyChargeForecasts on whichever MonitorConfig it
 * is applied to, changing that config in place.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.galsalia.config.MonitorConfig

internal class ApplyChargeForecastsAction(val enabled: Boolean) : (MonitorConfig) -> Unit by ApplyChargeForecastsActionHandler(enabled)

private class ApplyChargeForecastsActionHandler(private val enabled: Boolean) : (MonitorConfig) -> Unit {
    override fun invoke(
        config: MonitorConfig,
    ) {
        config.notifyChargeForecasts = enabled
    }
}
