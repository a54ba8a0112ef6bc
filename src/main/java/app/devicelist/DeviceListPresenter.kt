/*
 * Presents the device list, combining the phone's own battery info, paired wearables and
 * cloud-synced devices, each with its latest battery state. Broadcasts, periodic wearable-node
 * polls and user actions update shared id lists and a battery-state map on the main thread. Each
 * update ends in refreshDeviceList, which rebuilds the whole list and pushes it to the view.
 * onStart registers the receiver, starts both timers and runs a forced refresh; onStop undoes
 * these steps. Dialog listeners are set in attach and cleared in onDestroy.
 */
package app.devicelist

import alert.chime.ChimePlayer
import analytics.AnalyticsTracker
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.analytics.events.DeviceListEvents
import mvp.BasePresenter
import app.analytics.events.LogViewerEvents
import app.analytics.events.PermissionEvents
import app.analytics.events.RatingEvents
import app.analytics.events.WarnEvents
import app.battery.repository.BatteryStateRepository
import app.battery.repository.CloudDeviceRepository
import app.battery.repository.ConnectedDeviceRepository
import app.battery3.BatteryStateReader
import app.battery5.BatteryInfoProvider
import app.billing.BillingService
import app.billing3.Feature
import app.broadcast.BroadcastRegistrar
import app.cloudsync.CloudSyncManager
import app.config.AppPreferences
import app.config2.GeneralConfigRepository
import app.connection.DeviceListItem
import app.core.AppLog
import battery.BatteryState
import app.devicedata.WearSyncManager
import app.engagement.SrdTrigger
import app.ext.addTo
import app.ext.disposeIfActive
import app.ext.ifBothNotNull
import app.logging.DebugLog
import app.promo.ErrorReporter
import app.rating.RatingDialogManager
import app.remoteconfig.RemoteConfigManager
import app.scheduling2.ExactAlarmChecker
import app.scheduling2.NotificationPermissionChecker
import app.solar.ThemeProvider
import app.timer.ElapsedTimeTracker
import app.util.JsonUtils
import app.util.TimeUtils
import auth2.GoogleSignInService
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.Node
import com.belverel.sw.ion.billing.broadcasts.BillingBroadcastMap
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import io.reactivex.rxjava3.core.Single
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import monitor.service.MonitorServiceCheck
import app.status.MonitorStatus
import java.util.concurrent.TimeUnit

/**
 * attach must run before onStart so the dialog managers' callbacks, which showPendingDialogs in
 * onStart can fire, already point at a view.
 */
