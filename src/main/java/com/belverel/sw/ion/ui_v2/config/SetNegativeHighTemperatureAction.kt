/*
 * Negates notifyHighTemperature's magnitude in place: 45 turns into -45, an already negative -45
 * is kept, and SetPositiveHighTemperatureAction restores 45.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.galsalia.config.MonitorConfig
import kotlin.math.abs

internal object SetNegativeHighTemperatureAction : (MonitorConfig) -> Unit by SetNegativeHighTemperatureActionHandler

private object SetNegativeHighTemperatureActionHandler : (MonitorConfig) -> Unit {
    override fun invoke(config: MonitorConfig) {
        config.notifyHighTemperature = -abs(config.notifyHighTemperature)
    }
}
