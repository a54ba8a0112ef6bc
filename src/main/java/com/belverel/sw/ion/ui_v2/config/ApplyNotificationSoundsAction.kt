/*
 * Applies a fixed on/off choice for notification sounds to a MonitorConfig; the public class
 * forwards invoke to a private handler that holds the same Boolean.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.galsalia.config.MonitorConfig

internal class ApplyNotificationSoundsAction(val enabled: Boolean) : (MonitorConfig) -> Unit by ApplyNotificationSoundsActionHandler(enabled)

private class ApplyNotificationSoundsActionHandler(private val enabled: Boolean) : (MonitorConfig) -> Unit {
    override fun invoke(
        config: MonitorConfig,
    ) {
        config.notificationSounds = enabled
    }
}
