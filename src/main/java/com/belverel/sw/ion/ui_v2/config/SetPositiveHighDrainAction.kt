/*
 * Restores notifyHighDrain to its absolute value, reversing SetNegativeHighDrainAction: -5 becomes
 * 5, while 5 is kept as it is.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.galsalia.config.MonitorConfig
import kotlin.math.abs

internal object SetPositiveHighDrainAction : (MonitorConfig) -> Unit by SetPositiveHighDrainActionHandler

private object SetPositiveHighDrainActionHandler : (MonitorConfig) -> Unit {
    override fun invoke(config: MonitorConfig) {
        config.notifyHighDrain = abs(config.notifyHighDrain)
    }
}
