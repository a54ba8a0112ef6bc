/*
 * Replaces notifyHighTemperature with its absolute value, so a stored -45 comes back as 45, and
 * calling it twice changes nothing more.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.galsalia.config.MonitorConfig
import kotlin.math.abs

internal object SetPositiveHighTemperatureAction : (MonitorConfig) -> Unit by SetPositiveHighTemperatureActionHandler

private object SetPositiveHighTemperatureActionHandler : (MonitorConfig) -> Unit {
    override fun invoke(config: MonitorConfig) {
        config.notifyHighTemperature = abs(config.notifyHighTemperature)
    }
}
