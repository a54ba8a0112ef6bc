/*
 * Connects a handheld, its paired wearables and a cloud sync backend for battery monitoring. In
 * one direction it uploads the handheld's own device info, battery state, battery log and monitor
 * config to cloudSyncManager, and forwards wearable data that arrives over the Wearable
 * MessageClient. In the other direction, cloud requests arrive as broadcasts and go through
 * processRequest. That method either answers for the handheld directly, or asks a wearable and
 * parks the request in a per-node map until the wearable's reply reaches onMessageReceived. Every
 * Rx chain runs on the IO scheduler and joins one CompositeDisposable that start recreates and
 * stop disposes; start must run first, because it registers the receivers and the message listener
 * that feed everything else.
 */
package cloud.syrovel

import kotlinx.coroutines.Dispatchers
import io.reactivex.rxjava3.core.Single
import analytics.AnalyticsTracker
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.battery.alerts.BatteryAlertState
import app.battery.repository.BatteryStateRepository
import app.battery.repository.ConnectedDeviceRepository
import app.battery3.BatteryStateReader
import app.broadcast.BroadcastRegistrar
import app.cloudsync.CloudSyncManager
import app.config.AppPreferences
import app.core.AppLog
import app.devicedata.WearSyncManager
import app.devicedata2.DeviceInfoDecoder
import app.battery5.BatteryInfoProvider
import app.battery5.DeviceConnectionRegistry
import app.battery5.DeviceNameRegistry
import app.ext.addTo
import app.ext.disposeIfActive
import app.ext.lastFourChars
import app.util.runSafely
import app.extensions.registerReceiverCompat
import app.extensions.toRemoteType
import app.haptics.VibrationHelper
import app.identity.IdGenerator
import app.logging.DebugLog
import request.LogRequest
import app.monitor3.MonitorConfigStore
import app.notification.BaseMonitorNotification
import app.di2.ReceiverFlags
import app.remoteconfig.RemoteConfigManager
import app.service.CoreServiceStarter
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.util.TimeUtils
import auth2.GoogleSignInService
import battery.codec.StateDecoder
import cloud.CloudIntentKeys
import request.CloudRequest
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.belverel.galsalia.cloud.requests.CloudDeviceActions
import com.belverel.galsalia.config.MonitorConfig
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.comms.WearablePathMap
import com.belverel.sw.ion.service.EM5CombinedMonitorService
import com.belverel.sw.ion.service.HandheldMonitorRestartService
import device.update.DeviceUpdateStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import monitor.CloudDeviceMonitor
import monitor.config.codec.MonitorConfigGzipDecoder
import strange.watch.longevity.ion.database.json.LogRequestJsonConverter

/**
 * Acts both as a broadcast receiver, since start registers it with registerReceiverCompat and the
 * BroadcastRegistrar, and as a Wearable message listener. Cloud work therefore enters through two
 * doors, onReceive and onMessageReceived, and both end in the push and handle methods below.
 */
