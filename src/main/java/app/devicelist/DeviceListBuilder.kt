/*
 * Turns one snapshot into the flat list of section headers, device rows and spacers that the
 * device list shows. The snapshot is this device's battery info, the paired watches, the cloud
 * devices, the ids of watches that are online, and the battery states keyed by device id. The
 * class is itself a five-argument function, so invoke only forwards to buildDeviceList. The only
 * state kept between calls is lastUpdateTime, set through setLastUpdateTime. Every limit,
 * threshold and hidden-id set is a getter that calls the config, billing or remote config services
 * on each access. Hidden rows are stripped at the end, and cloud rows are appended last through
 * DeviceListMerger.
 */
package app.devicelist

import com.belverel.sw.ion.R

import android.content.Context
import auth2.GoogleSignInService
import app.battery3.BatteryState as BatteryStatus
import app.billing.BillingService
import app.device.RemoteDevice
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.callbacks.BatteryMonitor
import cloud.syrovel.beforeColon
import app.connection.ConnectionState
import app.connection.DeviceListItem
import app.connection.DeviceListMerger
import app.battery5.DeviceNameRegistry
import devicestate.BatteryInfo
import battery.BatteryState
import devicestate.ConnectedDevice
import device.DeviceType
import app.extensions.toDisplayType
import app.extensions.toRemoteType
import app.billing3.Feature
import app.core.AppLog
import app.monitor3.MonitorConfigStore
import app.remoteconfig.RemoteConfigManager
import app.util.TimeUtils
import app.time.TimeFormatter
import units.TemperatureUnit
import java.util.concurrent.TimeUnit

/**
 * Builder class to construct device list for UI display.
 * Organized into logical sections: This Device, Paired Watches, Cloud Devices.
 */
