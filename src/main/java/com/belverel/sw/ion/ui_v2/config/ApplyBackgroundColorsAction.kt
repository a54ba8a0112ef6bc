/*
 * Sets the ongoing-notification background-colors flag on a MonitorConfig to a Boolean fixed at
 * construction, changing that config in place; the public class forwards invoke to the private
 * handler.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.galsalia.config.MonitorConfig

internal class ApplyBackgroundColorsAction(val enabled: Boolean) : (MonitorConfig) -> Unit by ApplyBackgroundColorsActionHandler(enabled)

private class ApplyBackgroundColorsActionHandler(private val enabled: Boolean) : (MonitorConfig) -> Unit {
    override fun invoke(
        config: MonitorConfig,
    ) {
        config.ongoingNotificationBackgroundColors = enabled
    }
}
