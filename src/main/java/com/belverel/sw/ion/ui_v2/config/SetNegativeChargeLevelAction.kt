/*
 * Forces notifyAtChargeLevel negative while keeping its magnitude, so 20 and -20 both become -20;
 * SetPositiveChargeLevelAction turns it back to 20.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.galsalia.config.MonitorConfig
import kotlin.math.abs

internal object SetNegativeChargeLevelAction : (MonitorConfig) -> Unit by SetNegativeChargeLevelActionHandler

private object SetNegativeChargeLevelActionHandler : (MonitorConfig) -> Unit {
    override fun invoke(config: MonitorConfig) {
        config.notifyAtChargeLevel = -abs(config.notifyAtChargeLevel)
    }
}
