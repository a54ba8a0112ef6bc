/*
 * Runs on the phone as a foreground service that receives Wear nodes' charge states through the
 * Wearable MessageClient. Payloads on the charge paths are decoded off the main thread and stored
 * per source node in deviceStateMap, and the stopped path removes a node. Every change, config
 * emission, start command and retry goes through updateNotification, which either posts the
 * notification or stops the service. The companion object tracks the live instance for start, stop
 * and isRunning. onCreate sets that instance and onDestroy clears it.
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import battery.codec.StateDecoder
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.belverel.galsalia.config.MonitorConfig
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.comms.WearablePathMap
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.ext.addTo
import app.ext.disposeIfActive
import app.analytics.events.ServiceEvents
import app.billing3.Feature
import app.core.AppLog
import app.monitor3.MonitorConfigStore
import app.battery5.DeviceNameRegistry
import app.notification.BaseMonitorNotification
import org.koin.android.ext.android.get
import app.config.AppPreferences
import app.broadcast.BroadcastRegistrar
import app.broadcast.CommandReceiver
import app.remoteconfig.RemoteConfigManager
import app.service.CoreServiceController
import app.service.ServiceBinder
import app.devicedata.WearSyncManager
import app.util.runSafely
import java.util.Arrays
import java.util.concurrent.TimeUnit

/**
 * Foreground service that listens for charge state updates from connected Wear devices.
 *
 * On start it checks whether the remote charge monitor is available and subscribes to
 * configuration changes. The charge state received from each Wear node is kept per node and
 * shown in one foreground notification; the service stops itself when no node reports a state.
 */

