/*
 * Runs a foreground Android service that gathers battery states from connected Wear OS nodes and
 * shows them in one ongoing notification. Incoming wearable messages are decoded off the main
 * thread into a per-device map, and every change re-posts the notification from that map. A
 * repeating timer refreshes the connected node list. For each node it asks for state and, when the
 * node is absent from the local repository, for device data. Each notification refresh first
 * checks the purchase and the remote-monitor setting, and the service stops itself when either no
 * longer allows it. The companion object keeps a static reference to the live instance so callers
 * can start, stop or query it.
 */
package com.belverel.sw.ion.service

import analytics.AnalyticsTracker
import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import battery.BatteryState
import app.billing.BillingService
import app.broadcast.BroadcastRegistrar
import app.broadcast.CommandReceiver
import battery.codec.StateDecoder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import com.belverel.galsalia.config.MonitorConfig
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.comms.WearablePathMap
import app.battery5.DeviceNameRegistry
import app.battery.repository.ConnectedDeviceRepository
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.analytics.events.ServiceEvents
import app.ext.addTo
import app.ext.disposeIfActive
import app.billing3.Feature
import app.core.AppLog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.monitor3.MonitorConfigStore
import app.notification.BaseMonitorNotification
import org.koin.android.ext.android.get
import app.config.AppPreferences
import app.service.CoreServiceController
import app.service.ServiceBinder
import app.timer.ElapsedTimeTracker
import app.util.SafeRunner
import app.devicedata.WearSyncManager
import java.util.Arrays
import java.util.concurrent.TimeUnit

