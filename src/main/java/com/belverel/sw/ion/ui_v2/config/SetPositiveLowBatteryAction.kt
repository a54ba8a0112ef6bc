/*
 * Sets notifyLowBattery to its absolute value: -15 becomes 15, undoing
 * SetNegativeLowBatteryAction, and positive values pass through unchanged.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.galsalia.config.MonitorConfig
import kotlin.math.abs

internal object SetPositiveLowBatteryAction : (MonitorConfig) -> Unit by SetPositiveLowBatteryActionHandler

private object SetPositiveLowBatteryActionHandler : (MonitorConfig) -> Unit {
    override fun invoke(config: MonitorConfig) {
        config.notifyLowBattery = abs(config.notifyLowBattery)
    }
}
