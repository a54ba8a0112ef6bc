/*
 * Picks a status icon drawable for each device type, and a local type and its Remote variant share
 * one icon. The when has no else, so adding a DeviceType constant stops this from compiling until
 * the constant is mapped.
 */
package app.devices

import com.belverel.sw.ion.R
import device.DeviceType

object DeviceIconMapper {
    fun iconFor(deviceType: DeviceType): Int = when (deviceType) {
        DeviceType.Phone, DeviceType.RemotePhone -> R.drawable.ic_stat_phone
        DeviceType.Wearable, DeviceType.RemoteWearable -> R.drawable.ic_stat_wearable
        DeviceType.Tablet, DeviceType.RemoteTablet -> R.drawable.ic_stat_tablet
        DeviceType.Notebook, DeviceType.RemoteNotebook -> R.drawable.ic_stat_notebook
        DeviceType.Unknown, DeviceType.RemoteUnknown -> R.drawable.ic_stat_unknown
    }
}