class HandheldCloudDeviceMonitor(private val context: Context,
                                private val analytics: AnalyticsTracker,
                                private val haptician: VibrationHelper,
                                private val broadcasts: IonBroadcastMap,
                                private val broadcastRegistry: BroadcastRegistrar,
                                private val logRepository: BatteryStateRepository,
                                private val batteryStateRepository: BatteryStateReader,
                                private val localDeviceRepository: BatteryInfoProvider,
                                private val connectedDeviceRepository: ConnectedDeviceRepository,
                                private val generalConfigRepository: GeneralConfigRepository,
                                private val monitorConfigRepository: MonitorConfigStore,
                                private val monitorState: BatteryAlertState,
                                private val appConfigRepository: AppPreferences,
                                private val remoteConfig: RemoteConfigManager,
                                private val cloudSyncManager: CloudSyncManager,
                                private val cloudBroadcasts: CloudIntentKeys,
                                private val cloudAuthRepository: GoogleSignInService,
                                private val deviceInfoConverter: ConnectedDeviceMapper,
                                private val actions: CloudDeviceActions,
                                private val wearableInteractor: WearSyncManager,
                                private val wearablePaths: WearablePathMap,
                                private val syncStateRepository: DeviceUpdateStore,
                                private val deviceNameRegistry: DeviceNameRegistry,
                                private val deviceConnectionRegistry: DeviceConnectionRegistry,
                                private val notificationManager: BaseMonitorNotification,
                                private val coreServiceStarter: CoreServiceStarter )

    : CloudDeviceMonitor(), MessageClient.OnMessageReceivedListener {
    // Every chain in this class both subscribes and observes on this scheduler, so success and
    // error callbacks, including those that touch the pending maps, run on IO threads rather than
    // the main thread.
    private val ioScheduler = io.reactivex.rxjava3.schedulers.Schedulers.io()
    // This is a var because a disposed CompositeDisposable immediately disposes anything added to
    // it later; start therefore swaps in a fresh instance before new chains are added.
    private var disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()

    // Maps a wearable node id to the state request waiting on it. It is filled by the stateAction
    // branch and read when that node's battery state is uploaded. A second request for the same
    // node replaces the first.
    private val pendingWearableRequests = mutableMapOf<String, CloudRequest>()
    // Despite the name, this maps a wearable node id to a pending log request for that wearable.
    // The reply on cloudLogPath is matched by sender node id.
    private val pendingHandheldRequests = mutableMapOf<String, CloudRequest>()
    // Maps a wearable node id to the id of a pending device-info request. handleDeviceInfoMessage
    // removes the entry when it acknowledges, so each stored id is acknowledged at most once.
    private val requestIdsByNode: MutableMap<String, String> = mutableMapOf()
    // Holds the parsed log request for each cloud request id. It is paired with
    // pendingHandheldRequests, and the cloudLogPath handler acts only when both maps hold matching
    // entries.
    private val logRequestsById= mutableMapOf<String, LogRequest>()
    // Maps a wearable node id to a cloud request that asked for that wearable's monitor config. It
    // is consumed when the config arrives on cloudConfigPath without the acknowledgement payload.
    private val pendingMonitorConfigRequests = mutableMapOf<String, CloudRequest>()
    // Maps a wearable node id to a config-update request sent to that wearable. The request is
    // acknowledged to the cloud only once the wearable returns the acknowledgement flag on
    // cloudConfigPath.
    private val pendingConfigRequests = mutableMapOf<String, CloudRequest>()
    // Holds the config sent to a wearable until that wearable acknowledges it. Only then is it
    // stored locally through deliverConfig, so the local store does not change before the wearable
    // accepts the config.
    private val pendingConfigs = mutableMapOf<String, MonitorConfig>()
    // Holds ids of notification requests that were shown or deliberately blocked, so a redelivered
    // request is not shown twice. It lives in memory only, and nothing in this class removes
    // entries.
    private val consumedRequestIds = mutableSetOf<String>()

    // This is read from preferences on every access rather than cached, so any change in the
    // stored node id shows up immediately in the addressee checks and upload keys.
    private val localDeviceId: String
        get() = appConfigRepository.localNodeId

    // Each access returns the repository's current snapshot. The disabledCloudDeviceIds checks
    // throughout the class therefore always see the latest list.
    private val generalConfig: GeneralConfig
        get() = generalConfigRepository.current

    // Looks up the stored config under the current local node id on every read.
    // applyConfigToCombinedMonitorService relies on this to hand the running service the config
    // that was just delivered.
    private val localMonitorConfig: MonitorConfig
        get() = monitorConfigRepository.getConfig(localDeviceId)

    // Each access calls Wearable.getMessageClient with the stored context instead of keeping a
    // client in a field.
    private val messageClient: MessageClient
        get() = Wearable.getMessageClient(context)

    // Both conditions must hold: the cloud monitor flag in the local config and a signed-in
    // account. start itself checks only sign-in.
    override fun isEnabled(): Boolean {
        return localMonitorConfig.cloudMonitorEnabled && cloudAuthRepository.isSignedIn()
    }

    override fun start() {
        // Without sign-in nothing is registered and no chains start. A later stop still runs, and
        // its unregister calls are wrapped in runSafely.
        if (!cloudAuthRepository.isSignedIn()) {
            AppLog.logStatus("EM4-HCDM: Not authenticated – Cloud Device Monitor not started")
            return
        }

        super.start()

        // Disposes chains from any earlier start before the new subscriptions below are added.
        // This keeps a repeated start from leaving old uploads running.
        disposables.disposeIfActive()
        disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()

        broadcastRegistry.registerNetworkReceiver(this)
        broadcastRegistry.registerBillingReceiver(this)
        broadcastRegistry.registerAlarmReceiver(this)
        broadcastRegistry.registerIonReceiver(this)
        broadcastRegistry.registerScheduleReceiver(this)
        // Power-connected is registered directly with the context, separately from the registrar's
        // receivers. stop unregisters it through context.unregisterReceiver.
        context.registerReceiverCompat(this, IntentFilter(Intent.ACTION_POWER_CONNECTED))

        messageClient.addListener(this)
        AppLog.logStatus("EM4-HCDM: Cloud Monitor started")

        // Pending cloud requests are flushed before initCloudMonitor starts the initial uploads
        // and observers.
        cloudSyncManager.flushRequests()

        initCloudMonitor()
    }

    override fun stop() {
        cloudSyncManager.clearRequests()
        cloudSyncManager.disposeSubscriptions()

        // Each teardown step is wrapped in runSafely so that one failure cannot skip the rest. For
        // example, Android's unregisterReceiver throws if the receiver was never registered, as
        // happens after start returned early for a signed-out user.
        runSafely { messageClient.removeListener(this) }
        runSafely { context.unregisterReceiver(this) }
        runSafely { broadcastRegistry.unregisterReceiver(this) }
        // The requests are cleared before the chains are disposed, and super.stop runs last, once
        // every listener is detached.
        disposables.disposeIfActive()

        super.stop()

        AppLog.logStatus("EM4-HCDM: Cloud monitor stopped")
    }

    // A change to the local id re-uploads handheld info. Any other id is treated as a wearable
    // node. Both paths force the upload and notify the cloud of the modification.
    override fun onDeviceChanged(deviceId: String) {
        if (cloudAuthRepository.isSignedIn()) {
            when (deviceId) {
                localDeviceId -> pushLocalDeviceInfo(
                    notify = true,
                    force = true
                )
                else -> pushWearableDeviceInfo(
                    deviceId,
                    notify = true,
                    force = true
                )
            }
        }
    }

    //region Handheld → Cloud
    private fun pushLocalDeviceInfo(
        notify: Boolean,
        force: Boolean = false
    ) {
        // Maps each emitted local info to a record and uploads it. The success callback, which
        // notifies the modification and logs, runs only once the whole upload chain completes.
        val disposable = localDeviceRepository.observeInfo()
            .map { deviceInfoConverter.toLocalRecord(it) }
            .flatMapCompletable { record -> cloudSyncManager.uploadDeviceInfo(record, force) }
            .subscribeOn(ioScheduler)
            .observeOn(ioScheduler)
            .subscribe(
                {
                    // The notification uses the plain local id, while wearable notifications use
                    // the composite localId:nodeId form.
                    if (notify) cloudSyncManager.notifyDeviceModified(localDeviceId)
                    AppLog.logMessage("EM4-HCDM Local device $localDeviceId info updated on cloud")
                },
                { error ->
                    AppLog.logService("EM4-HCDM Failed to post local device info: ${error.message}", error)
                    analytics.logException(error)
                }
            )
        disposable.addTo(disposables)
    }

    private fun pushHandheldState(request: CloudRequest? = null) {
        // When the reader has no state, the method returns quietly. Any request passed in is then
        // left unacknowledged and stays on the cloud.
        val state = batteryStateRepository.readBatteryState() ?: return

        cloudSyncManager.uploadBatteryState(state, localDeviceId)
            .subscribeOn(ioScheduler)
            .observeOn(ioScheduler)
            .subscribe(
                {
                    // Only a request addressed to this handheld in particular is passed in.
                    // Broadcast requests arrive as null, so they are not deleted from the cloud by
                    // this device.
                    request?.let { acknowledgeRequest(it.id) }
                    AppLog.logMessage("EM4-HCDM Handheld state updated on cloud")
                },
                { error ->
                    AppLog.logService("EM4-HCDM Failed to post handheld state: ${error.message}", error)
                    analytics.logException(error)
                }
            )
            .addTo(disposables)
    }

    private fun pushHandheldBatteryLog(log: LogRequest, request: CloudRequest?) {
        // Uploads only the states recorded after the timestamp carried in the parsed log request.
        // A wearable log uses the same repository call with the wearable's node id.
        logRepository.getStatesSince(localDeviceId, log.lastUpdateMs)
            .flatMapCompletable { cache -> cloudSyncManager.uploadBatteryLog(cache, localDeviceId) }
            .subscribeOn(ioScheduler)
            .observeOn(ioScheduler)
            .subscribe(
                {
                    request?.let { acknowledgeRequest(it.id) }
                    DebugLog.log("EM4-HCDM: Pushed handheld battery log to cloud")
                },
                { error ->
                    DebugLog.log("EM4-HCDM: Cloud battery log push failed: ${error.message}",
                        error
                    )
                    analytics.logException(error)
                }
            )
            .addTo(disposables)
    }

    private fun pushHandheldDeviceConfig(
            nodeId: String, config: MonitorConfig, request: CloudRequest?) {
        // Builds the cloud key for the config. With local id A and node B this gives A:B; when the
        // node is the handheld itself (A) it stays A. processRemoteConfigUpdate reads configs back
        // with the same key form.
        val outgoingId = if (localDeviceId != nodeId) "$localDeviceId:$nodeId" else nodeId
        // Single.just only wraps the config already decoded or loaded, so that the upload runs
        // inside the same scheduler and disposal handling as the other pushes.
        Single.just(config)
            .flatMapCompletable { safeConfig -> cloudSyncManager.pushMonitorConfig(outgoingId, safeConfig) }
            .subscribeOn(ioScheduler)
            .observeOn(ioScheduler)
            .subscribe(
                {
                    request?.let { acknowledgeRequest(it.id) }
                    DebugLog.log("EM4-HCDM: Pushed config for $outgoingId to cloud")
                },
                { error ->
                    DebugLog.log("EM4-HCDM: Cloud config push failed: ${error.message}",
                        error
                    )
                    analytics.logException(error)
                }
            )
            .addTo(disposables)
    }

    // Deletes the request from the cloud so other listeners stop seeing it. A failure is logged
    // and reported, and the request remains on the cloud.
    private fun acknowledgeRequest(requestId: String) {
        cloudSyncManager.deleteRequest(requestId)
            .subscribeOn(ioScheduler)
            .observeOn(ioScheduler)
            .subscribe(
                { DebugLog.log("EM4-HCDM: Request $requestId fulfilled") },
                { error ->
                    DebugLog.log("EM4-HCDM: Request $requestId fulfillment failed: ${error.message}",
                        error)
                    analytics.logException(error)
                }
            )
            .addTo(disposables)
    }
    //endregion

    //region Remote → Cloud

    private fun pushLocalWearables() {
        // Converts every connected wearable to a record and uploads them all in one call.
        connectedDeviceRepository.getDevices()
            .map { it.map(deviceInfoConverter::toConnectedRecord) }
            .flatMapCompletable { cloudSyncManager.uploadDevicesInfo(it) }
            .subscribeOn(ioScheduler)
            .observeOn(ioScheduler)
            .subscribe(
                {
                    // The syncCompleted broadcast is sent on both success and failure, so anything
                    // waiting on it always hears that the attempt finished.
                    sendLocalWearablesBroadcast()
                    DebugLog.log("EM4-HCDM: Pushed local wearables to cloud")
                },
                { error ->
                    sendLocalWearablesBroadcast()
                    DebugLog.log("EM4-HCDM: Cloud wearable push failed: ${error.message}",
                        error
                    )
                    analytics.logException(error)
                }
            )
            .addTo(disposables)
    }

    private fun pushWearableDeviceInfo(
        nodeId: String,
        notify: Boolean,
        force: Boolean = false
    ) {
        // Wearables listed in disabledCloudDeviceIds are skipped with only a log line. The same
        // guard appears before every wearable upload in this class.
        if (nodeId in generalConfig.disabledCloudDeviceIds) {
            AppLog.logMessage("EM4-HCDM Device ${nodeId.lastFourChars()} not enabled for cloud")
        } else {
            connectedDeviceRepository.getDevice(nodeId)
                .map { deviceInfoConverter.toConnectedRecord(it) }
                .flatMapCompletable { cloudSyncManager.uploadDeviceInfo(it, force) }
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .subscribe(
                    {
                        // The cloud is notified under the composite localId:nodeId form, which
                        // matches the addressee form that processRequest treats as a wearable.
                        if (notify) cloudSyncManager.notifyDeviceModified("$localDeviceId:$nodeId")
                        AppLog.logMessage("EM4-HCDM Wearable device $nodeId info updated on cloud")
                    },
                    { error ->
                        AppLog.logService("EM4-HCDM Failed to post wearable device info: ${error.message}",
                            error)
                        analytics.logException(error)
                    }
                )
                .addTo(disposables)
        }
    }

    private fun pushWearableBatteryLog(
        nodeId: String,
        request: LogRequest,
        cloudRequest: CloudRequest?) {
        // The same disabled-device guard as in pushWearableDeviceInfo. A skipped log leaves its
        // cloud request unacknowledged.
        if (nodeId in generalConfig.disabledCloudDeviceIds) {
            AppLog.logMessage("EM4-HCDM Device ${nodeId.lastFourChars()} not enabled for cloud")
        } else {
            // The wearable's log is read from the local repository, not from the wearable's reply
            // bytes. The reply only triggers the upload. The upload is tagged with both the
            // wearable id and the handheld id.
            logRepository.getStatesSince(nodeId, request.lastUpdateMs)
                .flatMapCompletable { cache ->
                    cloudSyncManager.uploadBatteryLog(
                        cache,
                        nodeId,
                        localDeviceId
                    )
                }
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .subscribe(
                    {
                        cloudRequest?.let { acknowledgeRequest(it.id) }
                        DebugLog.log("EM4-HCDM: Pushed wearable log to cloud")
                    },
                    { error ->
                        DebugLog.log("EM4-HCDM: Cloud wearable log push failed: ${error.message}",
                            error)
                        analytics.logException(error)
                    }
                )
                .addTo(disposables)
        }
    }

    //endregion

    //region Cloud → Handheld
    private fun fetchRemoteDeviceUpdate(nodeId: String) {
        // Asks the cloud for the source device's latest data and broadcasts deviceInfoChanged once
        // that completes. Errors here are logged but not sent to analytics.
        AppLog.logMessage("EM4-HCDM Fetching remote device ${nodeId.lastFourChars()} update")
        cloudSyncManager.observeDevice(nodeId)
            .subscribeOn(ioScheduler)
            .observeOn(ioScheduler)
            .subscribe(
                {
                    sendRemoteDeviceUpdateBroadcast()
                    AppLog.logMessage("EM4-HCDM Remote device ${nodeId.lastFourChars()} updated")
                },
                { error ->
                    AppLog.logService("EM4-HCDM Failed to fetch all remote devices info: ${error.message}",
                        error)
                })
            .addTo(disposables)
    }

    // Decides whether a cloud request concerns this handheld, one of its wearables or everyone,
    // and then dispatches by action. Wearable-bound actions either send a path message and
    // acknowledge at once, or park the request until the wearable's reply comes back through
    // onMessageReceived.
    private fun processRequest(request: CloudRequest) {
        AppLog.logMessage("EM4-HCDM Processing request ${request.id}: ${request.action}")
        // With local id A: addressee A:B gives wearableId B and isForWearable true; A gives
        // isForHandheld true; * gives isForAll true. An addressee naming another handheld matches
        // none of these, and the request is ignored.
        val wearableId = request.addressee.afterColon()
        val isForWearable = wearableId != null && request.addressee.beforeColon() == localDeviceId
        val isForHandheld = wearableId == null && request.addressee.beforeColon() == localDeviceId
        val isForAll = request.addressee == "*"

        AppLog.logMessage("EM4-HCDM to ${request.addressee} " +
                "isForWearable = $isForWearable isForHandheld=$isForHandheld isForAll=$isForAll")

        // Check if request is targeted to this device
        if (!(isForWearable || isForHandheld || isForAll)) return

        // Don't process messages originated from local device
        if (request.source == localDeviceId) return

        // A request for a disabled wearable is dropped without acknowledgement.
        if(wearableId != null) {
            if (wearableId in generalConfig.disabledCloudDeviceIds) return
        }

        try {
            when (request.action) {
                actions.logAction -> {
                    // This goes beyond the equality check above: any source that contains the
                    // local id is skipped, which includes composite ids of this handheld's own
                    // wearables.
                    if (request.source.contains(localDeviceId))
                        return

                    request.parameter?.let { payload ->
                        val parsedRequest = LogRequestJsonConverter.parseRequestString(payload)
                        if (isForWearable) {
                            // Parks the request under the wearable id and the parsed log request
                            // under the request id. The wearable's answer on cloudLogPath looks up
                            // both before uploading.
                            pendingHandheldRequests[wearableId!!] = request
                            logRequestsById[request.id] = parsedRequest
                            wearableInteractor.requestBatteryLogSince(wearableId, parsedRequest)
                        }

                        // A broadcast request makes the handheld upload its own log as well, but
                        // without passing the request, so this device does not delete the shared
                        // request.
                        if (isForHandheld || isForAll) {
                            pushHandheldBatteryLog(
                                parsedRequest,
                                request = if (isForHandheld) request else null
                            )
                        }
                    }
                }
                actions.stateAction -> {
                    if (request.source.contains(localDeviceId))
                        return

                    // The wearable answers on cloudStatePath. handleBatteryStateMessage then
                    // uploads that state and acknowledges the request parked here.
                    if (isForWearable) {
                        pendingWearableRequests[wearableId!!] = request
                        wearableInteractor.sendCloudStatePathToDevice(wearableId)
                    }
                    if (isForHandheld || isForAll) {
                        pushHandheldState(request = if (isForHandheld) request else null)
                    }
                }
                actions.deviceInfoAction -> {
                    if (request.source.contains(localDeviceId))
                        return

                    // Only the request id is kept, because handleDeviceInfoMessage needs nothing
                    // more than the id to acknowledge once the wearable's device data is uploaded.
                    if (isForWearable) {
                        requestIdsByNode[wearableId!!] = request.id
                        wearableInteractor.sendCloudDeviceDataPathToDevice(wearableId)
                    }
                    // For the handheld, a device-info request is answered with the same
                    // battery-state push used by stateAction.
                    if (isForHandheld || isForAll) {
                        pushHandheldState(request = if (isForHandheld) request else null)
                    }
                }
                actions.deviceInfoChangedAction -> {
                    if (request.source.contains(localDeviceId))
                        return
                    // The source of the change notice is the device whose data is fetched back
                    // from the cloud.
                    fetchRemoteDeviceUpdate(request.source)
                }
                // Vibrate and restart are acknowledged as soon as the path message is sent or the
                // local action starts, with no reply awaited. A * addressee matches neither branch
                // here, so it does nothing.
                actions.vibrateAction -> {
                    if (isForWearable) {
                        wearableInteractor.sendVibratePathToDevice(wearableId!!)
                        acknowledgeRequest(request.id)
                    }
                    else if (isForHandheld) {
                        haptician.vibrateLong(true)
                        acknowledgeRequest(request.id)
                    }
                }
                actions.restartMonitorsAction -> {
                    if (isForWearable) {
                        wearableInteractor.sendRestartMonitorsPathToNode(wearableId!!)
                        acknowledgeRequest(request.id)
                    }
                    else if (isForHandheld) {
                        HandheldMonitorRestartService.start(context.applicationContext)
                        acknowledgeRequest(request.id)
                    }
                }
                actions.monitorConfigRequestedAction -> {
                    if (isForWearable) {
                        // The wearable's config arrives on cloudConfigPath without the
                        // acknowledgement payload and goes to handleMonitorConfigMessage with this
                        // request.
                        pendingMonitorConfigRequests[wearableId!!] = request
                        wearableInteractor.sendConfigPathToDevice(wearableId, wasRequestedByCloud = true)
                    }
                    if (isForHandheld) {
                        // The handheld answers with its own stored config, uploaded under the
                        // plain local id.
                        monitorConfigRepository.getConfig(localDeviceId).let { config ->
                            pushHandheldDeviceConfig(localDeviceId, config, request)
                        }
                    }
                }
                actions.monitorConfigUpdatedAction -> {
                    if (isForWearable || isForHandheld) {
                        // request.addressee becomes the cloud config key. For a wearable that is the
                        // composite "localId:nodeId", the same form pushHandheldDeviceConfig
                        // uploads under.
                        processRemoteConfigUpdate(request.addressee, request)
                    }
                }
                actions.notificationAction -> {
                    // Blocked sources are marked consumed, so later deliveries of the same request
                    // id are dropped at the consumed check below.
                    if (request.source in generalConfig.blockNotificationsFromRemoteDeviceIds) {
                        DebugLog.log("EM4-HCDM: Notifications disallowed from ${request.source}")
                        consumedRequestIds.add(request.id)
                        return
                    }

                    if(request.id in consumedRequestIds) {
                        DebugLog.log("EM4-HCDM: Request ${request.id} already consumed")
                        return
                    }

                    // An unregistered source is not marked consumed. The same request can still
                    // show a notification later, once the device is registered.
                    if(!deviceConnectionRegistry.isRegistered(request.source)) {
                        DebugLog.log("EM4-HCDM: Device not registered ${request.source}. Notification cannot be issued")
                        return
                    }

                    // The id is recorded only after the notification is issued. A request without
                    // a body therefore stays unconsumed.
                    request.parameter?.let { text ->
                        notificationManager.notifyDeviceMessage(
                            request.source,
                            deviceConnectionRegistry.getCloudType(request.source).toRemoteType(),
                            text,
                            expandAfter = false
                        )
                        consumedRequestIds.add(request.id)
                    } ?: DebugLog.log("EM4-HCDM: No notification body for ${request.id}. Notification cannot be issued")
                }
            }
        } catch (ex: Exception) {
            // Any exception thrown while handling, for example from parsing the log payload, ends
            // here. The request is not acknowledged and remains on the cloud.
            analytics.logException(ex)
            DebugLog.log("EM4-HCDM: Request ${request.id} processing failed: ${ex.message}",
                ex)
        }
    }

    // Fetches the updated config stored under nodeId, which is the request's addressee, and routes
    // it. For a wearable the config is sent on and kept pending until the wearable acknowledges
    // it. For the handheld it is stored, applied and acknowledged at once.
    private fun processRemoteConfigUpdate(nodeId: String, request: CloudRequest) {
        cloudSyncManager.getMonitorConfig(nodeId)
            .subscribeOn(ioScheduler)
            .observeOn(ioScheduler)
            .subscribe(
                { config ->
                    val afterColon = request.addressee.afterColon()
                    // Targeting is worked out again from the addressee. processRequest has already
                    // checked that the part before the colon is this handheld.
                    val isForWearable = afterColon != null
                    val isForHandheld = !isForWearable && request.addressee.beforeColon() == localDeviceId
                    if (isForWearable) {
                        if (afterColon in generalConfig.disabledCloudDeviceIds) {
                            AppLog.logMessage("EM4-HCDM Device ${afterColon?.lastFourChars()} not enabled for cloud")
                            return@subscribe
                        }
                        // The request and config are parked under the wearable id. The
                        // acknowledgement handler on cloudConfigPath acknowledges the request and
                        // stores the config later.
                        pendingConfigRequests[afterColon!!] = request
                        pendingConfigs[afterColon] = config
                        wearableInteractor.sendMonitorConfig(
                            afterColon,
                            config,
                            useCloudPath = true
                        )
                        // The registry receives the nickname carried in the fetched config, for
                        // the wearable here and for the handheld in the branch below.
                        deviceNameRegistry.onPurchaseRestored(afterColon, config.nickname)

                        pushWearableDeviceInfo(afterColon, notify = true, force = true)
                    }
                    else if (isForHandheld) {
                        // The config is stored before applyConfigToCombinedMonitorService runs,
                        // because that method reads localMonitorConfig back from the same store.
                        monitorConfigRepository.deliverConfig(nodeId, config)
                        applyConfigToCombinedMonitorService()
                        acknowledgeRequest(request.id)

                        deviceNameRegistry.onPurchaseRestored(nodeId, config.nickname)

                        pushLocalDeviceInfo(notify = true, force = true)
                    }

                    // Send configUpdatedAction broadcast
                    val sendUpdate: Intent = Intent(broadcasts.configUpdatedAction)
                    // The extra carries the wearable id for a wearable update and otherwise the
                    // addressee. The broadcast is skipped only when a disabled wearable returned
                    // early above.
                    sendUpdate.putExtra(broadcasts.deviceIdKey, afterColon ?: nodeId)
                    context.sendBroadcast(sendUpdate)
                    AppLog.logMessage("EM4-HCDM All remote device info updated on cloud")
                },
                { error ->
                    AppLog.logService("EM4-HCDM Failed to fetch all remote devices info: ${error.message}",
                        error)
                })
            .addTo(disposables)
    }

    // When the combined service is not running it is started on an IO coroutine and picks the
    // config up on its own. When it is running, the freshly stored local config is pushed into it.
    private fun applyConfigToCombinedMonitorService() {
        if (!EM5CombinedMonitorService.isRunning()) {
            CoroutineScope(Dispatchers.IO).launch {
                coreServiceStarter.startCoreService(EM5CombinedMonitorService)
            }
        } else {
            EM5CombinedMonitorService.getRunningService()?.onMonitorConfigChanged(localMonitorConfig)
        }
    }

    // Sets up cloud sync at start. It first uploads handheld info without notifying and the
    // current handheld state, then broadcasts the cloud state path to wearables, and then observes
    // devices followed by battery states.
    private fun initCloudMonitor() {
        pushLocalDeviceInfo(notify = false)
        pushHandheldState()
        wearableInteractor.broadcastCloudStatePath()
        // andThen starts battery-state observation only after device observation completes without
        // error.
        cloudSyncManager.observeDevices()
            .andThen(cloudSyncManager.observeBatteryStates())
            .subscribeOn(ioScheduler)
            .observeOn(ioScheduler)
            .subscribe(
                {
                    // The connected wearables are uploaded whether initialisation succeeded or
                    // failed, so the wearable list and its syncCompleted broadcast are not held
                    // back by an error.
                    pushLocalWearables()
                    DebugLog.log("EM4-HCDM: Cloud monitor init complete")
                },
                { error ->
                    pushLocalWearables()
                    DebugLog.log("EM4-HCDM: Cloud monitor init failed: ${error.message}",
                        error
                    )
                    analytics.logException(error)
                }
            )
            .addTo(disposables)
    }

    //endregion

    // -----------------------------
    // System events handling
    // -----------------------------
    override fun onMessageReceived(messageEvent: MessageEvent) {
        // Every message's path and raw bytes are logged before dispatch. A path not listed below
        // is ignored.
        AppLog.logMessage("EM4-HCDM: Message Received on ${messageEvent.path}/(${messageEvent.data.contentToString()})")

        when (messageEvent.path) {
            wearablePaths.cloudDeviceDataPath -> {
                AppLog.logMessage("EM4-HCDM: Processing device info from ${messageEvent.sourceNodeId.lastFourChars()}")
                handleDeviceInfoMessage(messageEvent.sourceNodeId, messageEvent.data)
            }

            wearablePaths.cloudStatePath -> {
                AppLog.logMessage("EM4-HCDM: Processing battery state from ${messageEvent.sourceNodeId.lastFourChars()}")
                handleBatteryStateMessage(messageEvent.sourceNodeId, messageEvent.data)
            }

            wearablePaths.cloudLogPath -> {
                try {
                    AppLog.logMessage("EM4-HCDM: Processing battery state from ${messageEvent.sourceNodeId.lastFourChars()}")
                    // Acts only when a log request is parked for the sender and its parsed request
                    // still exists. A log reply that nothing requested does nothing.
                    if (pendingHandheldRequests.containsKey(messageEvent.sourceNodeId)
                        && logRequestsById.containsKey(
                            pendingHandheldRequests[messageEvent.sourceNodeId]!!.id)) {
                        val pendingRequest = pendingHandheldRequests[messageEvent.sourceNodeId]!!
                        pushWearableBatteryLog(
                            nodeId = messageEvent.sourceNodeId,
                            request = logRequestsById[pendingRequest.id]!!,
                            cloudRequest = pendingRequest
                                .takeIf { it.addressee != "*" }// Acknowledge request only if it is targeted
                        )

                        // Both entries are removed right after the upload is started, so a second
                        // reply from the same node cannot upload again for the same request.
                        pendingHandheldRequests.remove(messageEvent.sourceNodeId)
                        logRequestsById.remove(pendingRequest.id)
                    }
                } catch (ex: Exception) {
                    analytics.logException(ex)
                }
            }

            wearablePaths.cloudConfigPath -> {
                // The same path carries two messages. A payload equal to the acknowledgement flag
                // confirms a config the handheld sent, and any other payload is a config sent up
                // by the wearable.
                if (messageEvent.data.contentEquals(ReceiverFlags.acknowledgement())) {
                    AppLog.logMessage("EM4-HCDM: Monitor config acknowledged by ${messageEvent.sourceNodeId.lastFourChars()}")
                    if (pendingConfigRequests.containsKey(messageEvent.sourceNodeId)){
                        acknowledgeRequest(
                            pendingConfigRequests[messageEvent.sourceNodeId]!!.id
                        )
                        pendingConfigRequests.remove(messageEvent.sourceNodeId)
                        // The parked config is stored locally only now, after the wearable has
                        // confirmed it.
                        pendingConfigs[messageEvent.sourceNodeId]?.let {
                            monitorConfigRepository.deliverConfig(messageEvent.sourceNodeId, it) }
                        runSafely { pendingConfigs.remove(messageEvent.sourceNodeId) }
                    }
                } else if (pendingMonitorConfigRequests.containsKey(messageEvent.sourceNodeId)) {
                    AppLog.logMessage("EM4-HCDM: Processing monitor config from ${messageEvent.sourceNodeId.lastFourChars()}")
                    handleMonitorConfigMessage(
                        messageEvent.sourceNodeId,
                        messageEvent.data,
                        request = pendingMonitorConfigRequests[messageEvent.sourceNodeId]!!
                    )
                    pendingMonitorConfigRequests.remove(messageEvent.sourceNodeId)
                }
            }
        }
    }

    //region Wearable → Cloud
    private fun handleBatteryStateMessage(
        nodeId: String,
        data: ByteArray) {
        // Unlike the other two handlers, this one has no early return and uses an else branch,
        // with the same effect: disabled nodes are skipped.
        if (nodeId in generalConfig.disabledCloudDeviceIds) {
            AppLog.logMessage("EM4-HCDM Device ${nodeId.lastFourChars()} not enabled for cloud")
        }
        else {
            // StateDecoder is applied as a mapping function to the raw bytes. The decoded state is
            // uploaded under the key IdGenerator composes from the wearable and handheld ids.
            Single.just(data)
                .map(StateDecoder)
                .flatMapCompletable {
                    cloudSyncManager.uploadBatteryState(
                        it,
                        IdGenerator.composeKey(nodeId, localDeviceId)
                    )
                }
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .subscribe(
                    {
                        AppLog.logMessage("EM4-HCDM Wearable $nodeId state updated on cloud")
                        // The pending state request for this node, if any, is acknowledged once
                        // the upload succeeds.
                        if (pendingWearableRequests.containsKey(nodeId)) {
                            acknowledgeRequest(pendingWearableRequests[nodeId]!!.id)
                        }
                    },
                    { error ->
                        AppLog.logService(
                            "EM4-HCDM Failed to post wearable $nodeId state: ${error.message}",
                            error
                        )
                        analytics.logException(error)
                    }
                )
                .addTo(disposables)
        }
    }

    private fun handleDeviceInfoMessage(nodeId: String, data: ByteArray) {
        if (nodeId in generalConfig.disabledCloudDeviceIds) {
            AppLog.logMessage("EM4-HCDM Device ${nodeId.lastFourChars()} not enabled for cloud")
            return
        }

        // zipWith pairs the bytes with the node id, so DeviceInfoDecoder receives both when
        // building the device info that is converted and uploaded.
        Single.just(data)
            .zipWith(Single.just(nodeId), DeviceInfoDecoder)
            .map { deviceInfoConverter.toConnectedRecord(it) }
            .flatMapCompletable { record -> cloudSyncManager.uploadDeviceInfo(record) }
            .subscribeOn(ioScheduler)
            .observeOn(ioScheduler)
            .subscribe(
                {
                    // remove returns the parked request id and clears the entry in one step. This
                    // acknowledges it exactly once, and does nothing for unrequested updates.
                    requestIdsByNode.remove(nodeId)?.let { acknowledgeRequest(it) }
                    AppLog.logMessage("EM4-HCDM Wearable device $nodeId info updated on cloud")
                },
                { error ->
                    AppLog.logService("EM4-HCDM Failed to post wearable device info: ${error.message}",
                        error)
                    analytics.logException(error)
                }
            )
            .addTo(disposables)
    }

    private fun handleMonitorConfigMessage(
        nodeId: String,
        data: ByteArray,
        request: CloudRequest) {
        if (nodeId in generalConfig.disabledCloudDeviceIds) {
            AppLog.logMessage("EM4-HCDM Device ${nodeId.lastFourChars()} not enabled for cloud")
            return
        }

        // The bytes are decoded with MonitorConfigGzipDecoder, and the config is uploaded through
        // pushHandheldDeviceConfig. That uploads it under the composite localId:nodeId key and
        // acknowledges the cloud request afterwards.
        Single.just(data)
            .map(MonitorConfigGzipDecoder)
            .subscribeOn(ioScheduler)
            .observeOn(ioScheduler)
            .subscribe(
                { config ->
                    pushHandheldDeviceConfig(nodeId, config, request)
                    AppLog.logMessage("I4-WLS: Config received from wearable")
                },
                { error ->
                    AppLog.logService("I4-WLS: Wearable config fetch failed: ${error.message}",
                        error)
                    analytics.logException(error)
                }
            )
            .addTo(disposables)
    }

    private fun sendRemoteDeviceUpdateBroadcast() {
        // Sent after fetchRemoteDeviceUpdate finishes, so other components can reload remote
        // device data.
        context.sendBroadcast(Intent(cloudBroadcasts.deviceInfoChanged))
    }

    private fun sendLocalWearablesBroadcast() {
        // Sent by pushLocalWearables after the wearable upload attempt, whether it succeeded or
        // failed.
        context.sendBroadcast(Intent(cloudBroadcasts.syncCompleted))
    }

    //endregion

    override fun onReceive(context: Context, intent: Intent) {
        // Receives the power-connected broadcast registered in start, plus the actions handled
        // below, which come in through the BroadcastRegistrar.
        AppLog.logMessage("EM4-HCDM: Broadcast Received ${intent.action}")
        when (intent.action) {
            // On power-connected, expired cloud state is cleared and the current handheld state is
            // uploaded again.
            Intent.ACTION_POWER_CONNECTED -> {
                AppLog.logMessage("EM4-HCDM: Power connected, clearing expired requests on cloud")

                // Clear expired requests from cloud
                cloudSyncManager.clearCloudState()

                // Push handheld state
                pushHandheldState()
            }

            // A newly added wearable is uploaded without forcing and without a modification
            // notice. A broadcast without a device id is ignored.
            broadcasts.deviceAddedAction -> {
                intent.getStringExtra(broadcasts.deviceIdKey)?.let { nodeId ->
                    // Push device info to cloud
                    pushWearableDeviceInfo(
                        nodeId = nodeId,
                        notify = false
                    )
                }
            }

            // processRemoteConfigUpdate sends this same action, so a config update received from
            // the cloud also leads here to an upload of the wearable's info without a notice.
            broadcasts.configUpdatedAction -> {
                intent.getStringExtra(broadcasts.deviceIdKey)?.let { nodeId ->
                    // Push device info to cloud
                    pushWearableDeviceInfo(nodeId, false)
                }
            }

            broadcasts.localDeviceInfoChangedAction -> {
                pushHandheldState()
            }

            // Records the current time as the last-updated mark for the node named in the
            // broadcast.
            broadcasts.logUpdatedAction -> {
                intent.getStringExtra(broadcasts.deviceIdKey)?.let { nodeId ->
                    syncStateRepository.setLastUpdated(nodeId, TimeUtils.nowMillis())
                }
            }

            // Cloud requests come in as broadcasts carrying a parcelable CloudRequest. Without
            // that extra, nothing is processed.
            cloudBroadcasts.request -> {
                intent.getParcelableExtra<CloudRequest>(cloudBroadcasts.requestKey)?.let {
                    processRequest(it)
                }
            }
        }
    }
}
