/*
 * Makes notifyAtChargeLevel non-negative by taking its absolute value, so -20 returns to 20 and 20
 * is left unchanged.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.galsalia.config.MonitorConfig
import kotlin.math.abs

internal object SetPositiveChargeLevelAction : (MonitorConfig) -> Unit by SetPositiveChargeLevelActionHandler

private object SetPositiveChargeLevelActionHandler : (MonitorConfig) -> Unit {
    override fun invoke(config: MonitorConfig) {
        config.notifyAtChargeLevel = abs(config.notifyAtChargeLevel)
    }
}