class DeviceListBuilder(
    private val context: Context,
    private val generalConfigRepository: GeneralConfigRepository,
    private val monitorConfigRepository: MonitorConfigStore,
    private val billingRepository: BillingService,
    private val remoteConfig: RemoteConfigManager,
    private val deviceNameRegistry: DeviceNameRegistry,
    private val cloudAuthRepository: GoogleSignInService,
    private val connectionUtility: BatteryMonitor,

    ) : (BatteryInfo, List<ConnectedDevice>, List<RemoteDevice>, List<String>, Map<String, BatteryState>) -> List<DeviceListItem> {

    /**
     * The stored value only feeds the cloud header's isDismissible flag. That flag is true while
     * the value is later than the current time, so a time in the past leaves it false.
     */
    fun setLastUpdateTime(lastUpdateTime: Long) {
        this.lastUpdateTime = lastUpdateTime
    }

    /**
     * Starts at -1, so until setLastUpdateTime is called the comparison with the current time is
     * false and the cloud header is not dismissible.
     */
    private var lastUpdateTime: Long = -1


    /**
     * Implements the function type declared on the class, so the builder can be passed wherever a
     * combining function of these five inputs is expected.
     */
    override fun invoke(
        thisDevice: BatteryInfo,
        pairedWatches: List<ConnectedDevice>,
        cloudDevices: List<RemoteDevice>,
        watchesOnline: List<String>,
        batteryStates: Map<String, BatteryState>
    ): List<DeviceListItem> {
        return buildDeviceList(thisDevice, pairedWatches, cloudDevices,  watchesOnline,batteryStates)
    }


    /**
     * Caps how many cloud devices are allowed, taken earliest dateUpdated first. Cloud devices
     * beyond the cap still get rows, marked Locked.
     */
    private val watchLimit: Int
        get() = billingRepository.retryCount

    /**
     * Converts the remote config interval to milliseconds; for example, 300 seconds becomes
     * 300000. The result is passed as the cloud header's timestamp.
     */
    private val timeoutMillis: Long
        get() = TimeUnit.SECONDS.toMillis(remoteConfig.remoteDeviceListMinimumRefreshIntervalSeconds)

    /**
     * Ids in this set get isCloudDisabled on their rows in every section.
     */
    private val connectedDeviceIds: Set<String>
        get() = monitorSettings.disabledCloudDeviceIds

    /**
     * Each access reads generalConfigRepository.current again, so every property built on it
     * reflects the settings at the moment of that read.
     */
    private val monitorSettings: GeneralConfig
        get() = generalConfigRepository.current

    /**
     * Hidden ids skip this device's section and feed the header counts. Their rows are removed at
     * the end.
     */
    private val excludedDeviceIds: Set<String>
        get() = monitorSettings.hiddenDeviceIds

    /**
     * Passed as lowBatteryLevel to the rows of all three sections. maxRemoteDevices below likewise
     * supplies veryLowBatteryLevel.
     */
    private val maxPairedWatches: Int
        get() = remoteConfig.batteryLevelLow

    private val maxRemoteDevices: Int
        get() = remoteConfig.batteryLevelVeryLow

    /**
     * When the unlimited watches feature is not purchased, only paired watches whose index in the
     * input list is below this value stay usable.
     */
    private val deviceLimit: Int
        get() = remoteConfig.nonsubscriberConnectedWearableLimit

    /**
     * The age, in seconds, up to which a cloud device's last battery state still counts as
     * Connected.
     */
    private val deviceOfflineThresholdSeconds: Long
        get() = remoteConfig.handheldDeviceListRemoteStateExpirySeconds

    /**
     * Decides whether the watch and cloud headers are collapsible.
     */
    private val isDeviceSyncEnabled: Boolean
        get() {
            return monitorSettings.showHiddenDeviceCounts
        }
    private val batteryTextFormatter: TemperatureUnit
        get() = monitorSettings.temperatureUnit

    /**
     * When true, the deviceLimit cap on paired watches is lifted.
     */
    private val hasUnlimitedWatches: Boolean
        get() = billingRepository.isPurchased(Feature.UnlimitedWatches)


    /**
     * Builds the final list of device items for UI display.
     */
    private fun buildDeviceList(
        thisDevice: BatteryInfo,
        pairedWatches: List<ConnectedDevice>,
        cloudDevices: List<RemoteDevice>,
        watchesOnline: List<String>,
        batteryStates: Map<String, BatteryState>
    ): List<DeviceListItem> {

        val deviceViews = mutableListOf<DeviceListItem>()
        // Holds non-wearable cloud rows, kept apart from deviceViews until the merge at the end.
        val cloudItems = mutableListOf<DeviceListItem>()
        // Holds wearable cloud rows, grouped by the key that beforeColon returns for each id, so
        // ids sharing that key form one group for the merger.
        val watchItems= mutableMapOf<String, MutableList<DeviceListItem>>()
        val loadedWatchDevices = mutableListOf<DeviceListItem>()
        
        // === THIS DEVICE SECTION ===
        if (thisDevice.id !in excludedDeviceIds) {
            // The whole section, header included, is skipped when this device's id is hidden.
            deviceViews.add(
                DeviceListItem.SectionHeader(context.getString(R.string.this_device_title), DeviceType.Phone, emptyStateText = "")
            )
            // This device is always Connected and ignores battery time. Without a battery state
            // for its id, level, temperature and profile stay null, the time is 0 and charging is
            // false.
            deviceViews.add(
                DeviceListItem.DeviceModel(
                    id = thisDevice.id,
                    ignoreBatteryTime = true,
                    name = deviceNameRegistry.getAlias(thisDevice.id),
                    connectivityState = ConnectionState.Connected,
                    stateProfile = batteryStates[thisDevice.id]?.let { BatteryStatus.from(it) },
                    batteryStateTime = batteryStates.get(thisDevice.id)?.timestamp?:0L,
                    batteryLevel = batteryStates.get(thisDevice.id)?.let { "${it.level}%" },
                    batteryLevelInt = batteryStates.get(thisDevice.id)?.level,
                    temperature = (batteryStates.get(thisDevice.id)?.let {
                        // The raw temperature is converted into the configured unit before it is
                        // formatted.
                        var lastSeenT = batteryTextFormatter.convert(it.temperature)
                        batteryTextFormatter.format(
                            context, lastSeenT
                        )
                    }),
                    isCharging = batteryStates.get(thisDevice.id)?.isCharging?:false,
                    deviceType = monitorConfigRepository.getConfig(thisDevice.id).hardwareType.toDisplayType(),
                    lowBatteryLevel = maxPairedWatches,
                    veryLowBatteryLevel = maxRemoteDevices,
                    isCloudDisabled = thisDevice.id in connectedDeviceIds
                )
            )
        }
        
        // === CONNECTED WEARABLE DEVICES SECTION ===
        if (generalConfigRepository.current.showConnectedWatchSection) {
            val allWatchAddresses = pairedWatches.map { it.id }
            // Keeps the paired watches whose id is not hidden. Its size becomes the header's
            // primaryValue.
            val excludedWatchItems = pairedWatches.filter { it.id !in excludedDeviceIds }
            val excludedWatchCount = excludedWatchItems.size
            
            // Count visible watches that are currently loaded (active in battery states)
            val visibleWearableStates = batteryStates.filter { (key, state) ->
                state.deviceId in allWatchAddresses && key !in excludedDeviceIds && key != thisDevice.id
            }
            // Counts battery-state entries whose deviceId is a paired watch and whose key is
            // neither hidden nor this device. For example, three watches, two with states, one of
            // them hidden, gives 1.
            val visibleWatchesCount = visibleWearableStates.size
            val hiddenMonitoredWatches = pairedWatches.filter { 
                it.id in allWatchAddresses && it.id in excludedDeviceIds 
            }
            // The number of paired watches whose id is hidden; it becomes the header's
            // tertiaryValue.
            val hiddenWatchesCount = hiddenMonitoredWatches.size
            
            // The header is expanded only when at least one watch is paired.
            deviceViews.add(
                DeviceListItem.SectionHeader(
                    title = context.getString(R.string.device_type_wearable),
                    deviceType = DeviceType.Wearable,
                    primaryValue = excludedWatchCount,
                    secondaryValue = visibleWatchesCount,
                    tertiaryValue = hiddenWatchesCount,
                    isExpanded = pairedWatches.isNotEmpty(),
                    isCollapsible = isDeviceSyncEnabled,
                    emptyStateText = context.getString(R.string.pairing_screen_show_connected_wearables_description_status)
                )
            )
            
            // Sort and add watch models
            loadedWatchDevices.addAll(pairedWatches.mapIndexed { index, watch ->
                val allowed = hasUnlimitedWatches || index < deviceLimit
                // The index is the position in pairedWatches before sorting. With deviceLimit 2
                // and no purchase, the first two input watches are allowed and the third becomes
                // Locked, wherever sorting later places it.
                AppLog.debug("I4-DAMM: Wearable device $index allowed= $allowed")

                DeviceListItem.DeviceModel(
                    id = watch.id,
                    ignoreBatteryTime = false,
                    name = deviceNameRegistry.getAlias(watch.id),
                    connectivityState = if (!allowed) ConnectionState.Locked else
                        when {
                             // A battery state for the watch means Connected; otherwise, presence
                             // in watchesOnline means Connecting, and anything else is Offline.
                             batteryStates.containsKey(watch.id) -> ConnectionState.Connected
                             watchesOnline.contains(watch.id) -> ConnectionState.Connecting
                            else -> ConnectionState.Offline
                        },
                    stateProfile = batteryStates[watch.id]?.let { BatteryStatus.from(it) },
                    batteryStateTime = batteryStates[watch.id]?.timestamp?: 0,
                    batteryLevel = batteryStates[watch.id]?.let { "${it.level}%" },
                    batteryLevelInt = batteryStates [watch.id]?.level,
                    temperature = (batteryStates[watch.id]?.let {
                        var lastSeenT = batteryTextFormatter.convert(it.temperature)
                        batteryTextFormatter.format(
                            context, lastSeenT
                        )
                    }
                    ),
                    isCharging = batteryStates[watch.id]?.isCharging?:false,
                    deviceType = DeviceType.Wearable,
                    lowBatteryLevel = maxPairedWatches,
                    veryLowBatteryLevel = maxRemoteDevices,
                    isCloudDisabled = watch.id in connectedDeviceIds
                )
            }.sortedWith { a, b -> compareValues(deviceNameRegistry.getAlias(a.id), deviceNameRegistry.getAlias(b.id)) })
            // Rows are sorted by alias before being appended after the watch header.
            deviceViews.addAll(loadedWatchDevices)
        }
       
        // === CLOUD DEVICES SECTION ===

        if (generalConfigRepository.current.showRemoteDevicesSection) {
            // When the user is signed out, only a remote header and a spacer are added, and no
            // cloud rows are produced.
            if (cloudAuthRepository.isSignedIn()) {
                // Sorts ascending by dateUpdated and keeps at most watchLimit devices. With five
                // devices and a limit of three, the three with the earliest dateUpdated are
                // allowed.
                val cloudDevicesLimited = cloudDevices.sortedWith { h1: RemoteDevice, h2: RemoteDevice ->
                    compareValues(
                        h1.dateUpdated.time,
                        h2.dateUpdated.time
                    )
                }
                    .subList(0, cloudDevices.size.coerceAtMost(watchLimit))
                val allCloudIds: List<String> = cloudDevicesLimited.map { it.id }

                val excludedCloudItems = cloudDevicesLimited.filter { it.id !in excludedDeviceIds }
                // Counts allowed cloud devices whose id is not hidden; this becomes the header's
                // primaryValue.
                val excludedCloudCount = excludedCloudItems.size

                // Count visible cloud devices that are currently loaded (active in battery states)
                val visibleCloudStates = batteryStates.filterKeys { 
                    it in allCloudIds && it !in excludedDeviceIds && it != thisDevice.id 
                }
                // Counts battery-state keys that are allowed cloud ids and are neither hidden nor
                // this device's id.
                val visibleCloudCount = visibleCloudStates.size
                val hiddenMonitoredCloudDevices = cloudDevices.filter { 
                    it.id in excludedDeviceIds 
                }
                // Unlike the counts above, hidden cloud devices are counted over the full list,
                // including devices beyond the limit.
                val hiddenCloudCount = hiddenMonitoredCloudDevices.size

                val cloudStates = batteryStates.filterKeys { id ->
                    id in allCloudIds
                }
                // The header expands only when some allowed cloud device has a battery state. It
                // is hidden when the connection monitor reports no connection.
                deviceViews.add(
                    DeviceListItem.SectionHeader(
                        title = context.getString(R.string.device_type_remote),
                        deviceType = DeviceType.RemoteUnknown,
                        primaryValue = excludedCloudCount,
                        secondaryValue = visibleCloudCount,
                        tertiaryValue = hiddenCloudCount,
                        isExpanded = cloudStates.isNotEmpty(),
                        isCollapsible = isDeviceSyncEnabled,
                        emptyStateText = context.getString(R.string.pairing_screen_show_remote_devices_description_status),
                        isDismissible = lastUpdateTime > TimeUtils.nowMillis(),
                        timestamp = timeoutMillis,

                    isHidden = !connectionUtility.isConnected()
                    )
                )
                val allAllowedIds = cloudDevicesLimited.map { it.id }



                // Iterates every cloud device, not only the limited ones, so devices past the
                // limit still get rows, shown as Locked.
                cloudDevices.forEachIndexed { index, it ->
                    val allowed = allAllowedIds.contains(it.id)
                    AppLog.debug("I4-DAMM: Remote device ${it.name} $index allowed= $allowed")


                fun getCurrentTimeMillis(): Long {
                    return TimeUtils.nowMillis()
                }
                // The current time is read once per device and shared by the one-day check and the
                // offline threshold.
                val nowMillis = getCurrentTimeMillis()

                // A status update younger than a day counts as today's
                val lastState = batteryStates[it.id]
                // Here "today" means within the last 24 hours, not the calendar day: a state 23
                // hours old counts, one 25 hours old does not.
                val isStateToday = lastState != null && (nowMillis - lastState.timestamp) < TimeUnit.DAYS.toMillis(1)

                DeviceListItem.DeviceModel(
                    id = it.id,
                    ignoreBatteryTime = false,
                    name = deviceNameRegistry.getAlias(it.id),
                    connectivityState = if (!allowed) {
                        ConnectionState.Locked
                    } else {
                        when {
                            // With a 600-second threshold, a state 300000 ms old is Connected and
                            // one 700000 ms old is Offline.
                            batteryStates.containsKey(it.id) -> {
                                val state = batteryStates[it.id]!!
                                val lastUpdate = state.timestamp
                                val timeSinceUpdate = nowMillis - lastUpdate
                                val offlineThresholdMs = TimeUnit.SECONDS.toMillis(deviceOfflineThresholdSeconds)
                                if (timeSinceUpdate < offlineThresholdMs) ConnectionState.Connected else ConnectionState.Offline
                            }

                            // An allowed device with no battery state yet is shown as
                            // AwaitingUpdate.
                            !batteryStates.containsKey(it.id) -> ConnectionState.AwaitingUpdate
                            else -> ConnectionState.Offline
                        }
                    },
                    stateProfile = batteryStates[it.id]?.let { state -> BatteryStatus.from(state) },
                    batteryStateTime = batteryStates[it.id]?.timestamp ?: -1,
                    batteryLevel = batteryStates[it.id]?.let { state -> "${state.level}%" },
                    batteryLevelInt = batteryStates[it.id]?.level,
                    temperature = (batteryStates[it.id]?.let { battery ->
                        batteryTextFormatter.format(
                            context, batteryTextFormatter.convert(battery.temperature)
                        )
                    }),
                    isCharging = batteryStates[it.id]?.isCharging ?: false,
                    deviceType = it.type.toRemoteType(),
                    timeLastSeen = (batteryStates[it.id]?.let { battery ->
                        // If the last status update is less than a day old, only show time. Otherwise, show date and time
                        val lastSeenText = when {
                            // A state under a day old shows only its time and an older one shows
                            // date and time, both through the same string. With no state, the text
                            // stays null.
                            isStateToday -> context.getString(
                                R.string.device_last_seen_time,
                                TimeFormatter.formatTime(battery.timestamp)
                            )

                            else -> context.getString(
                                R.string.device_last_seen_time,
                                TimeFormatter.formatDateTime(battery.timestamp)
                            )
                        }
                        lastSeenText
                    }),
                    isLastSeenRecent = !isStateToday,
                    lowBatteryLevel = maxPairedWatches,
                    veryLowBatteryLevel = maxRemoteDevices,
                    isCloudDisabled = it.id in connectedDeviceIds
                ).also { deviceItem ->
                    when (it.type) {
                        // Wearable-type cloud rows go into watchItems under their beforeColon key,
                        // and the list is created on first use. Every other type goes into
                        // cloudItems.
                        DeviceType.Wearable -> {

                            val key = it.id.beforeColon()
                            if (watchItems.get(key) == null) {
                                watchItems.put(key, mutableListOf<DeviceListItem>())
                            }
                            watchItems.get(key)?.add(deviceItem)
                        }

                        else ->  cloudItems.add(deviceItem)
                    }

                }


            }
        }else {
        // Show sign-in prompt when not signed in
        deviceViews.add(
            DeviceListItem.SectionHeader(
                context.getString(R.string.device_type_remote),
                DeviceType.RemoteUnknown,
                emptyStateText = "",
                isHidden = false
            )
        )
        // The spacer follows the signed-out remote header.
        deviceViews.add(DeviceListItem.SpacerItem)
    }
}

// === EXCLUDED DEVICES SECTION ===
// Drop hidden devices, then merge the remaining cloud devices with the grouped wearables
deviceViews.removeIf { it is DeviceListItem.DeviceModel && it.id in excludedDeviceIds}
// Rows of hidden ids are dropped from the section list, the cloud rows and every wearable group.
// Section headers stay, and their counts were taken before this removal.
cloudItems.removeIf { it is DeviceListItem.DeviceModel && it.id in excludedDeviceIds}
watchItems.forEach { (key,value) ->
    value.removeIf { it is DeviceListItem.DeviceModel && it.id in excludedDeviceIds}
}

// Merged cloud and wearable rows come after all sections. When the cloud section was not built,
// both collections are empty.
val merged = DeviceListMerger.mergeModels(cloudItems,watchItems, excludedDeviceIds)
deviceViews.addAll(merged)

        // Returns a read-only copy, so later changes to the working list do not reach the caller.
        return deviceViews.toList()
    }


}
