package com.belverel.sw.ion.service

import analytics.AnalyticsTracker
import android.content.Intent
import app.billing.BillingService
import app.cloudsync.CloudSyncManager
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.comms.WearablePathMap
import app.config2.GeneralConfigRepository
import monitor.config.codec.MonitorConfigGzipDecoder
import device.DeviceType
import app.devicedata2.DeviceInfoDecoder
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Arrays
import app.battery4.BatteryLogDecoder
import app.core.AppLog
import battery.BatteryLog
import devicestate.ConnectedDevice
import app.monitor3.MonitorConfigStore
import app.notification.BaseMonitorNotification
import org.koin.android.ext.android.get
import app.di2.ReceiverFlags
import app.battery5.DeviceConnectionRegistry
import app.battery5.DeviceNameRegistry
import app.remoteconfig.RemoteConfigManager
import app.battery.repository.BatteryStateRepository
import app.battery.repository.ConnectedDeviceRepository
import app.ext.addTo
import app.ext.disposeIfActive
import battery.codec.StateDecoder
import app.devicedata.WearSyncManager
import app.timer.ElapsedTimeTracker
import device.update.DeviceUpdateStore
import app.util.TimeUtils

/**
 * Listens for incoming data from the wearable device.
 */
class HandheldWearableListenerService : WearableListenerService(),
    MessageClient.OnMessageReceivedListener {

    /**
     * Holds the running instance from onCreate until onDestroy, and is null at any other time.
     */
    companion object {

        // Singleton reference
        private var mInstance: HandheldWearableListenerService? = null
    }

    // Components
    private val errorReporter: AnalyticsTracker = get()
    /**
     * Each get() resolves from Koin while the service object is being constructed, before
     * onCreate, so Koin must already be started and every one of these types declared, or
     * construction throws.
     */
    private val preferences: BillingService = get()
    private val repository: GeneralConfigRepository = get()
    private val configStore: MonitorConfigStore = get()
    private val settings: BaseMonitorNotification = get()
    private val deviceStore: BatteryStateRepository = get()
    private val deviceRepository: ConnectedDeviceRepository = get()
    private val batteryLogStore: DeviceUpdateStore = get()
    private val broadcastMap: IonBroadcastMap = get()
    private val wearablePathMap: WearablePathMap = get()
    private val monitorStore: RemoteConfigManager = get()
    private val statusSender: WearSyncManager = get()
    private val chargeMonitor: RemoteMonitorCoordinator = get()
    private val configSync: DeviceNameRegistry = get()
    private val deviceRegistry: DeviceConnectionRegistry = get()
    private val notifier: CloudSyncManager = get()
    /**
     * Schedulers.io() is a thread pool, so jobs from different handlers can run in parallel; stale
     * work is dropped by the per-handler disposables below, not by this scheduler.
     */
    private val ioScheduler = Schedulers.io()

    // Stopwatch
    private val disposables: ElapsedTimeTracker = ElapsedTimeTracker()

    // Disposables
    private var bDisposable: Disposable? = null
    /**
     * Each slot holds at most one job, and a handler disposes the previous job before storing a
     * new one.
     */
    private var deviceDisposable: Disposable? = null
    private var logDisposable: Disposable? = null
    private var batteryStateDisposable: Disposable? = null
    private var deviceInfoDisposable: Disposable? = null
    private var pendingDisposable: Disposable? = null
    private var configDisposable: Disposable? = null
    private var statDisposable: Disposable? = null
    private var messageDisposable: Disposable? = null
    private var notifyDisposable: Disposable? = null

    // Composite disposable for device saves
    private val compositeDisposable = CompositeDisposable()

    /**
     * Register the service instance
     */
    override fun onCreate() {
        // The instance is published only after the framework has finished its own setup.
        super.onCreate()

        // Get the instance
        mInstance = this
    }

    /**
     * Release resources held by the service
     */
    override fun onDestroy() {
        // Stop the cached watches
        disposables.stop()

        // Dispose of subscriptions
        bDisposable.disposeIfActive()
        // Disposing here stops later callbacks, so these jobs send no broadcast and make no store
        // write once they have been cancelled.
        deviceDisposable.disposeIfActive()
        logDisposable.disposeIfActive()
        batteryStateDisposable.disposeIfActive()
        deviceInfoDisposable.disposeIfActive()
        pendingDisposable.disposeIfActive()
        configDisposable.disposeIfActive()
        messageDisposable.disposeIfActive()
        statDisposable.disposeIfActive()
        notifyDisposable.disposeIfActive()

        // Dispose of the single composite disposable
        compositeDisposable.dispose()

        // Set the service instance to null
        mInstance = null

        // Clean up
        super.onDestroy()
    }

    /**
     * Keep the service running once started
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    /**
     * Handle the messageEvent by path
     */
    override fun onMessageReceived(messageEvent: MessageEvent) {
        // Log (header) and basics
        val path = messageEvent.path
        // Arrays.toString prints the byte values, for example "[1, 2, 3]", so the whole payload is
        // written to the log.
        val event = Arrays.toString(messageEvent.data)
        AppLog.logInfo("I4-WLS: Message Received on $path/($event)")

        // Evaluate the paths
        when (messageEvent.path) {

            // Log
            wearablePathMap.logPath -> {
                // Log request and start process
                AppLog.logInfo("I4-WLS: Processing ${messageEvent.data} from ${messageEvent.sourceNodeId}")
                // Any newer log cancels a log still being stored, even one from a different node;
                // states already inserted are not removed here.
                handleBatteryLog(messageEvent.sourceNodeId, messageEvent.data)
            }

            // Watch battery state
            wearablePathMap.statePath -> {
                // Log and start process
                AppLog.logInfo("I4-WLS: Processing battery state from ${messageEvent.sourceNodeId}")
                // Battery state and charge state share one subscription slot, so a newer message
                // on either path cancels a decode still in flight and only the latest state is
                // broadcast.
                handleBatteryState(messageEvent.sourceNodeId, messageEvent.data)
            }

            // Configuration
            wearablePathMap.configPath -> {
                // Arrays.equals compares contents. With ==, two ByteArrays are equal only if they
                // are the same object, so the acknowledgement would never match.
                if (Arrays.equals(messageEvent.data, ReceiverFlags.acknowledgement())) {
                    // Broadcast config acknowledged message
                    AppLog.logInfo("I4-WLS: Config acknowledged by  ${messageEvent.sourceNodeId}")
                    val configAck = Intent(broadcastMap.configAcknowledgedAction)
                    configAck.putExtra(broadcastMap.deviceIdKey, messageEvent.sourceNodeId)
                    sendBroadcast(configAck)
                    // The acknowledgement carries only the flag, so the nickname comes from the
                    // locally stored config for that node.
                    configSync.onPurchaseRestored(messageEvent.sourceNodeId, configStore.getConfig(messageEvent.sourceNodeId).nickname)
                } else {
                    // Log the message
                    AppLog.logInfo("I4-WLS: Processing configuration from ${messageEvent.sourceNodeId}")

                    // Configuration sync operation
                    handleConfigUpdate(messageEvent.sourceNodeId, messageEvent.data)
                }

                // Stop all monitoring operations
                chargeMonitor.stopAllMonitors()
            }

            // Device Information
            wearablePathMap.deviceDataPath -> {
                // Handle device information
                handleDeviceInfo(messageEvent.sourceNodeId, messageEvent.data)
            }

            // Charge state
            wearablePathMap.chargePath -> {
                // Update the current session
                handleChargeState(messageEvent.sourceNodeId, messageEvent.data)
            }

            // Charging operation has started on a device.
            wearablePathMap.chargeStartedPath -> {
                // Signal mobile monitor
                chargeMonitor.onChargeStarted()

                // Log the message
                AppLog.logInfo("I4-WLS: Wearable charging monitor started on  ${messageEvent.sourceNodeId}")

                // Handle watch state response
                handleChargeState(messageEvent.sourceNodeId, messageEvent.data)
            }

            // Charging operation has stopped on a device; nothing to do.
            wearablePathMap.chargeStoppedPath -> {
            }

            // Custom notification
            wearablePathMap.notifyPath -> {
                // Log event
                AppLog.logInfo("I4-WLS: General notification received from  ${messageEvent.sourceNodeId}")

                // Verify the message has content
                if (messageEvent.data.isNotEmpty()) {
                    // Record the notification for this device
                    handleNotification(messageEvent.sourceNodeId,
                            String(messageEvent.data, ReceiverFlags.charset()))
                }
            }

            // Wearable subscription status
            wearablePathMap.statusPath -> {
                AppLog.logInfo("I4-WLS: Status request from ${messageEvent.sourceNodeId}")
                // The reply goes back to the node that asked.
                statusSender.sendSubscription(messageEvent.sourceNodeId)
            }

            // Wearable subscription status
            wearablePathMap.cbpPath -> {
                // This path writes the same log text as the status path, so the two requests
                // cannot be told apart in the log.
                AppLog.logInfo("I4-WLS: Status request from ${messageEvent.sourceNodeId}")
                statusSender.sendCombinedBillingPayload(messageEvent.sourceNodeId)
            }

            // Nothing else to do at present
            else -> AppLog.logInfo("I4-WLS: Data received on unrecognised path: ${messageEvent.path}")
        }
    }

    /**
     * Handle the latest battery state received on this device
     */
    private fun handleBatteryState(nodeId: String, data: ByteArray) {
        // Clear existing subscription
        batteryStateDisposable.disposeIfActive()

        // Process the battery state on the single background queue
        batteryStateDisposable = Single.just(data)
                .map(StateDecoder)
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .subscribe({
                    // Broadcast new battery state
                    AppLog.logInfo("I4-WLS: Broadcasting battery state for $nodeId")

                    // Broadcast data
                    sendBroadcast(Intent(broadcastMap.deviceBatteryStateAction).apply {
                        putExtra(broadcastMap.deviceIdKey, nodeId)
                        // Charge state goes out under this same action and key, so receivers
                        // cannot tell battery state from charge state by the intent.
                        putExtra(broadcastMap.batteryStateKey, it)
                    })
                }, { e ->
                    AppLog.logService("I4-WLS: Battery state retrieval: ${e.message}", e)
                    // Decode failures are only logged and reported; no failure broadcast is sent
                    // for state messages.
                    errorReporter.logException(e)
                })
    }

    /**
     * Handle the latest charge state received on this device
     */
    private fun handleChargeState(nodeId: String, data: ByteArray) {
        // Clear existing subscription
        batteryStateDisposable.disposeIfActive()

        // Process the battery state on the single background queue
        batteryStateDisposable = Single.just(data)
                .map(StateDecoder)
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .subscribe({
                    // Broadcast new battery state
                    AppLog.logInfo("I4-wls: Broadcasting charge state for $nodeId")

                    // Broadcast data
                    sendBroadcast(Intent(broadcastMap.deviceBatteryStateAction).apply {
                        putExtra(broadcastMap.deviceIdKey, nodeId)
                        // The action and key are the same as for battery state, so listeners treat
                        // both message types alike.
                        putExtra(broadcastMap.batteryStateKey, it)
                    })
                }, { e ->
                    AppLog.logService("I4-WLS: Charge state retrieval: ${e.message}", e)
                    errorReporter.logException(e)
                })
    }

    /**
     * Handle latest device information received from the watch.
     */
    private fun handleDeviceInfo(nodeId: String, data: ByteArray) {
        // Clear existing subscription
        deviceInfoDisposable.disposeIfActive()

        // Decode device information in background queue
        deviceInfoDisposable = Single.just(data)
                .zipWith(Single.just(nodeId), DeviceInfoDecoder)
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .subscribe({
                    // Log progress
                    AppLog.logInfo("I4-WLS: Device info received ${it.id}")

                    // Add device to selection and connected device set
                    connectDevice(it)
                }, { e ->
                    AppLog.logService("I4-WLS: Device info update failed: ${e.message}", e)
                    // If decoding fails, connectDevice is never called and the device is neither
                    // saved nor registered.
                    errorReporter.logException(e)
                })
    }

    /**
     * Handle latest configuration received from the watch.
     */
    private fun handleConfigUpdate(nodeId: String, data: ByteArray) {
        // Clear existing subscription
        configDisposable.disposeIfActive()

        // Decode configuration in background queue
        configDisposable = Single.just(data)
                .map(MonitorConfigGzipDecoder)
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .subscribe({
                    // Update configuration with incoming object
                    configStore.deliverConfig(nodeId, it)

                    // Update the registry with the configured nickname
                    configSync.onPurchaseRestored(nodeId, it.nickname)

                    // Log progress
                    AppLog.logInfo("I4-WLS: Config updated")

                    // Notify listeners
                    val configAck = Intent(broadcastMap.configUpdatedAction)
                    // This broadcast is sent only after saveConfig has returned, so listeners that
                    // read the store see the new config.
                    configAck.putExtra(broadcastMap.deviceIdKey, nodeId)
                    sendBroadcast(configAck)
                }, { e ->
                    AppLog.logService("I4-WLS: Config update failed: ${e.message}", e)
                    // Any failure, whether in gunzip decoding or in saving, ends up here, and it
                    // is reported with the node id so listeners can match it to their request.
                    val configFail = Intent(broadcastMap.configUpdateFailedAction)
                    configFail.putExtra(broadcastMap.deviceIdKey, nodeId)
                    sendBroadcast(configFail)
                    errorReporter.logException(e)
                })
    }

    /**
     * Save the device and let interested components know it has been added
     */
    private fun connectDevice(device: ConnectedDevice) {
        // Save device to store in background queue
        deviceRepository.insertDevice(device)
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .subscribe({
                    // Update device registries
                    configSync.onPurchaseCompleted(device.id, device.name)
                    // The registries are updated only after the insert completes, so they never
                    // name a device whose save failed.
                    deviceRegistry.registerWearableDevices(device.id)

                    // Log progress
                    AppLog.logDebug("I4-WLS: Connected to ${device.name}")

                    // Notify connected listeners
                    sendBroadcast(Intent(broadcastMap.deviceAddedAction).apply {
                        // The device added broadcast is sent last, after both registries hold the
                        // node.
                        putExtra(broadcastMap.deviceIdKey, device.id) })

                }, { e ->
                    // Report the error
                    AppLog.logGeneral("I4-WLS: Failed to save ${device.name}: ${e.message}", e)
                    // Unlike the other handlers, a save is not cancelled by a newer message; each
                    // one is held in compositeDisposable and disposed only in onDestroy.
                    errorReporter.logException(e)
                })
                .addTo(compositeDisposable)
    }

    /**
     * Insert all battery state items.
     *
     * @param item the log to insert
     *
     * @return the completable operation to insert each battery state item
     */
    private fun insertBatteryLogItems(item: BatteryLog): Completable {
        // Log operation
        AppLog.logInfo("I4-WLS: Inserting ${item.title} ")

        // Insert each state in background queue - we don't finish until it's done
        return Observable.fromIterable(item.states)
                .flatMapCompletable { deviceStore.insert(it) }
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
    }

    /**
     * Handle the battery log received on this device
     */
    private fun handleBatteryLog(nodeId: String, data: ByteArray) {
        // Clear existing subscription
        bDisposable.disposeIfActive()

        // Process the battery log on the single background queue
        bDisposable = Single.just(data)
                .map(BatteryLogDecoder)
                .flatMapCompletable(::insertBatteryLogItems)
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .subscribe({
                    // Record the update time
                    batteryLogStore.setLastUpdated(nodeId, TimeUtils.nowMillis())

                    // Log progress
                    AppLog.logInfo("I4-WLS: Battery log updated")

                    // Broadcast log update
                    sendBroadcast(Intent(broadcastMap.logUpdatedAction).apply {
                        // This runs only after every state in the log has been inserted. The
                        // insert completables are merged with flatMapCompletable, so they can
                        // finish in any order, and an empty state list completes at once.
                        putExtra(broadcastMap.deviceIdKey, nodeId) })
                }, { e ->
                    // Log the error
                    AppLog.logService("I4-WLS: Log update failed: ${e.message}", e)

                    // Send new state
                    sendBroadcast(Intent(broadcastMap.logUpdateFailedAction).apply {
                        // The first decode error or insert error fails the whole log and disposes
                        // the inserts that are still pending. The last updated time is left
                        // unchanged.
                        putExtra(broadcastMap.deviceIdKey, nodeId) })

                    // Report the error
                    errorReporter.logException(e)
                })
    }

    /**
     * Handle the notification from the provided node
     *
     * @param nodeId the node id to query for notification settings
     * @param message the message to add to the notification log
     */
    private fun handleNotification(nodeId: String, message: String) {
        // Notify that the message was received
        settings.notifyDeviceMessage(nodeId, DeviceType.Wearable, message, true)

        // Write notification to cloud?
        if (configStore.getConfig(nodeId).notifyOnRemoteDevices && notifier.isReady()) {
            // Write the log state to the cloud
            notifier.sendNotificationAsync(message, nodeId)
        }
    }
}
