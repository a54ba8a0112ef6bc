/*
 * Builds the flat item list for the device screen from local battery info, connected devices and
 * an id set. The presenter passes an instance as its combineLatest combiner, so it runs again on
 * every combined emission.
 */
package app.devices.list

import android.content.Context
import devicestate.BatteryInfo
import devicestate.ConnectedDevice
import app.battery5.DeviceNameRegistry
import app.connection.DeviceListItem
import com.belverel.sw.ion.R
import device.DeviceType

class DeviceListProvider(
        private val context: Context,
        private val deviceNameRegistry: DeviceNameRegistry
) : (BatteryInfo, List<ConnectedDevice>, Set<String>) -> List<DeviceListItem> {

    override fun invoke(
            thisDevice: BatteryInfo,
            pairedWatches: List<ConnectedDevice>,
            hiddenDeviceIds: Set<String>
    ): List<DeviceListItem> {
        val allItems = mutableListOf<DeviceListItem>()

        val thisDeviceName = context.getString(R.string.this_device)
        allItems += DeviceListItem.TitleItem(title = thisDeviceName)
        // The local device is always typed Phone and enabled, and isVisible is true only when its
        // id is in hiddenDeviceIds.
        allItems += DeviceListItem.RemoteDevice(
                id = thisDevice.id,
                name = deviceNameRegistry.getAlias(thisDevice.id),
                deviceType = DeviceType.Phone,
                isEnabled = true,
                isVisible = hiddenDeviceIds.contains(thisDevice.id))

        val pairedWearablesItems = mutableListOf<DeviceListItem>()
        // Devices are sorted by name first, and each becomes a disabled Wearable entry.
        pairedWearablesItems += pairedWatches
                .sortedWith(DeviceListProvider.NameComparator())
                .mapIndexed { _, device ->
                    DeviceListItem.RemoteDevice(
                            id = device.id,
                            name = deviceNameRegistry.getAlias(device.id),
                            deviceType = DeviceType.Wearable,
                            isEnabled = false,
                            isVisible = hiddenDeviceIds.contains(device.id))
                }
        // The header is inserted at index 0 only when devices exist. For devices named B and A,
        // this gives [title, phone, header, A, B].
        if (pairedWatches.isNotEmpty()) {
            val pairedWearablesTitle = context.getString(R.string.paired_wearables)
            pairedWearablesItems.add(0, DeviceListItem.TitleItem(pairedWearablesTitle))
        }

        val result = mutableListOf<DeviceListItem>()
        result.addAll(allItems)
        result.addAll(pairedWearablesItems)

        return result
    }

    internal class NameComparator : Comparator<ConnectedDevice> {
        override fun compare(device1: ConnectedDevice, device2: ConnectedDevice): Int {
            return compareValues(device1.name, device2.name)
        }
    }

}
