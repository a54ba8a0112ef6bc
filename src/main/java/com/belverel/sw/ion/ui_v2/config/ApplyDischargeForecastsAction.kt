/*
 * Writes the constructor's Boolean into notifyDischargeForecasts on the config it receives; the
 * matching charge-forecast flag is set by ApplyChargeForecastsAction.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.galsalia.config.MonitorConfig

internal class ApplyDischargeForecastsAction(val enabled: Boolean) : (MonitorConfig) -> Unit by ApplyDischargeForecastsActionHandler(enabled)

private class ApplyDischargeForecastsActionHandler(private val enabled: Boolean) : (MonitorConfig) -> Unit {
    override fun invoke(
        config: MonitorConfig,
    ) {
        config.notifyDischargeForecasts = enabled
    }
}