class WearableChargeMonitorReceiverService : Service(), MessageClient.OnMessageReceivedListener,
    CommandReceiver.SyncListener {


    /**
     * A getter, so addListener and removeListener each fetch a client from Wearable with the
     * application context.
     */
    private val messageClient: MessageClient
        get() = Wearable.getMessageClient(applicationContext)

    /**
     * These dependencies are resolved with Koin's get() when the service object is constructed.
     */
    private val analytics: AnalyticsTracker = get()

    private val billingRepository: BillingService = get()
    private val generalConfigRepository: GeneralConfigRepository = get()
    private val nodeRepository: AppPreferences = get()
    private val deviceStateRepository: MonitorConfigStore = get()
    private val notificationBuilder: BaseMonitorNotification = get()
    private val broadcastMap: IonBroadcastMap = get()
    private val pathMap: WearablePathMap = get()
    private val startupTracker: WearSyncManager = get()
    private val listenerRegistry: BroadcastRegistrar = get()
    private val remoteConfig: RemoteConfigManager = get()
    private val nodeLookup: DeviceNameRegistry = get()
    private val broadcastSender: LocalBroadcastManager = get()
    /**
     * Registered in onCreate and unregistered in onDestroy; its sync callback stops the service.
     */
    private val chargeStateListener = CommandReceiver(
        broadcastMap,
        syncListener = this
    )

    private val ioScheduler = io.reactivex.rxjava3.schedulers.Schedulers.io()

    /**
     * Holds the retry timers from scheduleRetry, so onDestroy cancels any pending retry; after
     * dispose(), a timer added to it is disposed at once.
     */
    private val disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()

    private var chargeStateDisposable: io.reactivex.rxjava3.disposables.Disposable? = null
    private var configDisposable: io.reactivex.rxjava3.disposables.Disposable? = null
    private var statusDisposable: io.reactivex.rxjava3.disposables.Disposable? = null
    private var batteryDisposable: io.reactivex.rxjava3.disposables.Disposable? = null
    private var pathDisposable: io.reactivex.rxjava3.disposables.Disposable? = null
    private var eventDisposable: io.reactivex.rxjava3.disposables.Disposable? = null
    private var connectionDisposable: io.reactivex.rxjava3.disposables.Disposable? = null
    private var messageDisposable: io.reactivex.rxjava3.disposables.Disposable? = null
    private var timerDisposable: io.reactivex.rxjava3.disposables.Disposable? = null
    private var generalConfigDisposable: io.reactivex.rxjava3.disposables.Disposable? = null
    private var monitorConfigDisposable: io.reactivex.rxjava3.disposables.Disposable? = null

    /**
     * Keyed by source node ID and holds the last decoded state of each node; a newer state from
     * the same node replaces the older one.
     */
    private val deviceStateMap = mutableMapOf<String, BatteryState>()
    /**
     * Stays true until the first state decodes, so an empty map at startup does not stop the
     * service; nothing sets it back to true.
     */
    private var awaitingFirstState = true

    /** Latest start ID, used by [stopSelfWithStartId]. */
    private var startId = 1

    private fun onMonitorConfigChanged(monitorConfig: MonitorConfig) {
        updateNotification()
    }

    /**
     * Decodes on the IO scheduler and handles the result on the main thread, then records the
     * node's state and refreshes the notification; a decode error is logged and reported and
     * leaves the map unchanged.
     */
    private fun handleChargeState(sourceNodeId: String, encodedBatteryState: ByteArray) {

        disposeIfActive(batteryDisposable)
        // Single.just wraps bytes already received; StateDecoder serves as the map function.
        val stateObservable = io.reactivex.rxjava3.core.Single.just(encodedBatteryState)
            .map(StateDecoder)
            .subscribeOn(ioScheduler)
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())

        chargeStateDisposable = stateObservable.subscribe({ batteryState ->
            awaitingFirstState = false

            AppLog.logService("I4-RCM: Charge state retrieved for $sourceNodeId")
            deviceStateMap[sourceNodeId] = batteryState
            if (batteryState.isCharging) {
                AppLog.logService("I4-RCM: Battery is charging: ${batteryState.level}%")

            } else {
                AppLog.logService("I4-RCM: Battery is discharging")
            }

            updateNotification()
        }, { throwable ->
            AppLog.logError("I4-RCM: Charge state retrieval: ${throwable.message}", throwable)
            analytics.logException(throwable)
        })
    }

    /**
     * A sync signal from CommandReceiver stops the service without looking at the node map.
     */
    override fun onSync() {
        stopSelf()
    }

    override fun onStringEvent(deviceId: String) {
        // Nothing to do for this event.
    }

    override fun onBind(intent: Intent?): ServiceBinder {
        return ServiceBinder()
    }


    override fun onCreate() {

        super.onCreate()
        // Set before any early return, so isRunning reports true even while the check below is
        // stopping the service.
        runningService = this

        // With the privilege, this posts the notification right away, as a service started through
        // startForegroundService needs; awaitingFirstState keeps the still-empty map from stopping
        // it.
        updateNotification()


        // If not available, avoid remote messages
        if (!shouldRunMonitor()) {
            // Returns before the message listener and subscriptions are added; onDestroy still
            // removes the listener and the receiver.
            stopSelf()
            return
        }

        messageClient.addListener(this)



        // Each config emission only triggers a notification rebuild; the emitted values are not
        // read here.
        subscribeConfigs()

        listenerRegistry.registerTimeReceiver(chargeStateListener)
        analytics.logEvents(ServiceEvents.serviceRemoteChargeMonitorStarted())

        startupTracker.broadcastChargePath()
        broadcastSender.sendBroadcast(Intent(broadcastMap.serviceStartedAction))
    }

    override fun onDestroy() {
        runSafely { stopForeground(STOP_FOREGROUND_REMOVE) }
        listenerRegistry.unregisterReceiver(chargeStateListener)
        messageClient.removeListener(this)

        disposeSubscriptions()

        // Dispose in-flight subscriptions and composite disposables
        disposeIfActive(chargeStateDisposable)
        disposeIfActive(configDisposable)
        disposeIfActive(statusDisposable)
        disposeIfActive(batteryDisposable)
        disposeIfActive(pathDisposable)
        disposeIfActive(eventDisposable)
        disposeIfActive(connectionDisposable)
        disposeIfActive(timerDisposable)
        disposeIfActive(messageDisposable)
        disposeIfActive(generalConfigDisposable)
        disposables.dispose()

        runningService = null
        AppLog.logMonitor("I4-RCM: Stopped")
        analytics.logEvents(ServiceEvents.serviceRemoteChargeMonitorStopped())
        broadcastSender.sendBroadcast(Intent(broadcastMap.serviceStoppedAction))
        super.onDestroy()
    }

    /**
     * Data is logged as a byte list through Arrays.toString, and a path matching none of the three
     * branches is only logged.
     */
    override fun onMessageReceived(messageEvent: MessageEvent) {
        val path = messageEvent.path
        val data = Arrays.toString(messageEvent.data)
        AppLog.logService("Message Received on $path/($data)")
        val nodeId = messageEvent.sourceNodeId
        // The alias is used only in the log lines below.
        val deviceName = nodeLookup.getAlias(nodeId)

        when (messageEvent.path) {
            pathMap.chargePath -> {
                handleChargeState(messageEvent.sourceNodeId, messageEvent.data)
            }
            pathMap.chargeStartedPath -> {
                AppLog.logService("Wearable charging monitor started on $deviceName")
                // The started path carries a state payload too and is handled like chargePath.
                handleChargeState(messageEvent.sourceNodeId, messageEvent.data)

            }
            pathMap.chargeStoppedPath -> {
                AppLog.logService("Wearable charging monitor stopped on $deviceName")

                // Removing the last node after the first state has arrived makes
                // updateNotification stop the service.
                deviceStateMap.remove(messageEvent.sourceNodeId)
                updateNotification()
            }
        }
    }

    /**
     * Stores the ID for stopSelfResult and rebuilds the notification on every start command;
     * START_STICKY asks the system to recreate the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        this.startId = startId
        onStartRequested()
        return START_STICKY
    }

    private fun startForegroundCompat(notification: Notification) {
        // From Android Q, startForeground takes a type, and FOREGROUND_SERVICE_TYPE_MANIFEST uses
        // the types declared in the manifest; the same ID is used on every call, so later calls
        // replace the posted notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                88882,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST
            )
        } else {
            startForeground(
                88882,
                notification
            )
        }
    }

    /**
     * Each handle is disposed before it is replaced, so calling this again leaves no duplicate
     * subscriptions.
     */
    private fun subscribeConfigs() {

        disposeIfActive(generalConfigDisposable)

        val generalConfigFlow = generalConfigRepository.subject
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())

        generalConfigDisposable = generalConfigFlow.subscribe { generalConfig ->
            onGeneralConfigChanged(generalConfig)
        }

        disposeIfActive(monitorConfigDisposable)

        // The monitor config stream is the one for the local node ID stored in preferences.
        val sharedConfigFlow = deviceStateRepository
            .getOrCreateSubject(nodeRepository.localNodeId)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())

        monitorConfigDisposable =
            sharedConfigFlow.subscribe { monitorConfig ->
                onMonitorConfigChanged(
                    monitorConfig
                )
            }
    }

    /**
     * Covers only the two config subscriptions; onDestroy disposes the other handles separately.
     */
    private fun disposeSubscriptions() {
        disposeIfActive(generalConfigDisposable)
        disposeIfActive(monitorConfigDisposable)
    }

    /**
     * Shows or updates the foreground notification with the charge states of the Wear nodes,
     * or stops the service when the monitor is not available or no node reports a state.
     */
    private fun updateNotification() {
        // Privilege on, map empty, still awaiting: an empty notification is posted. Privilege on,
        // map {A}: A's state is posted. Privilege on, map empty, first state seen: stop. Privilege
        // off: stop whatever the map holds.
        try {
            if (AppLog.isGeneralLoggingEnabled) {
                AppLog.logMonitor("I4-RCM: Updated monitor notification. deviceStateMap=$deviceStateMap, awaitingFirstState=$awaitingFirstState")
            }

            // Stop the service when the monitor is not available
            if (shouldRunMonitor()) {

                // If no node reports a state after the first one was received, stop the service
                if (deviceStateMap.isEmpty() && !awaitingFirstState) {

                    stopForeground(STOP_FOREGROUND_REMOVE)
                    stopSelf()
                    return
                }
            } else {
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
                return
            }

            startForegroundCompat(notificationBuilder.buildChargeNotification(deviceStateMap))

        } catch (error: Exception) {
            // Any exception while building or posting is reported and retried after 3 seconds, and
            // each failed retry schedules another.
            analytics.logException(error)
            scheduleRetry()
        }
    }

    /**
     * The timer fires on the main thread 3 seconds later; its handle goes into disposables so
     * onDestroy cancels it.
     */
    private fun scheduleRetry() {
        val updateObservable =
            io.reactivex.rxjava3.core.Observable.timer(3L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())

        updateObservable.subscribe {
            updateNotification()
        }.addTo(disposables)
    }

    /** Returns whether the service should run based on remote config and purchase status. */
    private fun shouldRunMonitor(): Boolean {
        // Evaluated on each call, so a purchase or remote config change takes effect on the next
        // update; it is the same rule as the coordinator's hasChargeMonitorPrivilege.
        return !remoteConfig.isSubscriptionRequiredForChargeMonitor
                || billingRepository.isPurchased(Feature.ChargeMonitor)
    }

    private fun onGeneralConfigChanged(generalConfig: GeneralConfig) {
        updateNotification()
    }

    /**
     * Called from onStartCommand and from RemoteMonitorCoordinator.stopAllMonitors; it only
     * rebuilds the notification.
     */
    fun onStartRequested() {
        updateNotification()
    }

    /**
     * This companion is the CoreServiceController the coordinator passes to CoreServiceStarter.
     */
    companion object : CoreServiceController {
        var runningService: WearableChargeMonitorReceiverService? = null
            private set

        override fun start(context: Context) {
            val intent = Intent(context, WearableChargeMonitorReceiverService::class.java)
            runSafely {
                // A service started this way must call startForeground soon; onCreate and
                // onStartCommand do so through updateNotification.
                context.startForegroundService(intent)
            }
        }

        override fun stop(context: Context) {
            // runningService is cleared right away, so isRunning turns false before onDestroy
            // runs; with no live instance, this only clears the field.
            runningService?.stopSelfWithStartId()
            WearableChargeMonitorReceiverService.runningService = null
        }

        override fun isRunning(): Boolean {
            return WearableChargeMonitorReceiverService.runningService != null
        }
    }

    fun stopSelfWithStartId() {
        // stopSelfResult stops the service only when startId is the latest one delivered, so a
        // newer start command keeps it running.
        stopSelfResult(startId)
    }
}
