/*
 * Builds one flat list for the device list screen from the local device, paired watches and
 * cloud-reported devices. The list holds a title and an entry for this phone, then a titled watch
 * section, then a titled cloud section; each section header appears only when that section has
 * entries. Each entry's isEnabled is true exactly when its id is in the given hidden-id set. Cloud
 * wearables are grouped by an id key, and DeviceListMerger.mergeModels combines them with the
 * other cloud entries.
 */
package app.devices.list2

import com.belverel.sw.ion.R

import devicestate.BatteryInfo
import devicestate.ConnectedDevice
import app.device.RemoteDevice
import app.connection.DeviceListItem
import app.connection.DeviceListMerger
import cloud.syrovel.beforeColon
import device.DeviceType
import app.battery5.DeviceNameRegistry
import android.content.Context

/**
 * Implementing the four-argument function type lets an instance be passed anywhere such a
 * combining function is expected.
 */
class DeviceListBuilder(
    private val context: Context,
    private val deviceNameRegistry: DeviceNameRegistry
) : (BatteryInfo, List<ConnectedDevice>, List<RemoteDevice>, Set<String>) -> List<DeviceListItem> {

    override fun invoke(
        thisDevice: BatteryInfo,
        pairedWatches: List<ConnectedDevice>,
        remoteDevices: List<RemoteDevice>,
        hiddenDeviceIds: Set<String>
    ): List<DeviceListItem> {
        val items = ArrayList<DeviceListItem>()

        val localTitle = context.getString(R.string.this_device)
        items += DeviceListItem.TitleItem(localTitle)
        // The local entry is always emitted, even when the other inputs are empty. It is labelled
        // with its registry alias and is always typed Phone.
        items += DeviceListItem.SharedDevice(
            id = thisDevice.id,
            name = deviceNameRegistry.getAlias(thisDevice.id),
            deviceType = DeviceType.Phone,
            isEnabled = hiddenDeviceIds.contains(thisDevice.id)
        )

        // Watches are ordered by their ConnectedDevice name, while each entry is labelled with the
        // registry alias.
        val wearSection = pairedWatches
            .sortedWith(WatchNameComparator())
            .mapIndexed { idx, device ->
                DeviceListItem.SharedDevice(
                    id = device.id,
                    name = deviceNameRegistry.getAlias(device.id),
                    deviceType = DeviceType.Wearable,
                    isEnabled = hiddenDeviceIds.contains(device.id)
                )
            }
            .toMutableList<DeviceListItem>()

        // The header goes in at index 0 only when there is at least one watch, so an empty watch
        // list adds nothing.
        if (pairedWatches.isNotEmpty()) {
            wearSection.add(0, DeviceListItem.TitleItem(context.getString(R.string.connected_watches)))
        }

        val cloudItems = mutableListOf<DeviceListItem>()
        val partialEntries = mutableMapOf<String, MutableList<DeviceListItem>>()
        // Cloud devices are ordered by registry alias but labelled with the name they report.
        remoteDevices
            .sortedWith { left, right ->
                compareValues(
                    deviceNameRegistry.getAlias(left.id),
                    deviceNameRegistry.getAlias(right.id)
                )
            }
            .forEachIndexed { _, device ->
                val remoteName = device.name
                // Each known type maps to its remote counterpart; for example, a Tablet becomes
                // RemoteTablet. Any other type becomes Unknown.
                val entry = DeviceListItem.SharedDevice(
                    id = device.id,
                    name = remoteName,
                    deviceType = when (device.type) {
                        DeviceType.Wearable -> DeviceType.RemoteWearable
                        DeviceType.Tablet -> DeviceType.RemoteTablet
                        DeviceType.Phone -> DeviceType.RemotePhone
                        DeviceType.Notebook -> DeviceType.RemoteNotebook
                        else -> DeviceType.Unknown
                    },
                    isEnabled = hiddenDeviceIds.contains(device.id)
                )

                // Wearables skip cloudItems and are grouped in partialEntries under the key
                // returned by beforeColon(). When that returns null, the wearable is left out of
                // the list entirely. All other types go straight to cloudItems.
                when (device.type) {
                    DeviceType.Wearable -> {
                        device.id.beforeColon()?.let { baseId ->
                            partialEntries.getOrPut(baseId) { ArrayList() }.add(entry)
                        }
                    }
                    DeviceType.Tablet,
                    DeviceType.Phone,
                    DeviceType.Notebook,
                    DeviceType.Unknown -> cloudItems += entry
                    else -> cloudItems += entry
                }
            }

        // The flat entries and the grouped wearables are passed to mergeModels with an empty set
        // as the third argument. The result is copied into a mutable list so that a header can be
        // prepended.
        val mergedCloud = DeviceListMerger
            .mergeModels(cloudItems, partialEntries, emptySet())
            .toMutableList()

        // The cloud header is added only if the merge produced at least one item.
        if (mergedCloud.isNotEmpty()) {
            mergedCloud.add(0, DeviceListItem.TitleItem(context.getString(R.string.identifier_codes)))
        }

        // Sections are joined in a fixed order: local, then watches, then cloud.
        val combined = mutableListOf<DeviceListItem>()
        combined += items
        combined += wearSection
        combined += mergedCloud
        return combined
    }

    /**
     * compareValues places a null name before any non-null name.
     */
    private class WatchNameComparator : Comparator<ConnectedDevice> {
        override fun compare(p1: ConnectedDevice, p2: ConnectedDevice): Int {
            return compareValues(
                p1.name,
                p2.name
            )
        }
    }
}
