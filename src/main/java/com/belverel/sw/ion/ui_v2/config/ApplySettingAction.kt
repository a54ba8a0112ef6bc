/*
 * Stores a DeviceType, fixed at construction, as the hardwareType of any MonitorConfig it is
 * applied to, overwriting the config's previous hardwareType.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.galsalia.config.MonitorConfig
import device.type.DeviceType

internal class ApplySettingAction(val deviceType: DeviceType) : (MonitorConfig) -> Unit by ApplySettingActionHandler(deviceType)

private class ApplySettingActionHandler(private val deviceType: DeviceType) : (MonitorConfig) -> Unit {
    override fun invoke(config: MonitorConfig) {
        config.hardwareType = deviceType
    }
}