class DeviceListPresenter(private val analytics: AnalyticsTracker,
                          private val broadcasts: IonBroadcastMap,
                          private val billingBroadcasts: BillingBroadcastMap,
                          private val broadcastRegistry: BroadcastRegistrar,
                          private val wearableInteractor: WearSyncManager,
                          private val appConfig: AppPreferences,
                          private val generalConfigRepository: GeneralConfigRepository,
                          private val solarRepository: ThemeProvider,
                          private val batteryStateRepository: BatteryStateReader,
                          private val localDeviceRepository: BatteryInfoProvider,
                          private val connectedDeviceRepository: ConnectedDeviceRepository,
                          private val deviceMapper: DeviceListBuilder,
                          private val remoteConfig: RemoteConfigManager,
                          private val socialDialogManager: SrdTrigger,
                          private val rnfPromoDialogManager: ErrorReporter,
                          private val ratingDialogManager: RatingDialogManager,
                          private val electrophone: ChimePlayer,
                          private val cloudAuthRepository: GoogleSignInService,
                          private val cloudDeviceRepository: CloudDeviceRepository,
                          private val cloud: CloudSyncManager,
                          private val billingRepository: BillingService,
                          private val alarmManagerPermissionUtil: ExactAlarmChecker,
                          private val postNotificationsPermissionUtil: NotificationPermissionChecker,
                          private val monitorServiceCheck: MonitorServiceCheck,
                          private val batteryLogRepository: BatteryStateRepository) : BasePresenter<DeviceListView>() {
    // Holds the single in-flight list rebuild. It is disposed before each new rebuild and in
    // onStop, so only the newest result reaches the view.
    private var devicesSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    // Periodic wearable-node poll, started in onStart and disposed in onStop.
    private var refreshSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    private var statusSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    // Reassigned on every poll tick by updateConnectedNodes.
    private var nodesSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    private var prolongedUseSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    // Cancelled before each new monitor check and in onStop, so at most one collector runs from
    // this field.
    private var monitorStatusJob: Job? = null

    // Time of the last cloud reset in refreshDeviceStates. Because it starts at 0, the first
    // forced refresh's age is the current epoch time, which exceeds any realistic interval.
    private var lastRefreshMillis: Long = 0

    // Holds one-shot loads, deletes and node checks. It is disposed only in onDestroy, so these
    // survive a stop/start cycle.
    private val disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()

    private val refreshTimer = ElapsedTimeTracker()
    private val prolongedUseTimer = ElapsedTimeTracker()

    // Battery states keyed by device id, taken from the local reader (under localNodeId), wearable
    // broadcasts and the cloud. Each rebuild reads the same map instance through Single.just.
    private val batteryStates = mutableMapOf<String, BatteryState>()
    // Expiry times only for states received from wearable broadcasts. On a poll, an expired entry
    // is dropped together with its state, and the state is requested again.
    private val stateExpiryTimes = mutableMapOf<String, Long>()
    // Ids may repeat because loads and broadcasts append without checks. Only contains is used on
    // this list.
    private val wearableIds = mutableListOf<String>()
    private val cloudIds = mutableListOf<String>()
    // Computed once on first use, so later config changes are ignored. Example: a refresh rate of
    // 30 s gives (30 + 10) s = 40,000 ms.
    private val staleTimeout by lazy { TimeUnit.SECONDS.toMillis(generalConfig.deviceListRefreshRateSeconds + 10) }

    // Never reset in this class, so the prolonged-use warning shows at most once per presenter.
    private var prolongedWarningShown = false
    // Set when the rating branch of showPendingDialogs is chosen, which also blocks that branch
    // for the rest of this presenter's life.
    private var wasBatteryPromptShown = false
    private var wasSocialPromptShown = false
    private var wasFeedbackPromptShown = false
    // Stays empty until the first poll succeeds. The prolonged-use warning requires it to be
    // non-empty.
    private var connectedNodeIds: List<String> = emptyList()

    // Read from remote config on every access. It is the maximum age of a cloud device's state for
    // a tap to show device info; for example, 300 s gives 300,000 ms.
    private val promptInterval get() = TimeUnit.SECONDS.toMillis(remoteConfig.handheldDeviceListRemoteStateExpirySeconds)
    // Minimum gap between cloud resets in refreshDeviceStates, also read on every access.
    private val refreshInterval get() = TimeUnit.SECONDS.toMillis(remoteConfig.remoteDeviceListMinimumRefreshIntervalSeconds)

    private val generalConfig get() = generalConfigRepository.current
    // Interval handed to the refresh timer, derived from the same config value as staleTimeout but
    // read on every access.
    private val monitorPollInterval get() = TimeUnit.SECONDS.toMillis(generalConfig.deviceListRefreshRateSeconds)
    // Passed to the view with every list update.
    private val isLocalMonitorActive get() = generalConfig.showRemoteDevicesSection && cloudAuthRepository.isSignedIn()

    // A single receiver is registered five ways in onStart. The when checks actions in order, and
    // any action that matches no branch still triggers a rebuild.
    private val statusReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                // Battery change of this phone: the list is rebuilt so the local state is read
                // again.
                Intent.ACTION_BATTERY_CHANGED -> {
                    refreshDeviceList()
                    AppLog.verbose("I4-DL: Local device changed")
                }

                // Only removes an entry from the view; no rebuild follows.
                broadcasts.themeTrialEndedAction -> {
                    view?.removeDevice(localBatteryState)
                }

                billingBroadcasts.trialEndedAction -> {
                    refreshDeviceList()
                }

                broadcasts.deviceAddedAction -> {
                    val deviceId = intent.getStringExtra(broadcasts.deviceIdKey)

                    // Only the id comes with the broadcast. The id is appended even when already
                    // listed; lookups use contains, so repeats do not change behaviour.
                    deviceId?.let { deviceId ->
                        wearableIds += deviceId

                        // Sends the billing payload to the new device before the list is rebuilt.
                        wearableInteractor.sendCombinedBillingPayload(deviceId)

                        refreshDeviceList()
                    }
                }

                broadcasts.deviceBatteryStateAction -> {
                    val deviceId = intent.getStringExtra(broadcasts.deviceIdKey)
                    // as? yields null for a missing extra or one of another type, and
                    // ifBothNotNull then skips the whole update.
                    val batteryState = intent.getSerializableExtra(broadcasts.batteryStateKey) as? BatteryState

                    ifBothNotNull(deviceId, batteryState) { deviceId, batteryState ->
                        AppLog.debug("I4-DL: Device list received battery state for $deviceId: ${JsonUtils.toJsonString(batteryState)}, expiring in 2m")
                        batteryStates[deviceId] = batteryState
                        // Example: now = 1,000,000 and staleTimeout = 40,000 give 1,040,000. The
                        // first poll at or after that time drops this state.
                        stateExpiryTimes[deviceId] = TimeUtils.nowMillis() + staleTimeout

                        refreshDeviceList()
                    }
                }

                cloud.getBroadcasts().monitorConfigChanged -> {
                    refreshDeviceList()
                }

                cloud.getBroadcasts().batteryStateChanged -> {
                    // putAll overwrites matching ids but keeps ids the cloud no longer reports.
                    batteryStates.putAll(cloud.getBatteryStates())
                    refreshDeviceList()
                }

                cloud.getBroadcasts().batteryStateRemoved -> {
                    val deviceId = intent.getStringExtra(cloud.getBroadcasts().deviceId)

                    if (deviceId != null) {
                        // Removes only the state. Any expiry entry stays and is cleared by the
                        // next poll that finds it expired.
                        batteryStates.remove(deviceId)
                    }

                    refreshDeviceList()
                }

                cloud.getBroadcasts().deviceInfoChanged -> {
                    val deviceId = intent.getStringExtra(cloud.getBroadcasts().deviceId)

                    if (deviceId != null) {
                        // Appended without a check, like wearableIds.
                        cloudIds += deviceId
                    }

                    refreshDeviceList()
                }

                cloud.getBroadcasts().batteryLogChanged -> {
                    refreshDeviceList()
                }

                cloud.getBroadcasts().signedOut -> {
                    // Clearing cloudIds stops taps on those devices from taking the cloud branch
                    // of onDeviceTap. The states already merged into batteryStates are not cleared
                    // here.
                    cloud.clearLocalStates()

                    cloudIds.clear()

                    refreshDeviceList()
                }

                else -> refreshDeviceList()
            }
        }
    }

    // Called from onStart only when signed in. Each call appends ids again, and repeats are
    // harmless because only contains is used. On failure the error is logged and the ids stay as
    // they were.
    private fun loadCloudDevices() {
        cloudDeviceRepository
            .getDevices()
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                {
                    devices ->
                    cloudIds += devices.map { it.id }

                    DebugLog.info("EM4-DLP: ${devices.size} remote device id's loaded")
                },
                {
                    error -> DebugLog.log("EM4-DLP: Remote device lookup failed: ${error.message}", error)
                }
            )
            .addTo(disposables)
    }

    // Called on every onStart. The list fills asynchronously, so a rebuild or tap that comes
    // before it finishes sees fewer wearable ids.
    private fun loadWearableDevices() {
        connectedDeviceRepository
            .getDevices()
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                {
                    devices ->
                    wearableIds += devices.map { it.id }

                    DebugLog.info("EM4-DLP: ${devices.size} wearable device id's loaded")
                },
                {
                    error -> DebugLog.log("EM4-DLP: Wearable device lookup failed: ${error.message}", error)
                }
            )
            .addTo(disposables)
    }

    // The else-if chain picks at most one branch per call, in priority order: rating, social, then
    // promo. A flag is set as soon as its branch is taken, even when the manager itself decides
    // not to show anything.
    private fun showPendingDialogs() {
        // Only display one dialog at a time
        if (remoteConfig.isShowRatingDialogInDeviceList && !ratingDialogManager.hasRated && !wasBatteryPromptShown) {
            ratingDialogManager.maybeShowDialog()
            wasBatteryPromptShown = true
        }
        else if (remoteConfig.isFeatureSocialReminderDialogEnabled && !socialDialogManager.isDisabled && remoteConfig.isShowSocialDialogInDeviceList && !wasSocialPromptShown) {
            socialDialogManager.trigger()
            wasSocialPromptShown = true
        }
        else if (!rnfPromoDialogManager.hasBeenDisplayed() && !billingRepository.isPurchased(Feature.CloudNotificationForwarding)
            && remoteConfig.isFeatureRemoteNotificationForwardingPromoDialogEnabled && cloudAuthRepository.isSignedIn() && !wasFeedbackPromptShown) {
            rnfPromoDialogManager.displayDialog()
            wasFeedbackPromptShown = true
        }
    }

    // Each request flag is stored in appConfig, so each permission is prompted at most once across
    // sessions. Example: alarms not allowed and never asked, notifications on gives
    // setButtonsEnabled(true, false), and only the alarm flag and event are recorded.
    private fun checkPermissions() {
        val needsAlarmManagerAccess = !appConfig.isExactAlarmPermissionRequestedOnce && !alarmManagerPermissionUtil.canScheduleExactAlarms2()
        val needsNotificationAccess = !appConfig.isPostNotificationsPermissionRequestedOnce && !postNotificationsPermissionUtil.areNotificationsEnabled()

        if (needsAlarmManagerAccess || needsNotificationAccess) {
            view?.setButtonsEnabled(needsAlarmManagerAccess, needsNotificationAccess)

            if (needsAlarmManagerAccess) {
                appConfig.isExactAlarmPermissionRequestedOnce = true
                analytics.logEvents(PermissionEvents.exactAlarmRequested())
            }

            if (needsNotificationAccess) {
                appConfig.isPostNotificationsPermissionRequestedOnce = true
                analytics.logEvents(PermissionEvents.notificationsRequested())
            }
        }
    }

    fun onLoadComplete() {
        view?.showCloudAuth()
    }

    // Branch order matters. The localNodeId match wins first, then cloud ids, then wearable ids;
    // an id in none of them does nothing.
    fun onDeviceTap(id: String, name: String) {
        when {
            id == currentUserEmail -> view?.showDialogText(id, name)
            cloudIds.contains(id) -> {
                if (batteryStates.keys.contains(id)) {
                    // The key check above means this lookup finds a value. The age is measured
                    // from the state's own timestamp, not from its arrival time.
                    val batteryStateAge = TimeUtils.nowMillis() - batteryStates[id]!!.timestamp

                    // Example: promptInterval 300,000 and a state 100,000 ms old shows device
                    // info. At 400,000 ms old the code falls through to openUrl.
                    if (batteryStateAge < promptInterval) {
                        view?.showLocalDeviceInfo(id, name)
                        return
                    }
                }

                view?.openUrl(id, name)
            }

            // A wearable with any stored state, stale or not, goes to showErrorDevice. Without a
            // state it goes to openSettings.
            wearableIds.contains(id) -> {
                if (batteryStates.keys.contains(id)) {
                    view?.showErrorDevice(id, name)
                }
                else {
                    view?.openSettings(id, name)
                }
            }
        }
    }

    // A long press takes exactly the tap routing.
    fun onDeviceLongPress(id: String, name: String) {
        onDeviceTap(id, name)
    }

    // Reads the current grant state on every call. It navigates back only when notifications are
    // enabled, and logs a granted or denied event for both permissions each time.
    fun onPermissionsChanged() {
        val hasAlarmManagerAccess = alarmManagerPermissionUtil.canScheduleExactAlarms2()
        val hasNotificationsAccess = postNotificationsPermissionUtil.areNotificationsEnabled()

        if (hasNotificationsAccess) {
            view?.navigateBack()
        }

        analytics.logEvents(if (hasAlarmManagerAccess) PermissionEvents.exactAlarmGranted() else PermissionEvents.exactAlarmDenied())
        analytics.logEvents(if (hasNotificationsAccess) PermissionEvents.notificationsGranted() else PermissionEvents.notificationsDenied())
    }

    // The id is added to the stored hidden list through a config commit before the screen finishes
    // and the list is rebuilt.
    fun onDeviceDismissed(id: String, name: String) {
         generalConfigRepository.commit {
             it.hiddenDeviceIds += id
         }

        view?.finishScreen()
        refreshDeviceList()
    }

    fun onBatteryLogClicked() {
        view?.refreshList()
        analytics.logEvents(LogViewerEvents.infoClicked())
    }

    // The refresh indicator is used only when enabling and either cloud feature is purchased. All
    // other cases, including disabling, go to setLoadingVisible.
    fun onBillingStateChanged(isEnabled: Boolean) {
        if (isEnabled && (billingRepository.isPurchased(Feature.AdditionalCloudDevices) || billingRepository.isPurchased(Feature.CloudNotificationForwarding))) {
            view?.setRefreshing(isEnabled)
        }
        else {
            view?.setLoadingVisible(isEnabled)
        }
    }

    // A forced refresh, so a cloud reset may run, still limited by refreshInterval.
    fun onSyncRequested() {
        wearableInteractor.broadcastStatePath()
        refreshDeviceList(true)
    }

    // onErrorResumeNext retries the delete once. Only a second failure reaches the error handler.
    // The view is updated right away, without waiting for the delete.
    fun onCloudDeviceRemoved(id: String, name: String) {
        cloud.syncBatteryState(id)

        cloudDeviceRepository
            .delete(id)
            .onErrorResumeNext {
                cloudDeviceRepository.delete(id)
            }
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                {
                    refreshDeviceList()
                    DebugLog.info("EM4-DLP: Cloud device data deleted")
                },
                {
                    error -> DebugLog.log("EM4-DLP: Cloud device delete failed: ${error.message}", error)
                }
            )
            .addTo(disposables)

        view?.showDevices(name)
    }

    // andThen runs the local record, battery log and cloud removals in that order. A failure stops
    // the later steps and goes to the error handler.
    fun onWearableDeviceRemoved(id: String, name: String) {
        connectedDeviceRepository
            .delete(id)
            .andThen(batteryLogRepository.delete(id))
            .andThen(cloud.removeDeviceFromCloud(id))
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                {
                    refreshDeviceList()
                    DebugLog.info("EM4-DLP: Wearable device data deleted")
                },
                {
                    error -> DebugLog.log("EM4-DLP: Wearable device delete failed: ${error.message}", error)
                }
            )
            .addTo(disposables)

        view?.showDevices(name)
    }

    fun onDeviceSaved() {
        view?.showConfirmation(localDeviceRepository.deviceId, localDeviceRepository.deviceName)
    }

    // Clears the listeners set in attach so the managers stop calling into this presenter, then
    // disposes the one-shot work.
    override fun onDestroy() {
        ratingDialogManager.showDialogAction = null
        socialDialogManager.setListener(null)
        rnfPromoDialogManager.subscribe(null)
        billingRepository.shutdown()

        disposables.dispose()

        super.onDestroy()
    }

    // Reverses onStart. Disposing devicesSubscription stops a pending rebuild from reaching the
    // view, while work in disposables keeps running.
    override fun onStop() {
        runIfSignedIn {
            cloud.clearLocalStates()
        }

        disposeIfActive(devicesSubscription)
        disposeIfActive(statusSubscription)
        monitorStatusJob?.cancel()

        broadcastRegistry.unregisterReceiver(statusReceiver)
        stopProlongedUseMonitor()
        stopRefreshTimer()

        super.onStop()
    }

    // Receivers are registered before the first rebuild, so broadcasts that arrive during loading
    // also trigger rebuilds. The forced refresh allows a cloud reset when signed in.
    override fun onStart() {
        super.onStart()

        billingRepository.refresh()

        with(broadcastRegistry) {
            registerBatteryReceiver(statusReceiver)
            registerAlarmReceiver(statusReceiver)
            registerUpdateReceiver(statusReceiver)
            registerIonReceiver(statusReceiver)
            registerSyncReceiver(statusReceiver)
        }

        startRefreshTimer()
        startProlongedUseMonitor()

        loadWearableDevices()

        refreshDeviceList(true)

        runIfSignedIn {
            loadCloudDevices()
            cloud.flushRequests()
            cloud.subscribeToStateUpdates()
        }

        showPendingDialogs()
        checkPermissions()
    }

    // Asks wearables, and when signed in the cloud paths too, to resend device data and state. It
    // then tells the cloud the local device changed and starts a new monitor-status check.
    override fun onResume() {
        super.onResume()

        analytics.logEvents(DeviceListEvents.viewed())

        wearableInteractor.broadcastDeviceDataPath()
        wearableInteractor.broadcastStatePath()

        runIfSignedIn {
            wearableInteractor.broadcastCloudDeviceDataPath()
            wearableInteractor.broadcastCloudStatePath()
        }

        view?.removeDevice(solarRepository.theme)

        runIfSignedIn {
            cloud.notifyDeviceModified(localDeviceId)
        }

        checkLocalDeviceMonitorStatus()
    }

    override fun attach(view: DeviceListView) {
        super.attach(view)

        // This callback captures the view passed to attach, while the other two read the
        // presenter's current view property when they fire.
        ratingDialogManager.showDialogAction = {
            analytics.logEvents(if (remoteConfig.isFeatureGooglePlayRatingApi) RatingEvents.ratingPlayDialogDisplayed() else RatingEvents.ratingFleetDialogDisplayed())

            view.setEmptyVisible(remoteConfig.isFeatureGooglePlayRatingApi)
        }

        socialDialogManager.setListener {
            this@DeviceListPresenter.view?.showPairingScreen()
        }

        rnfPromoDialogManager.subscribe {
            this@DeviceListPresenter.view?.showLocationPermission()
        }
    }

    val localBatteryState get() = solarRepository.theme
    val currentUserEmail: String get() = appConfig.localNodeId
    val localDeviceId: String get() = localDeviceRepository.deviceId

    private fun runIfSignedIn(block: () -> Unit) {
        if (cloudAuthRepository.isSignedIn()) {
            block()
        }
    }

    // Each call rebuilds the full list from the repositories. Calls come from broadcasts, polls,
    // deletes and lifecycle steps.
    private fun refreshDeviceList(isForced: Boolean = false) {
        view?.removeDevice(solarRepository.theme)

        // The local device's own state is kept under its id
        val existingState = batteryStateRepository.readBatteryState()
        if (existingState != null) {
            // A null read leaves any earlier local entry in place.
            batteryStates[appConfig.localNodeId] = existingState
        }

        runIfSignedIn {
            batteryStates.putAll(cloud.getBatteryStates())

            if (isForced) {
                refreshDeviceStates()
                // Tells the mapper when the next cloud reset becomes allowed. Example: last reset
                // 1,000,000 and interval 60,000 give 1,060,000.
                deviceMapper.setLastUpdateTime(lastRefreshMillis + refreshInterval)
            }
        }

        val localDevices = localDeviceRepository.observeInfo()
        val wearableDevices = connectedDeviceRepository.getDevices()
        val cloudSyncedDevices = cloudDeviceRepository.getDevices()
        val nodeObservable = Single.just(connectedNodeIds)
        val batteryStateObservable = Single.just(batteryStates)
        // zip waits for all five sources. An error from any source ends the rebuild in the error
        // handler, and the view keeps its previous list.
        val refreshObservable = Single.zip(
            localDevices,
            wearableDevices,
            cloudSyncedDevices,
            nodeObservable,
            batteryStateObservable,
            { l, w, c, n, s -> deviceMapper(l, w, c, n, s) })
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())

        // Disposing first stops an earlier, slower rebuild from overwriting a newer one.
        disposeIfActive(devicesSubscription)
        devicesSubscription = refreshObservable
            .subscribe(
                { devices: List<DeviceListItem> ->
                    view?.updateDevices(devices, isLocalMonitorActive)
                },
                { error: Throwable ->
                    AppLog.error("I4-DL: Could not load devices: ${error.message}", error)
                    analytics.logEvents(DeviceListEvents.loadError())
                })
    }

    // Tasks.await blocks, so it runs inside Single.create on the io scheduler. The result is
    // handled on the main thread, where the shared maps are updated.
    private fun updateConnectedNodes() {
        AppLog.debug("I4-DL: Updating nodes")
        val nodesTask = wearableInteractor.nodeClient.connectedNodes

        try {

            nodesSubscription = Single.create<List<Node>> { emitter ->
                    try {
                        val nodesResults = Tasks.await(nodesTask)

                        // The emitter is checked first so nothing is emitted after the
                        // subscription has been disposed.
                        if (!emitter.isDisposed) {
                            emitter.onSuccess(nodesResults)
                        }
                    } catch (error: Exception) {
                        if (!emitter.isDisposed) {
                            emitter.onError(error)
                        }
                    }
                }
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    { nodeList ->
                        checkNodeStates(nodeList)

                        // Stored after checkNodeStates runs, for the prolonged-use check and the
                        // next rebuild.
                        connectedNodeIds = nodeList.map { it.id }
                        wearableInteractor.broadcastStatePath()

                        // Example: with now = 1,040,000, an entry of 1,040,000 is expired (<=).
                        // Its state is dropped and re-requested, and the entry is removed.
                        stateExpiryTimes.entries.removeAll { (deviceId, timestamp) ->
                            val isExpired = timestamp <= TimeUtils.nowMillis()
                            if (isExpired) {
                                AppLog.debug("State expired for $deviceId. Requesting battery state.")
                                batteryStates.remove(deviceId)
                                wearableInteractor.sendStatePathToDevice(deviceId)
                            }
                            isExpired
                        }

                        refreshDeviceList()
                    },
                    { error ->
                        analytics.logException(error)
                    })
        } catch (e: Exception) {
            // Catches exceptions thrown synchronously while building or subscribing. Errors from
            // the await itself arrive in the error callback above.
            AppLog.error("I4-DL: Update nodes task failed: ${e.message}", e)
            analytics.logException(e)
        }
    }

    // Runs one device-table query per node, observed on io. A node missing from the table, or a
    // failed query, causes both device data and state to be requested from that node.
    private fun checkNodeStates(nodeList: List<Node>) {
        nodeList.forEach { node ->
            AppLog.debug("I4-DL: Checking ${node.id}")

            connectedDeviceRepository
                .getDevices().map { devices -> devices.any { it.id == node.id } }
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(
                    { exists ->
                        if (exists) {
                            AppLog.debug("I4-DL: ${node.id} exists in local db")
                        }
                        else {
                            AppLog.debug("I4-DL: ${node.id} does not exist in local db. requesting info")

                            wearableInteractor.sendDeviceDataPathToDevice(node.id)
                            wearableInteractor.sendStatePathToDevice(node.id)
                        }
                    },
                    { error ->
                        AppLog.debug("I4-DL: ${node.id} does not exist in local db. requesting info")

                        wearableInteractor.sendDeviceDataPathToDevice(node.id)
                        wearableInteractor.sendStatePathToDevice(node.id)

                        analytics.logException(error)
                    }).addTo(disposables)
        }
    }

    // Returns at once once the warning has been shown, so restarts after that do not start a new
    // timer.
    private fun startProlongedUseMonitor() {
        if (prolongedWarningShown) return

        disposeIfActive(prolongedUseSubscription)
        prolongedUseSubscription = prolongedUseTimer
            .start(60)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe {
                val minutesUsed = prolongedUseTimer.elapsedMinutes
                AppLog.debug("I4-DL Prolonged use monitor: $minutesUsed minutes elapsed")

                // Example: a threshold of 30 with 30 elapsed minutes and one connected node shows
                // the warning and plays the chime, once.
                if (!prolongedWarningShown && minutesUsed >= remoteConfig.deviceListProlongedUseWarningTimeMinutes && connectedNodeIds.isNotEmpty()) {
                    prolongedWarningShown = true
                    view?.showDevice(localBatteryState)
                    electrophone.playErrorChime()
                }
            }
    }

    private fun startRefreshTimer() {
        disposeIfActive(refreshSubscription)

        // Each tick polls the connected nodes, and that poll ends in a list rebuild.
        refreshSubscription = refreshTimer
            .start(monitorPollInterval)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe {
                updateConnectedNodes()
            }
    }

    private fun stopRefreshTimer() {
        disposeIfActive(refreshSubscription)
    }

    private fun stopProlongedUseMonitor() {
        disposeIfActive(prolongedUseSubscription)
    }

    private fun checkLocalDeviceMonitorStatus() {
        AppLog.info("Checking Monitor Status")
        monitorStatusJob?.cancel()
        // Runs on the Default dispatcher; only the view calls switch to Main. A null status is
        // skipped, and each non-null status is logged to analytics.
        monitorStatusJob = CoroutineScope(Dispatchers.Default).launch {
            monitorServiceCheck.performChecks()
            monitorServiceCheck.state.collectLatest {
                AppLog.info("Monitor status = $it")

                if (it != null) {
                    withContext(Dispatchers.Main) {
                        // MonitorDisabled leads to renameDevice, and every other status leads to
                        // showDeviceOptions.
                        if (it != MonitorStatus.MonitorDisabled) {
                            view?.showDeviceOptions(solarRepository.theme, it)
                        }
                        else {
                            view?.renameDevice(solarRepository.theme, localDeviceRepository.deviceId, localDeviceRepository.deviceName)
                        }
                    }

                    analytics.logEvents(WarnEvents.warnEvent(it))
                }
            }
        }
    }

    // Only resets when more than refreshInterval has passed since the last reset. Example: an
    // interval of 60,000 and an age of 20,000 log 40,000 ms remaining, and lastRefreshMillis is
    // left unchanged.
    private fun refreshDeviceStates() {
        if (!cloudAuthRepository.isSignedIn()) return

        val refreshAge = TimeUtils.nowMillis() - lastRefreshMillis

        if (refreshAge > refreshInterval) {
            cloud.resetWearables()
            cloud.resetCloudCache()

            lastRefreshMillis = TimeUtils.nowMillis()

            DebugLog.info("EM4-DLP: Requested states and info from all devices")
        } else {
            DebugLog.info("EM4-DLP: Refresh disabled for another ${refreshInterval - refreshAge} ms")
        }
    }
}
