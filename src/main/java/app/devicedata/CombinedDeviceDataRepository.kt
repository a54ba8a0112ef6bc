/*
 * Tracks battery readings and battery-log readiness for the host, wearable and cloud devices, and
 * publishes each as a StateFlow map keyed by device id. A caller starts with
 * requestDeviceBatteryState or requestDeviceBatteryLog. These mark the device Awaiting, then
 * branch on the device's source: they read the host battery, ask the wearable, or send a cloud
 * request. Results come back as broadcasts to one shared receiver, which writes Data, Ready or
 * Error into the maps. Cloud request ids are remembered so that only cloud broadcasts matching
 * those requests are acted on. release unregisters the receiver and clears the cloud caches.
 */
package app.devicedata

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import analytics.AnalyticsTracker
import battery.BatteryState as BatteryStateReading
import request.LogRequest
import app.battery.repository.SuspendBatteryStateRepository
import app.battery3.BatteryStateReader
import app.battery5.DeviceConnectionRegistry
import app.broadcast.BroadcastRegistrar
import app.cloudsync.CloudSyncManager
import app.config.AppPreferences
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.core.AppLog
import app.ext.ifBothNotNull
import app.extensions.toJsonString
import app.time.Clock
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * A facade around app components for requesting battery state / log of the app host device, 
 * wearable device and cloud device.
 */
