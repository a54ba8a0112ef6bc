/*
 * Builds the flat list of device rows from this phone's battery info, its paired watches and its
 * remote devices. The result has three sections in a fixed order: this phone, then paired watches
 * sorted by name, then remote devices. Each of the last two sections gets a title item only when
 * it has rows. The number of remote devices kept is capped by watchLimit. Remote wearables are
 * grouped by the beforeColon value of their id before DeviceListMerger combines them with the
 * other remote rows.
 */
package app.devices.sync

import android.content.Context
import app.battery5.DeviceNameRegistry
import app.billing.BillingService
import app.connection.DeviceListItem
import app.connection.DeviceListMerger
import cloud.syrovel.beforeColon
import com.belverel.sw.ion.R
import device.DeviceType
import devicestate.BatteryInfo
import devicestate.ConnectedDevice
import app.device.RemoteDevice

class DeviceListBuilder(
    private val context: Context,
    private val deviceNameRegistry: DeviceNameRegistry,
    private val billingRepository: BillingService
) : Function3<BatteryInfo, List<ConnectedDevice>, List<RemoteDevice>, List<DeviceListItem>> {
    private val watchLimit: Int
        get() = billingRepository.retryCount

    override fun invoke(
        thisDevice: BatteryInfo,
        pairedWatches: List<ConnectedDevice>,
        remoteDevices: List<RemoteDevice>
    ): List<DeviceListItem> {
        val thisPhoneSection = ArrayList<DeviceListItem>().apply {
            add(DeviceListItem.TitleItem(context.getString(R.string.device_list_this_device)))
            add(
                DeviceListItem.UnpairedDevice(thisDevice.id, deviceNameRegistry.getAlias(thisDevice.id), DeviceType.Phone)
            )
        }
        val thisWatchSection = ArrayList<DeviceListItem>().apply {
            addAll(pairedWatches.sortedBy { it.name }.map {
                DeviceListItem.UnpairedDevice(
                    it.id,
                    deviceNameRegistry.getAlias(it.id),
                    DeviceType.Wearable
                )
            })
            if (pairedWatches.isNotEmpty()) {
                add(0, DeviceListItem.TitleItem(context.getString(R.string.device_list_watches)))
            }
        }
        val remotePhones = ArrayList<DeviceListItem>()
        val remoteWatches = LinkedHashMap<String, MutableList<DeviceListItem>>()

        // Keeps at most watchLimit remote devices after an ascending sort by update time, so the
        // earliest-updated ones stay; for example, 5 devices with a limit of 3 keep the three
        // oldest timestamps. The survivors are then ordered by alias, although each row shows the
        // device's own name.
        remoteDevices.sortedBy { it.dateUpdated.time }
            .subList(0, minOf(remoteDevices.size, watchLimit))
            .sortedWith { a, b -> compareValues(deviceNameRegistry.getAlias(a.id), deviceNameRegistry.getAlias(b.id)) }
            .map {
                DeviceListItem.UnpairedDevice(
                    it.id,
                    it.name,
                    when (it.type) {
                        DeviceType.Phone -> DeviceType.RemotePhone
                        DeviceType.Tablet -> DeviceType.RemoteTablet
                        DeviceType.Wearable -> DeviceType.RemoteWearable
                        DeviceType.Notebook -> DeviceType.RemoteNotebook
                        else -> DeviceType.Unknown
                    },
                ) to it
            }
            .forEach { (item, source) ->
                when (source.type) {
                    // Remote wearables go into lists keyed by the beforeColon value of their id,
                    // and the LinkedHashMap keeps those keys in insertion order; every other type
                    // is listed as a remote phone row.
                    DeviceType.Wearable -> {
                        remoteWatches.getOrPut(source.id.beforeColon()) { ArrayList() }.add(item)
                    }
                    DeviceType.Tablet,
                    DeviceType.Notebook,
                    DeviceType.Phone,
                    DeviceType.Unknown -> remotePhones.add(item)
                    else -> remotePhones.add(item)
                }
            }

        val remoteSection = DeviceListMerger.mergeModels(remotePhones, remoteWatches, emptySet()).toMutableList()
            .apply {
                if (isNotEmpty()) add(0, DeviceListItem.TitleItem(context.getString(R.string.feature_remote_monitoring)))
            }

        return ArrayList<DeviceListItem>().apply {
            addAll(thisPhoneSection)
            addAll(thisWatchSection)
            addAll(remoteSection)
        }
    }
}
