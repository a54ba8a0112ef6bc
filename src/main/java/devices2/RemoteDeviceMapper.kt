/*
 * Turns fetched remote devices plus the hidden-id set into list items. Devices are sorted by
 * registry alias, given list device types and hidden flags; wearables are then grouped and merged
 * with the other devices.
 */
package devices2

import android.content.Context
import app.connection.DeviceListItem
import app.connection.DeviceListMerger
import app.device.RemoteDevice
import device.DeviceType as RemoteDeviceType
import mapping.ListProvider
import cloud.syrovel.beforeColon
import device.DeviceType
import app.battery5.DeviceNameRegistry

class RemoteDeviceMapper(
    private val context: Context,
    private val deviceNameRegistry: DeviceNameRegistry
) : ListProvider<List<RemoteDevice>, Set<String>, List<DeviceListItem>> {
    override fun apply(
        remoteDevices: List<RemoteDevice>,
        hiddenDeviceIds: Set<String>
    ): List<DeviceListItem> {
        val otherDevices = mutableListOf<DeviceListItem>()
        val wearables = mutableMapOf<String, MutableList<DeviceListItem>>()

        // Sorting is by alias, not device name; compareValues puts a null alias before any other.
        val remoteDevicesSorted = remoteDevices.sortedWith { a, b ->
            compareValues(deviceNameRegistry.getAlias(a.id), deviceNameRegistry.getAlias(b.id))
        }

        for (dev in remoteDevicesSorted) {
            val id = dev.id
            val name = dev.name

            // Types outside the four listed become Unknown but still yield items.
            val deviceType = when (dev.type) {
                RemoteDeviceType.Wearable -> DeviceType.RemoteWearable
                RemoteDeviceType.Tablet -> DeviceType.RemoteTablet
                RemoteDeviceType.Phone -> DeviceType.RemotePhone
                RemoteDeviceType.Notebook -> DeviceType.RemoteNotebook
                else -> DeviceType.Unknown
            }

            val itemBlockedAccess = hiddenDeviceIds.contains(id)
            val paired = DeviceListItem.PairedDevice(id, name, deviceType, itemBlockedAccess)

            when (dev.type) {
                RemoteDeviceType.Wearable -> {
                    // Wearables with the same beforeColon key share one list, kept in alias order.
                    val mainDeviceId = id.beforeColon()
                    wearables.getOrPut(mainDeviceId) { mutableListOf() }.add(paired)
                }
                else -> otherDevices.add(paired)
            }
        }

        // The merger gets an empty set as its third argument.
        return DeviceListMerger.mergeModels(otherDevices, wearables, setOf()).toMutableList()
    }
}