class CombinedDeviceDataRepository(
    private val analytics: AnalyticsTracker,
    private val broadcasts: IonBroadcastMap,
    private val broadcastRegistry: BroadcastRegistrar,
    private val wearableInteractor: WearSyncManager,
    private val appConfig: AppPreferences,
    private val batteryLogRepository: SuspendBatteryStateRepository,
    private val batteryStateRepository: BatteryStateReader,
    private val deviceConnectionRegistry: DeviceConnectionRegistry,
    private val generalConfigRepository: GeneralConfigRepository,
    private val cloud: CloudSyncManager
) {

    /**
     * A per-device battery entry is Awaiting from the moment a state is requested until a reading
     * arrives and replaces it with Data.
     */
    sealed interface BatteryState {
        data object Awaiting: BatteryState
        data class Data(val state: BatteryStateReading): BatteryState
    }

    /**
     * A per-device log entry is Awaiting while a wearable or cloud request is outstanding. It
     * becomes Ready when the log is current or the request completes, and Error on a failure
     * broadcast or a failed cloud download.
     */
    sealed interface LogState {
        data object Ready: LogState
        data object Awaiting: LogState
        data object Error: LogState
    }

    /**
     * Log requests and cloud downloads run here on the Default dispatcher, so log-state changes
     * can arrive off the caller's thread.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Read anew on each access, so the retention window uses whatever config is current when a
     * cloud log request is built.
     */
    private val generalConfig: GeneralConfig
        get() = generalConfigRepository.current

    /**
     * Host-battery broadcasts are stored under this id, whatever id the caller passed when
     * requesting the host state.
     */
    private val appConfigDeviceId: String
        get() = appConfig.localNodeId

    /**
     * Each update copies the map and replaces it whole, so collectors get a new map value for
     * every change; a device has no key until it is first requested or reported.
     */
    private val batteryStates = MutableStateFlow(mapOf<DeviceId,BatteryState>())
    val batteryStatesFlow = batteryStates.asStateFlow()

    private val logStates = MutableStateFlow(mapOf<DeviceId,LogState>())
    val logStatesFlow = logStates.asStateFlow()

    /**
     * These map outstanding cloud request ids to their target device; the receiver consults them
     * to skip cloud broadcasts that no request here asked for.
     */
    private val cloudStateRequests = mutableMapOf<RequestId,DeviceId>()
    private val cloudLogRequests = mutableMapOf<RequestId,DeviceId>()

    /**
     * Clears the cloud client's cached logs and states and unregisters the shared receiver, which
     * any of the request paths may have registered.
     */
    fun release() {
        cloud.clearBatteryLogs()
        cloud.clearLocalStates()
        broadcastRegistry.unregisterReceiver(broadcastReceiver)
    }

    private fun markLogRequested(deviceId: DeviceId) {
        AppLog.logCddr("EM4-CDDR: onLogRequested(${deviceId})")
        logStates.update { states ->
            states.toMutableMap().apply {
                put(deviceId, LogState.Awaiting)
            }
        }
    }

    private fun markLogUpdateFailed(deviceId: DeviceId) {
        AppLog.logCddr("EM4-CDDR: onLogUpdateFailed(${deviceId})")
        logStates.update { states ->
            states.toMutableMap().apply {
                put(deviceId, LogState.Error)
            }
        }
    }

    /**
     * No fetch happens here; the device's log entry is only set to Ready.
     */
    private suspend fun fetchLogAndUpdate(deviceId: DeviceId) {
        AppLog.logCddr("EM4-CDDR: fetchLogAndUpdate(${deviceId})")
        logStates.update { states ->
            states.toMutableMap().apply {
                put(deviceId, LogState.Ready)
            }
        }
    }

    private fun markStateRequested(deviceId: DeviceId) {
        AppLog.logCddr("EM4-CDDR: onStateRequested(${deviceId})")
        batteryStates.update { states ->
            states.toMutableMap().apply {
                put(deviceId, BatteryState.Awaiting)
            }
        }
    }

    /**
     * Public so other components can push a reading; it overwrites Awaiting or an older reading
     * with Data.
     */
    fun updateBatteryState(deviceId: DeviceId, state: BatteryStateReading) {
        AppLog.logCddr("EM4-CDDR: onBatteryStateUpdate(${deviceId})")
        batteryStates.update { states ->
            states.toMutableMap().apply {
                put(deviceId, BatteryState.Data(state))
            }
        }
    }

    /**
     * One receiver serves every request path; which actions reach it depends on the registrar
     * methods that the request functions have called.
     */
    private val broadcastReceiver = object: BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            AppLog.logDlp("EM4-DLP: Broadcast ${intent.action} received")

            when(intent.action) {
                // battery changed on the host device
                Intent.ACTION_BATTERY_CHANGED -> {
                    // A null reading leaves the previous entry in place, though the update is
                    // still logged.
                    batteryStateRepository.readBatteryState()?.let {
                        updateBatteryState(appConfigDeviceId, it)
                    }
                    AppLog.logCddr("EM4-CDDR: host device $appConfigDeviceId state updated")
                }
                // battery log request result
                broadcasts.logUpdatedAction -> {
                    // The state change is launched on the scope rather than made inside onReceive;
                    // an intent without a device id is ignored.
                    intent.getStringExtra(broadcasts.deviceIdKey)?.let { deviceId ->
                        scope.launch {
                            fetchLogAndUpdate(deviceId)
                        }
                        AppLog.logCddr("EM4-CDDR: $deviceId log updated")
                    }
                }
                // battery log request result
                broadcasts.logUpdateFailedAction -> {
                    intent.getStringExtra(broadcasts.deviceIdKey)?.let { deviceId ->
                        markLogUpdateFailed(deviceId)
                        AppLog.logCddr("EM4-CDDR: $deviceId log update failed")
                    }
                }
                // battery state request result
                broadcasts.deviceBatteryStateAction -> {
                    // Both the device id and the serialized reading must be present; otherwise the
                    // broadcast is dropped.
                    intent.getStringExtra(broadcasts.deviceIdKey).ifBothNotNull(
                        intent.getSerializableExtra(broadcasts.batteryStateKey)
                    ) { stateDeviceId, batteryState ->
                        updateBatteryState(stateDeviceId, batteryState as BatteryStateReading)
                        AppLog.logCddr("EM4-CDDR: $stateDeviceId battery state updated")
                    }
                }
                cloud.getBroadcasts().batteryStateChanged -> {
                    intent.getStringExtra(cloud.getBroadcasts().deviceId)
                        ?.let { deviceId ->
                            if(deviceId in cloudStateRequests.values && deviceId in batteryStates.value) {
                                cloud.getBatteryStates()[deviceId]?.let {
                                    updateBatteryState(deviceId, it)
                                    AppLog.logCddr("EM4-CDDR: $deviceId state received from cloud")
                                }
                            }
                        }
                }
                cloud.getBroadcasts().requestFulfilled -> {
                    AppLog.logCddr("EM4-CDDR: requestFulfilled broadcast received")
                    intent.getStringExtra(cloud.getBroadcasts().requestId)
                        ?.let { requestId ->
                            if(requestId in cloudLogRequests) {
                                // The !! holds because membership in the same map was just
                                // checked.
                                val deviceId = cloudLogRequests[requestId]!!
                                // A device with no log entry was never marked requested, so no
                                // download follows the fulfilled request.
                                if(deviceId in logStates.value) {
                                    scope.launch {
                                        downloadBatteryLogFromCloud(deviceId)
                                    }
                                    AppLog.logCddr("EM4-CDDR: my request $requestId fulfilled")
                                }
                            }
                        }
                }
            }
        }
    }

    fun requestDeviceBatteryLog(deviceId: DeviceId) {
        AppLog.logCddr("EM4-CDDR: getDeviceBatteryLog($deviceId)")

        // Runs asynchronously because isLogUpToDate suspends; the caller returns before any state
        // changes.
        scope.launch {
            when {
                // An up-to-date log is reported Ready at once, and no request is sent.
                batteryLogRepository.isLogUpToDate(deviceId) ->  {
                    fetchLogAndUpdate(deviceId)
                    AppLog.logCddr("EM4-CDDR: device log is already up to date")
                }
                else -> {
                    markLogRequested(deviceId)
                    // The receiver is registered before the request goes out. Unknown and
                    // ThisDevice sources fall to the else branch and are marked Ready straight
                    // away.
                    when(deviceConnectionRegistry.getSource(deviceId)) {
                        // wearable
                        DeviceSource.Wearable -> {
                            broadcastRegistry.registerNetworkReceiver(broadcastReceiver)

                            wearableInteractor.requestBatteryLog(deviceId, Clock.now())
                        }
                        // cloud
                        DeviceSource.Cloud -> {
                            broadcastRegistry.registerIonReceiver(broadcastReceiver)

                            requestCloudDeviceBatteryLog(deviceId)
                        }
                        // other
                        else -> fetchLogAndUpdate(deviceId)
                    }
                }
            }
        }
    }

    private fun requestCloudDeviceBatteryLog(deviceId: DeviceId) {
        AppLog.logCddr("EM4-CDDR: requestCloudDeviceBatteryLog($deviceId)")

        // History is requested back from now by the retention period, and 86,400,000 is the number
        // of milliseconds in a day. The Long literal keeps the product out of Int range limits:
        // for example, 30 days gives 2,592,000,000, above Int's 2,147,483,647.
        val interval = LogRequest(Clock.now() - generalConfig.dataRetentionDays * 86_400_000L).toJsonString()

        // request data from device
        val request = cloud.getRequests().buildLogRequest(deviceId, interval)
        // The id is recorded before encoding so that the requestFulfilled broadcast can map it
        // back to this device.
        cloudLogRequests[request.id] = deviceId 
        cloud.encodeRequest(request)
    }

    /**
     * Unlike the log request, this runs on the caller's thread. The device is marked Awaiting
     * before any branch, so cloud state broadcasts pass the receiver's entry check.
     */
    fun requestDeviceBatteryState(deviceId: String) {
        AppLog.logCddr("EM4-CDDR: getDeviceBatteryState($deviceId)")
        markStateRequested(deviceId)

        when(deviceConnectionRegistry.getSource(deviceId)) {
            DeviceSource.Wearable -> {
                broadcastRegistry.registerAlarmReceiver(broadcastReceiver)

                wearableInteractor.sendStatePathToDevice(deviceId)
            }
            DeviceSource.Cloud -> {
                when {
                    // A cached cloud reading is used immediately, with no subscription or request.
                    cloud.getBatteryStates().containsKey(deviceId) -> {
                        updateBatteryState(deviceId, cloud.getBatteryStates()[deviceId]!!)
                    }
                    else -> {
                        broadcastRegistry.registerIonReceiver(broadcastReceiver)

                        requestCloudDeviceBatteryState(deviceId)
                    }
                }
            }
            else -> {
                // Any other source reads the host battery now. Later battery broadcasts update the
                // localNodeId entry, which may differ from deviceId.
                broadcastRegistry.registerBatteryReceiver(broadcastReceiver)
                batteryStateRepository.readBatteryState()
                    ?.let { updateBatteryState(deviceId, it) }
            }


        }
    }

    private fun requestCloudDeviceBatteryState(deviceId: DeviceId) {
        AppLog.logCddr("EM4-CDDR: requestCloudDeviceBatteryState($deviceId)")

        // subscribe to device state
        cloud.subscribeToDeviceStates(deviceId)

        // request data from device
        val request = cloud.getRequests().buildStatesRequestTo(deviceId)
        // The receiver checks only the device ids held here, so this entry is what lets the cloud
        // state broadcast through.
        cloudStateRequests[request.id] = deviceId
        cloud.encodeRequest(request)
    }

    private suspend fun downloadBatteryLogFromCloud(deviceId: DeviceId) {
        AppLog.logCddr("EM4-CDDR: fetchLogFromCloud($deviceId)")
        // Any exception from the cloud download sets the log entry to Error instead of escaping
        // the launched coroutine.
        try {
            cloud.getBatteryLogs(deviceId).subscribe()
            AppLog.logCddr("EM4-CDDR: log fetched from cloud ($deviceId)")
            fetchLogAndUpdate(deviceId)
        }
        catch(e: Exception) {
            AppLog.logCddrAi("EM4-CDDR: failed to fetch log from cloud $deviceId). ${e.message}", e)
            markLogUpdateFailed(deviceId)
        }
    }

}