class EM4WearableMonitorService : Service(), CommandReceiver.StateListener, CommandReceiver.ReconnectListener,
    MessageClient.OnMessageReceivedListener {
    private val errorLogger: AnalyticsTracker = get()
    private val featureAccess: BillingService = get()
    private val monitorConfigStore: GeneralConfigRepository = get()
    private val settingsStore: AppPreferences = get()
    private val configRepository: MonitorConfigStore = get()
    private val notificationBuilder: BaseMonitorNotification = get()
    private val nodeRepository: ConnectedDeviceRepository = get()
    private val broadcastMap: IonBroadcastMap = get()
    private val pathMap: WearablePathMap = get()
    private val deviceDatabase: WearSyncManager = get()
    private val connectionMonitor: BroadcastRegistrar = get()
    private val nodeIdResolver: DeviceNameRegistry = get()
    private val broadcaster: LocalBroadcastManager = get()
    /**
     * Receives this service as both its state and reconnect listener; it is registered with the
     * alarm and date receivers in onCreate and unregistered in onDestroy.
     */
    private val monitorListener = CommandReceiver(broadcastMap, stateListener = this, reconnectListener = this)

    /**
     * Getter, so every read sees the repository's current config rather than a copy taken at
     * construction.
     */
    private val monitorConfig get() = monitorConfigStore.current
    private val ioScheduler: io.reactivex.rxjava3.core.Scheduler = io.reactivex.rxjava3.schedulers.Schedulers.io()
    private val intervalTimer = ElapsedTimeTracker()
    private val disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()
    /**
     * Getter that asks Wearable for the client on each access, including the add and remove
     * listener calls.
     */
    private val messageClient: MessageClient get() = Wearable.getMessageClient(applicationContext)

    /**
     * Seeded with an empty list so a subscriber gets a value at once; refreshConnectedNodes pushes
     * each fetched node list into it.
     */
    private val nodesSubject: io.reactivex.rxjava3.subjects.BehaviorSubject<List<Node>> = io.reactivex.rxjava3.subjects.BehaviorSubject.create<List<Node>>().apply {
        onNext(emptyList())
    }


    /**
     * Keyed by device id. Insertion order is kept, and the whole map is handed to the notification
     * builder on each refresh.
     */
    private val chargeStates = LinkedHashMap<String, BatteryState>()

    /**
     * Held as fields so onDestroy can dispose each one, together with the shared disposables
     * container.
     */
    private var chargeStateSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    private var nodeInfoSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    private var monitorConfigSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    private var chargeMonitorSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    private var localDbSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    private var networkSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    private var remoteMonitorSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    private var scanTimerSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    private var nodesUpdateSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    private var configSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    private var configMonitorSubscription: io.reactivex.rxjava3.disposables.Disposable? = null

    private fun isRemoteMonitorEnabled(): Boolean {
        return monitorConfig.remoteIntervalMonitorEnabled
    }

    /**
     * Gates the whole service: without the RemoteIntervalMonitor purchase,
     * updateMonitorNotification and onCreate stop it.
     */
    private fun hasSubscriptionPrivilege(): Boolean {
        return featureAccess.isPurchased(Feature.RemoteIntervalMonitor)
    }

    private fun storeChargeState(state: BatteryState) {
        chargeStates[state.deviceId] = state
        updateMonitorNotification()
    }

    private fun onGeneralConfigChanged(config: GeneralConfig) {
        updateMonitorNotification()
    }

    private fun onMonitorConfigChanged(config: MonitorConfig) {
        updateMonitorNotification()
    }

    /**
     * Decodes the raw message bytes with StateDecoder on the io scheduler and handles the result
     * on the main thread. That result overwrites the sender's map entry, is broadcast with the
     * device id and state as extras, and is shown in the notification. A decode failure is logged
     * and reported, and the map keeps its previous entry for that device.
     */
    private fun handleChargeStateMessage(deviceId: String, data: ByteArray) {
        disposeIfActive(chargeMonitorSubscription)
        chargeStateSubscription = io.reactivex.rxjava3.core.Single.just(data)
            .map(StateDecoder)
            .subscribeOn(ioScheduler)
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ decodedState ->
                AppLog.logVerbose("I4-RIM: Charge state retrieved for $deviceId")
                chargeStates[deviceId] = decodedState
                storeChargeState(decodedState)
                val intent = Intent(broadcastMap.deviceBatteryStateAction).apply {
                    putExtra(broadcastMap.deviceIdKey, deviceId)
                    putExtra(broadcastMap.batteryStateKey, decodedState)
                }
                // Context.sendBroadcast, unlike the LocalBroadcastManager used for the service
                // start and stop actions.
                sendBroadcast(intent)
                if (decodedState.isCharging) {
                    AppLog.logVerbose("I4-RIM: Battery is charging: ${decodedState.level}%")
                    updateMonitorNotification()
                } else {
                    AppLog.logVerbose("I4-RIM: Battery is discharging")
                    updateMonitorNotification()
                }
            }) { error ->
                AppLog.logService("I4-RIM: Charge state retrieval: ${error.message}", error)
                errorLogger.logException(error)
            }
    }

    /**
     * For each node, looks it up by id among the repository's devices on the io scheduler. A node
     * that is missing, or whose lookup fails, gets a device data request. Each lookup is added to
     * disposables so onDestroy cancels any still pending.
     */
    private fun checkNodes(nodes: List<Node>) {
        for (node in nodes) {
            AppLog.logDebug("I4-RIM: Checking ${node.id}")
            val nodeId = node.id
            nodeRepository.getDevices().map { devices -> devices.any { it.id == nodeId } }
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .subscribe({ exists ->
                    if (exists) {
                        AppLog.logDebug("I4-RIM: ${node.id} exists in local db")
                    } else {
                        AppLog.logDebug("I4-RIM: ${node.id} does not exist in local db. requesting info")
                        deviceDatabase.sendDeviceDataPathToDevice(nodeId)
                    }
                }) { error ->
                    AppLog.logDebug("I4-RIM: ${node.id} does not exist in local db. requesting info")
                    deviceDatabase.sendDeviceDataPathToDevice(nodeId)
                    errorLogger.logException(error)
                }.addTo(disposables)
        }
    }

    /**
     * From API 29 the three-argument form passes FOREGROUND_SERVICE_TYPE_MANIFEST, meaning the
     * types declared in the manifest. The id 88881 is the same one updateMonitorNotification uses,
     * so later posts replace this notification.
     */
    private fun startForegroundCompat(notification: Notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(88881, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST)
        } else {
            startForeground(88881, notification)
        }
    }

    /**
     * Posts a notification built from an empty map so startForeground is called as soon as the
     * service is created, as a service launched with startForegroundService must do.
     */
    private fun startForegroundNotification() {
        startForegroundCompat(notificationBuilder.buildIntervalNotification(emptyMap()))
    }

    /**
     * Refreshes nodes once at once, then on each timer emission. The interval is read once here
     * and converted from minutes to seconds, for example 15 becomes 900. A later config change
     * alters the period only when the scanner is started again.
     */
    private fun startNodeScanner() {
        AppLog.logDebug("I4-RIM: IHS Node scanner started")
        refreshConnectedNodes()
        disposeIfActive(scanTimerSubscription)
        scanTimerSubscription = intervalTimer
            .start(TimeUnit.MINUTES.toSeconds(monitorConfig.notificationMonitorIntervalMinutes.toLong()))
            .subscribeOn(ioScheduler)
            .observeOn(ioScheduler)
            .subscribe {
                refreshConnectedNodes()
            }
    }

    /**
     * Disposes any earlier subscription before creating its replacement, so a repeated call does
     * not double-subscribe. Both streams only trigger a notification refresh. The second is keyed
     * by the local node id from preferences.
     */
    private fun subscribeConfigChanges() {
        disposeIfActive(configSubscription)
        configSubscription = monitorConfigStore.subject
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(::onGeneralConfigChanged)
        disposeIfActive(configMonitorSubscription)
        configMonitorSubscription = configRepository
            .getOrCreateSubject(settingsStore.localNodeId)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(::onMonitorConfigChanged)
    }

    private fun unsubscribeConfigChanges() {
        disposeIfActive(configSubscription)
        disposeIfActive(configMonitorSubscription)
    }

    /**
     * With the purchase but the monitor disabled, removes the notification and calls
     * stopSelfResult with the latest start id. Without the purchase, removes it and calls stopSelf
     * unconditionally. Otherwise it re-posts the notification from chargeStates. Any exception is
     * reported and the whole check is retried 3 seconds later.
     */
    private fun updateMonitorNotification() {
        try {
            AppLog.logDebug("I4-RIM: Updated monitor notification")
            if (hasSubscriptionPrivilege()) {
                if (!isRemoteMonitorEnabled()) {
                    stopForeground(Service.STOP_FOREGROUND_REMOVE)
                    stopSelfByStartId()
                    return
                }
                startForeground(88881, notificationBuilder.buildIntervalNotification(chargeStates))
            } else {
                stopForeground(Service.STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        } catch (exception: Exception) {
            errorLogger.logException(exception)
            scheduleRetry()
        }
    }

    /**
     * Wraps the NodeClient's connected-nodes task in a Single that blocks on the io scheduler. On
     * success it publishes the list, checks each node against the local repository and requests
     * state from every node. It then posts the notification refresh to the main thread.
     */
    private fun refreshConnectedNodes() {
        AppLog.logDebug("I4-RIM: IHS Updating nodes")
        val capabilityTask = Wearable.getNodeClient(applicationContext).connectedNodes
        try {
            val nodesTask = io.reactivex.rxjava3.core.Single.create<List<Node>> {
                fetchConnectedNodes(capabilityTask, it)
            }
            nodesUpdateSubscription = nodesTask
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .subscribe({
                    nodesSubject.onNext(it)
                    checkNodes(it)
                    for (node in it) {
                        deviceDatabase.sendStatePathToDevice(node.id)
                    }
                    io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect { updateMonitorNotification() }
                    AppLog.logDebug("I4-RIM:  Connected nodes: ${it.size}")
                }) {
                    errorLogger.logException(it)
                }
        } catch (exception: Exception) {
            AppLog.logGeneral("I4-RIM:  Update nodes task failed: ${exception.message}", exception)
            errorLogger.logException(exception)
        }
    }

    /**
     * Tasks.await blocks and throws when called on the main thread, so this must run under the io
     * scheduler set in refreshConnectedNodes. The isDisposed checks drop a result that arrives
     * after the subscription was disposed instead of emitting to it.
     */
    private fun fetchConnectedNodes(task: Task<List<Node>>, emitter: io.reactivex.rxjava3.core.SingleEmitter<List<Node>>) {
        try {
            val nodes = Tasks.await(task)
            if (!emitter.isDisposed) {
                emitter.onSuccess(nodes)
            }
        } catch (e: Exception) {
            if (!emitter.isDisposed) {
                emitter.onError(e)
            }
        }
    }

    /**
     * One-shot 3-second delay added to disposables, so onDestroy cancels a retry that has not
     * fired yet.
     */
    private fun scheduleRetry() {
        io.reactivex.rxjava3.core.Observable.timer(3, TimeUnit.SECONDS)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe {
                updateMonitorNotification()
            }.addTo(disposables)
    }

    override fun onBind(intent: Intent?): ServiceBinder {
        return ServiceBinder()
    }

    /**
     * Left empty: battery states reach this service through wearable messages, not this callback.
     */
    override fun onStateChanged(deviceId: String, state: BatteryState) {
    }

    /**
     * A removed state triggers a fresh node scan, which requests state again from whichever nodes
     * are still connected.
     */
    override fun onStateRemoved(deviceId: String) {
        refreshConnectedNodes()
    }

    override fun onReconnect() {
        stopSelf()
    }

    override fun onStringEvent(deviceId: String) {
    }

    /**
     * Public way to force a notification refresh, reachable through the companion's
     * runningInstance.
     */
    fun onMonitorUpdated() {
        updateMonitorNotification()
    }

    /**
     * instance is set and the foreground notification posted before the purchase and setting
     * check, so an early stop still honours the startForegroundService contract. onDestroy later
     * clears instance either way. Only a permitted start registers listeners, starts scanning,
     * tracks the start event and announces serviceStartedAction locally.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this
        startForegroundNotification()
        if (!hasSubscriptionPrivilege() || !monitorConfig.remoteIntervalMonitorEnabled) {
            AppLog.logDebug("I4-RIM: Launch cancelled. userHasSubscriptionPrivilege=${hasSubscriptionPrivilege()}, remoteIntervalMonitorEnabled=${monitorConfig.remoteIntervalMonitorEnabled}")
            stopSelf()
            return
        }
        messageClient.addListener(this)
        startNodeScanner()
        subscribeConfigChanges()
        connectionMonitor.registerAlarmReceiver(monitorListener)
        connectionMonitor.registerDateReceiver(monitorListener)
        errorLogger.logEvents(ServiceEvents.serviceRemoteIntervalMonitorStarted())
        updateMonitorNotification()
        broadcaster.sendBroadcast(Intent(broadcastMap.serviceStartedAction))
    }

    /**
     * Roughly reverses onCreate. stopForeground runs through SafeRunner, so a failure there does
     * not skip the unregistering and disposal that follow. Clearing instance makes isRunning
     * report false.
     */
    override fun onDestroy() {
        SafeRunner.runSafely {
            stopForeground(Service.STOP_FOREGROUND_REMOVE)
        }
        connectionMonitor.unregisterReceiver(monitorListener)
        messageClient.removeListener(this)
        unsubscribeConfigChanges()
        intervalTimer.stop()
        disposeIfActive(chargeStateSubscription)
        disposeIfActive(nodeInfoSubscription)
        disposeIfActive(monitorConfigSubscription)
        disposeIfActive(chargeMonitorSubscription)
        disposeIfActive(localDbSubscription)
        disposeIfActive(networkSubscription)
        disposeIfActive(remoteMonitorSubscription)
        disposeIfActive(nodesUpdateSubscription)
        disposeIfActive(scanTimerSubscription)
        disposeIfActive(configSubscription)
        disposables.clear()
        instance = null
        AppLog.logDebug("I4-RIM: Stopped")
        errorLogger.logEvents(ServiceEvents.serviceRemoteIntervalMonitorStopped())
        broadcaster.sendBroadcast(Intent(broadcastMap.serviceStoppedAction))
        super.onDestroy()
    }

    /**
     * Dispatches on the message path. The state, charge and charge-started paths all decode the
     * payload as a battery state. Charge-stopped drops the sender's entry and refreshes the
     * notification. Any other path is ignored.
     */
    override fun onMessageReceived(messageEvent: MessageEvent) {
        val messagePath = messageEvent.path
        // Formats the bytes only for the log line, as a bracketed decimal list such as [1, 2].
        val messageData = Arrays.toString(messageEvent.data)
        AppLog.logVerbose("Message Received on $messagePath/($messageData)")
        val senderId = messageEvent.sourceNodeId
        val senderLabel = nodeIdResolver.getAlias(senderId)
        when (messageEvent.path) {
            pathMap.statePath -> {
                AppLog.logVerbose("Processing battery state from $senderLabel")
                handleChargeStateMessage(messageEvent.sourceNodeId, messageEvent.data)
            }

            pathMap.chargePath -> {
                AppLog.logVerbose("Processing battery state from $senderLabel")
                handleChargeStateMessage(messageEvent.sourceNodeId, messageEvent.data)
            }

            pathMap.chargeStartedPath -> {
                AppLog.logVerbose("Wearable charging monitor started on $senderLabel")
                handleChargeStateMessage(messageEvent.sourceNodeId, messageEvent.data)
            }

            pathMap.chargeStoppedPath -> {
                AppLog.logVerbose("Wearable charging monitor stopped on $senderLabel")
                chargeStates.remove(messageEvent.sourceNodeId)
                updateMonitorNotification()
            }
        }
    }

    /**
     * Latest start id from onStartCommand, 1 until the first start command arrives.
     */
    private var startID = 1
    /**
     * Each start re-runs the notification check, so a start with the feature disabled stops the
     * service. START_STICKY asks the system to recreate the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startID = startId
        updateMonitorNotification()
        return START_STICKY
    }

    /**
     * instance is set in onCreate and cleared in onDestroy or stop, and it is the only state these
     * static calls consult.
     */
    companion object ServiceLauncher : CoreServiceController {
        private var instance: EM4WearableMonitorService? = null

        /**
         * startForegroundService runs through SafeRunner, since the platform can refuse a
         * foreground start.
         */
        override fun start(context: Context) {
            val intent = Intent(context, EM4WearableMonitorService::class.java)
            SafeRunner.runSafely {
                context.startForegroundService(intent)
            }
        }

        /**
         * Clears the reference at once, so isRunning is false even before onDestroy runs. If no
         * instance exists this only resets the field.
         */
        override fun stop(context: Context) {
            runningInstance?.stopSelfByStartId()
            instance = null
        }

        val runningInstance: EM4WearableMonitorService?
            get() = instance

        override fun isRunning(): Boolean {
            return runningInstance != null
        }
    }

    /**
     * stopSelfResult stops the service only when startID is still the most recent start id. A
     * newer onStartCommand keeps it running. The returned boolean is ignored.
     */
    fun stopSelfByStartId() {
        stopSelfResult(startID)
    }
}
