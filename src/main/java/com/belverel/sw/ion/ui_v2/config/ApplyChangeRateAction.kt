/*
 * Writes a Boolean captured at construction into the config's changeRateInNotification flag, so
 * applying it again to the same config just rewrites the same value.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.galsalia.config.MonitorConfig

internal class ApplyChangeRateAction(val enabled: Boolean) : (MonitorConfig) -> Unit by ApplyChangeRateActionHandler(enabled)

private class ApplyChangeRateActionHandler(private val enabled: Boolean) : (MonitorConfig) -> Unit {
    override fun invoke(
        config: MonitorConfig,
    ) {
        config.changeRateInNotification = enabled
    }
}
