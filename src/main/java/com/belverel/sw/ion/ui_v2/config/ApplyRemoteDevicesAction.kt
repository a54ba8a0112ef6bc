/*
 * Sets notifyOnRemoteDevices on a MonitorConfig to the Boolean given at construction, changing
 * that config in place and leaving its other settings alone.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.galsalia.config.MonitorConfig

internal class ApplyRemoteDevicesAction(val enabled: Boolean) : (MonitorConfig) -> Unit by ApplyRemoteDevicesActionHandler(enabled)

private class ApplyRemoteDevicesActionHandler(private val enabled: Boolean) : (MonitorConfig) -> Unit {
    override fun invoke(
        config: MonitorConfig,
    ) {
        config.notifyOnRemoteDevices = enabled
    }
}
