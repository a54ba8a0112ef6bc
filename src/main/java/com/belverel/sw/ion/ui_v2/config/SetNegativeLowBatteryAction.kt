/*
 * Stores notifyLowBattery as minus its absolute value, so 15 and -15 both end as -15 and the
 * threshold's size is kept.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.galsalia.config.MonitorConfig
import kotlin.math.abs

internal object SetNegativeLowBatteryAction : (MonitorConfig) -> Unit by SetNegativeLowBatteryActionHandler

private object SetNegativeLowBatteryActionHandler : (MonitorConfig) -> Unit {
    override fun invoke(config: MonitorConfig) {
        config.notifyLowBattery = -abs(config.notifyLowBattery)
    }
}
