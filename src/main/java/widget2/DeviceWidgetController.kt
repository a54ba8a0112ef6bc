/*
 * Keeps the app's home-screen battery widgets current by scheduling WorkManager jobs for each
 * widget and by reacting to broadcasts about battery state, device names, logs and cloud requests.
 * Two widget kinds are handled, battery-state and change-rate, and each widget's config decides
 * its device, its update interval and whether its work needs a network connection. Incoming data
 * lands in the deviceStates and batteryLogs caches, after which an explicit
 * ACTION_APPWIDGET_UPDATE broadcast is sent to the matching provider for each affected widget.
 * Cloud requests are tracked by request id until a fulfilled broadcast arrives, which then
 * triggers a state sync or a log fetch. start registers the receivers and the config observer;
 * stop cancels the widget work, unregisters the receivers and clears the subscriptions.
 */
package widget2

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.analytics.events.WidgetMonitorEvents
import app.battery.repository.BatteryStateRepository
import app.battery3.BatteryStateReader
import app.broadcast.BroadcastRegistrar
import app.time.Clock
import app.cloudsync.CloudSyncManager
import app.core.AppLog
import app.devicedata.DeviceSource
import app.devices.DeviceDirectory
import app.ext.addTo
import app.ext.disposeIfActive
import app.ext.ifAllNotNull3
import app.ext.ifBothNotNull
import app.ext.lastFourChars
import app.remoteconfig.RemoteConfigManager
import app.time.TimeFormatter
import app.widget.WidgetConfigRepository
import widget.WidgetType
import analytics.AnalyticsTracker
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import com.belverel.sw.ion.ui_v2.widget.single_device_statistics.DeviceChangeRateWidgetProvider
import com.belverel.sw.ion.ui_v2.widget.single_device_status.DeviceBatteryStateWidgetProvider
import com.belverel.sw.ion.widget.DeviceWidgetUpdateWorker
import app.battery5.BatteryInfoProvider
import app.battery5.DeviceConnectionRegistry
import battery.BatteryLog
import battery.BatteryState
import java.util.concurrent.TimeUnit

/**
 * Combines widget scheduling with broadcast handling, and keeps the caches that the
 * DeviceDirectory overrides hand out.
 */
class DeviceWidgetController(
    private val context: Context,
    private val analytics: AnalyticsTracker,
    private val widgetConfigRepository: WidgetConfigRepository,
    private val broadcasts: IonBroadcastMap,
    private val cloud: CloudSyncManager,
    private val generalConfigRepository: GeneralConfigRepository,
    private val broadcastRegistry: BroadcastRegistrar,
    private val remoteConfig: RemoteConfigManager,
    private val batteryStateRepository: BatteryStateReader,
    private val batteryLogRepository: BatteryStateRepository,
    private val deviceConnectionRegistry: DeviceConnectionRegistry,
    private val localDeviceRepository: BatteryInfoProvider
) : DeviceDirectory() {

    companion object

    /**
     * Ensures the battery receiver is registered only once, however many local battery-state
     * widgets get scheduled; stopAllWidgets sets it back to false so that a later start can
     * register it again.
     */
    private var batteryReceiverRegistered: Boolean = false
    /**
     * Holds every Rx subscription made here. stop calls clear, which disposes them but leaves the
     * container usable for subscriptions added after a restart.
     */
    private var disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()
    private val ioScheduler: io.reactivex.rxjava3.core.Scheduler = io.reactivex.rxjava3.schedulers.Schedulers.io()

    /**
     * Lazy, so AppWidgetManager.getInstance runs on first use rather than at construction; the
     * getter below reads the same instance every time.
     */
    private val appWidgetManagerLazy = lazy { AppWidgetManager.getInstance(context) }
    private val appWidgetManager get() = appWidgetManagerLazy.value

    private val workManagerLazy = lazy { WorkManager.getInstance(context) }
    private val workManager get() = workManagerLazy.value

    /**
     * Latest battery state per device id. It is filled from the local battery reading, from device
     * state broadcasts and from the cloud cache, and an entry is removed when a widget reports its
     * device as unrecognised.
     */
    private val deviceStates = mutableMapOf<String, BatteryState>()

    override fun stateCache(): MutableMap<String, BatteryState> = deviceStates

    /**
     * Latest log per device id, written only by refreshDeviceLog after a successful load.
     */
    override val batteryLogs = mutableMapOf<String, BatteryLog>()

    override fun logCache(): MutableMap<String, BatteryLog> = batteryLogs

    /**
     * Asks AppWidgetManager on each call, so the answer reflects widgets added or removed since
     * the last check.
     */
    override fun hasWidgets(): Boolean = (batteryStateWidgetIds().isNotEmpty() || changeRateWidgetIds().isNotEmpty())

    private fun changeRateWidgetIds() = appWidgetManager.getAppWidgetIds(changeRateProvider())

    private fun batteryStateWidgetIds() = appWidgetManager.getAppWidgetIds(batteryStateProvider())

    private fun changeRateProvider() =
        ComponentName(context.applicationContext, DeviceChangeRateWidgetProvider::class.java)

    private fun batteryStateProvider() =
        ComponentName(context.applicationContext, DeviceBatteryStateWidgetProvider::class.java)

    private fun backoffDelayMillis() =
        remoteConfig.widgetMonitorPeriodicWorkRequestBackoffDelayMillis

    /**
     * Any id that is not an installed battery-state widget counts as ChangeRate, including an id
     * that belongs to neither provider.
     */
    private fun widgetTypeOf(widgetId: Int) =
        if (widgetId in batteryStateWidgetIds()) WidgetType.BatteryState else WidgetType.ChangeRate

    /**
     * Reschedules every installed widget, and replaces the work each one already has.
     */
    override fun restartWidgets() {
        startAllWidgets()
    }

    /**
     * Starts periodic work for all widgets
     */
    private fun startAllWidgets() {
        // Battery-state widgets are scheduled before change-rate widgets, and each goes through
        // updateWidget, which first cancels that widget's named work.
        AppLog.logWidget(null, "EM4-HWM: Starting work for all widgets")
        batteryStateWidgetIds().forEach { id -> updateWidget(WidgetType.BatteryState, id) }
        changeRateWidgetIds().forEach { id -> updateWidget(WidgetType.ChangeRate, id) }
    }

    /**
     * Cancels work for all widgets
     */
    private fun stopAllWidgets() {
        // Cancels only the named periodic work of widgets still installed; one-time requests that
        // are already enqueued have no name and are not touched here.
        AppLog.logWidget(null, "EM4-HWM: Stopping work for all widgets")
        batteryStateWidgetIds().forEach { id -> cancelWidgetWork(WidgetType.BatteryState, id) }
        changeRateWidgetIds().forEach { id -> cancelWidgetWork(WidgetType.ChangeRate, id) }

        // Reset battery receiver registration flag
        batteryReceiverRegistered = false
    }

    /**
     * Both maps link a cloud request id to the device it was made for; onReceive adds entries when
     * an awaiting broadcast arrives and looks them up when the request is fulfilled.
     */
    private val pendingStateRequests = mutableMapOf<String, String>() // cloudRequestId to deviceId
    private val pendingLogRequests = mutableMapOf<String, String>() // cloudRequestId to deviceId

    /**
     * Cancels any pending update work and creates/replaces existing
     * by scheduling a new one. Also adds work timer to schedule updates.
     */
    private fun updateWidget(widgetType: WidgetType, widgetId: Int) {
        // Make sure we set new timer to schedule widget updates
        cancelWidgetWork(widgetType, widgetId)
        // The unique work name; it must match the format in cancelWidgetWork. For example,
        // BatteryState widget 7 gives "widget_BatteryState_7".
        val workName = String.format("widget_%1\$s_%2\$s", widgetType.name, widgetId)
        // The config is read before the minimum interval is enforced, so widgetConfig may still
        // hold the old, lower interval.
        val widgetConfig = widgetConfigRepository.getConfig(widgetType, widgetId)
        val isCloud = (deviceConnectionRegistry.getSource(widgetConfig.deviceId) === DeviceSource.Cloud)
        // Cloud devices and local devices each have their own remote-config minimum interval.
        val minimumUpdateIntervalMinutes = remoteConfig.run {
            if (deviceConnectionRegistry.getSource(widgetConfig.deviceId) === DeviceSource.Cloud) {
                widgetRemoteDeviceMinimumUpdateIntervalMinutes
            } else {
                widgetLocalDeviceMinimumUpdateIntervalMinutes
            }
        }
        // A configured interval below the minimum is raised in the stored config and reported to
        // analytics. For example, 5 minutes against a minimum of 15 is stored as 15.
        if (widgetConfig.updateInterval < minimumUpdateIntervalMinutes) {
            widgetConfigRepository.commit(widgetType, widgetId) {
                updateInterval = minimumUpdateIntervalMinutes
            }
            analytics.logEvents(WidgetMonitorEvents.minimumIntervalEnforced())
        }
        // Only cloud devices need a connection; work for local devices runs offline.
        val networkType = if (isCloud) NetworkType.CONNECTED else NetworkType.NOT_REQUIRED
        val workConstraints = Constraints.Builder()
            .setRequiredNetworkType(networkType)
            .setRequiresCharging(false)
            .setRequiresStorageNotLow(false)
            .setRequiresDeviceIdle(false)
            .setRequiresBatteryNotLow(false)
            .build()
        // The widget id and the type ordinal are the only inputs the worker receives; the periodic
        // request below reuses the same data and constraints.
        val commonData = Data.Builder()
            .putInt(
                "widget_id",
                widgetId
            )
            .putInt(
                "widget_type",
                widgetType.ordinal
            )
            .build()
        // One time task
        val tmpOneTimeWork = OneTimeWorkRequest.Builder(DeviceWidgetUpdateWorker::class.java)
            .setConstraints(workConstraints)
            .setInputData(commonData)
            .build()
        // Runs an update right away. It is enqueued without a name, so cancelWidgetWork cannot
        // reach it.
        workManager.enqueue(tmpOneTimeWork)
        // A battery-state widget that shows this Android device gets no periodic work; its updates
        // come from ACTION_BATTERY_CHANGED, which onReceive handles.
        if (widgetType == WidgetType.BatteryState && widgetConfig.deviceId == localDeviceRepository.deviceId) {
            // Widget status for locally connected android device
            // will be updated via broadcast receiver.
            // If there were previous enqueued jobs,
            // they are already cancelled above.
            if (!batteryReceiverRegistered) {
                // The flag is set before registering, so later local widgets skip this block and
                // share the one receiver.
                batteryReceiverRegistered = true
                broadcastRegistry.registerBatteryReceiver(this)
                AppLog.logWidget(
                    widgetId, "EM4-HWM: Widget "
                            + "$widgetType#$widgetId registered for "
                            + "Intent.ACTION_BATTERY_CHANGED"
                )
            }
            // Returns before the periodic request is built, so the work cancelled at the top stays
            // cancelled for this widget.
            return
        }
        // maxOf applies the minimum even when widgetConfig still carries the value read before the
        // commit. With 5 stored and a minimum of 15, the result is 15.
        val intervalDuration = maxOf(widgetConfig.updateInterval, minimumUpdateIntervalMinutes)
        val timeUnitInMs = TimeUnit.MINUTES.toMillis(intervalDuration)
        // Only used for the log line: 15 minutes becomes 900000 ms added to the current time.
        val scheduleTime = TimeFormatter.formatDateTime(Clock.now() + timeUnitInMs)
        AppLog.logWidget(
            widgetId,
            "EM4-HWM: Widget $widgetType#$widgetId "
                    + "scheduled to update at $scheduleTime"
        )
        val timeUnit = TimeUnit.MINUTES
        val backOffDelay = backoffDelayMillis()
        val backOffTimeUnit = TimeUnit.MILLISECONDS
        // The initial delay equals the period, so the first periodic run comes one interval after
        // the one-time run instead of alongside it.
        val tmpRepeatingWork = PeriodicWorkRequest.Builder(
            DeviceWidgetUpdateWorker::class.java,
            intervalDuration, timeUnit
        ).setInitialDelay(
            intervalDuration, timeUnit
        ).setConstraints(
            workConstraints
        ).setInputData(
            commonData
        ).setBackoffCriteria(
            BackoffPolicy.LINEAR,
            backOffDelay, backOffTimeUnit
        ).build()
        // CANCEL_AND_REENQUEUE replaces any work that already exists under this name, so each
        // widget keeps at most one periodic chain.
        workManager.enqueueUniquePeriodicWork(
            workName, ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, tmpRepeatingWork
        )
        AppLog.logWidget(
            widgetId,
            "EM4-HWM: Updating widget $widgetType#$widgetId"
        )
        AppLog.logWidget(
            widgetId,
            "EM4-HWM: Periodic work $workName scheduled"
        )
    }

    private fun cancelWidgetWork(widgetType: WidgetType, widgetId: Int) {
        // Builds the same name as updateWidget; if either format changes alone, cancellation stops
        // finding the work.
        val workName = String.format("widget_%1\$s_%2\$s", widgetType.name, widgetId)
        workManager.cancelUniqueWork(workName)
    }

    /**
     * The new config itself is not read; any change reschedules all widgets, so new intervals and
     * minimums take effect.
     */
    private fun onGeneralConfigChanged(generalConfig: GeneralConfig) {
        // Restart all widgets
        restartWidgets()
    }

    private fun observeGeneralConfig() {
        // Each emission of the general-config subject is handled on the io scheduler, and the
        // subscription lasts until stop clears disposables.
        val subscription = generalConfigRepository.subject
            .subscribeOn(ioScheduler)
            .observeOn(ioScheduler)
            .subscribe(this::onGeneralConfigChanged)
        subscription.addTo(disposables)
    }

    /**
     * The parent starts first; then this instance registers for device state, app, alarm, network
     * and sync broadcasts. The battery receiver is registered later, by updateWidget, and only
     * when a local battery-state widget exists.
     */
    override fun start() {
        super.start()
        broadcastRegistry.registerStateReceiver(this)
        broadcastRegistry.registerIonReceiver(this)
        broadcastRegistry.registerAlarmReceiver(this)
        broadcastRegistry.registerNetworkReceiver(this)
        broadcastRegistry.registerSyncReceiver(this)
        AppLog.logWidget(null, "EM4-HWM started")
        observeGeneralConfig()
    }

    /**
     * Widget work is cancelled before the receivers are unregistered, and subscriptions are
     * cleared before the parent stops.
     */
    override fun stop() {
        stopAllWidgets()
        broadcastRegistry.unregisterReceiver(this)
        disposables.clear()
        super.stop()
        AppLog.logWidget(null, "EM4-HWM stopped")
    }

    /**
     * The widgetType argument is ignored; the provider is chosen by looking up where widgetId is
     * installed.
     */
    private fun sendWidgetUpdateBroadcast(widgetType: WidgetType, widgetId: Int) {
        // Resolve the widget type from the installed widget ids
        val resolvedWidgetType = widgetTypeOf(widgetId)
        val providerClass = when (resolvedWidgetType) {
            WidgetType.BatteryState -> DeviceBatteryStateWidgetProvider::class.java
            else -> DeviceChangeRateWidgetProvider::class.java
        }
        // Simulate request widget update broadcast
        Intent(
            context,
            providerClass
        ).apply {
            // Sent to one provider for one widget id, so only that widget is asked to redraw.
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId))
        }.run {
            context.sendBroadcast(this)
        }
    }

    private fun refreshDeviceLog(deviceId: String) {
        // Loads a log for the device with the remote-config sample size, off the main thread.
        val subscription = batteryLogRepository.getStatesForDays(
            deviceId,
            remoteConfig.changeRateWidgetLogSampleSize
        )
            .subscribeOn(ioScheduler)
            .observeOn(ioScheduler)
            .subscribe({ log ->
                // Successfully loaded log for device
                AppLog.logWidget(
                    null, "EM4-HWM: Loaded "
                            + "log for device ${deviceId.lastFourChars()}"
                )
                // The log is cached before the broadcasts, so providers asked to redraw can
                // already read it through logCache.
                batteryLogs[deviceId] = log
                // Only send update to widgets associated with deviceId
                changeRateWidgetIds()
                    .filter { widgetId ->
                        widgetConfigRepository
                            .getConfig(WidgetType.ChangeRate, widgetId)
                            .deviceId == deviceId
                    }
                    .forEach { widgetId ->
                        sendWidgetUpdateBroadcast(WidgetType.ChangeRate, widgetId)
                        // Runs once per change-rate widget bound to this device; battery-state
                        // widgets are not touched.
                        AppLog.logWidget(
                            widgetId,
                            "EM4-HWM: "
                                    + "Updated widget #$widgetId"
                        )
                    }
            }, { throwable ->
                // Failed to load log
                AppLog.logWidget(
                    null,
                    "EM4-HWM: Failed to load"
                            + " log for ${deviceId.lastFourChars()}: ${throwable.message}",
                    throwable
                )
                // Log any exceptions
                analytics.logException(throwable)
            })
        // Kept in disposables so a load still running when stop is called gets disposed.
        subscription.addTo(disposables)
    }

    /**
     * Scheduling from outside goes through the same cancel-and-replace path as restartWidgets.
     */
    override fun scheduleWidget(widgetType: WidgetType, widgetId: Int) {
        // Check and replace widget update timer if necessary
        updateWidget(widgetType, widgetId)
    }

    /**
     * Branch keys come from runtime values of the broadcast map and the cloud manager, so when
     * compares them in order and only the first match runs.
     */
    override fun onReceive(context: Context, intent: Intent) {
        AppLog.logWidget(
            null, "EM4-HWM: Broadcast "
                    + "received ${intent.action}"
        )
        // The component names are built once per broadcast and reused by every branch below.
        val batteryStateProviderComponent = batteryStateProvider()
        val changeRateProviderComponent = changeRateProvider()
        when (intent.action) {
            // Both the system battery broadcast and the app's local-state action refresh only the
            // battery-state widgets bound to this device's id.
            Intent.ACTION_BATTERY_CHANGED, broadcasts.widgetUpdateLocalDeviceStateAction -> {
                // The battery state is read again for each matching widget. A null reading skips
                // that widget, leaving its cached state and display unchanged.
                val deviceId = localDeviceRepository.deviceId
                // Post battery state for widgets associated with deviceId
                appWidgetManager.getAppWidgetIds(batteryStateProviderComponent)
                    ?.forEach { widgetId ->
                        if (widgetConfigRepository
                                .getConfig(WidgetType.BatteryState, widgetId)
                                .deviceId == deviceId
                        ) {
                            // Retrieve current battery state
                            batteryStateRepository.readBatteryState()
                                ?.run {
                                    // Store device state (cache) for later use
                                    deviceStates[deviceId] = this
                                    // Simulate widget update
                                    sendWidgetUpdateBroadcast(WidgetType.BatteryState, widgetId)
                                    AppLog.logWidget(
                                        null, "EM4-HWM: Local"
                                                + " device status widget updated"
                                    )
                                }
                        }
                    }
            }
            broadcasts.deviceNameChangedAction -> {
                // A missing device id skips the whole branch; otherwise widgets of both kinds
                // bound to that device are redrawn, so they show the new name.
                val deviceId: String? = intent.getStringExtra(broadcasts.deviceIdKey)
                if (deviceId != null) {
                    // Update widget UI to show new device name,
                    // but only for widgets associate with deviceId
                    appWidgetManager.getAppWidgetIds(batteryStateProviderComponent)
                        ?.forEach { widgetId ->
                            if (widgetConfigRepository
                                    .getConfig(WidgetType.BatteryState, widgetId)
                                    .deviceId == deviceId
                            ) {
                                // Simulate widget update broadcast
                                sendWidgetUpdateBroadcast(WidgetType.BatteryState, widgetId)
                            }
                        }
                    // Only the redraw is triggered here; no state or log is loaded.
                    appWidgetManager.getAppWidgetIds(changeRateProviderComponent)
                        ?.forEach { id ->
                            if (widgetConfigRepository
                                    .getConfig(WidgetType.ChangeRate, id)
                                    .deviceId == deviceId
                            ) {
                                // Simulate widget update broadcast
                                sendWidgetUpdateBroadcast(WidgetType.ChangeRate, id)
                            }
                        }
                }
            }
            // Both actions refresh the log for local change-rate widgets.
            broadcasts.monitorIntervalAction,
            broadcasts.widgetUpdateLocalDeviceLogAction -> {
                // Only widgets whose config points at this device's id are considered.
                val deviceId = localDeviceRepository.deviceId
                val changeRateWidgetIds = appWidgetManager
                    .getAppWidgetIds(changeRateProviderComponent)
                // Skip change rate widgets that are not attached to local connected device
                changeRateWidgetIds
                    ?.forEach { id ->
                        val filterByDeviceId = widgetConfigRepository
                            .getConfig(WidgetType.ChangeRate, id)
                            .deviceId == deviceId
                        // A log load starts only if the local battery state can be read at that
                        // moment. Each matching widget starts its own load.
                        if (filterByDeviceId
                            && batteryStateRepository.readBatteryState() != null
                        ) {
                            refreshDeviceLog(deviceId)
                            AppLog.logWidget(
                                null, "EM4-HWM: Local device"
                                        + " change rate widget info updated"
                            )
                        }
                    }
            }
            broadcasts.widgetDeviceNotRecognisedAction -> {
                // getIntExtra falls back to Unknown's ordinal and to 0 when an extra is absent, so
                // a missing widget id arrives as 0.
                ifAllNotNull3(
                    intent.getIntExtra(broadcasts.widgetTypeKey, WidgetType.Unknown.ordinal),
                    intent.getIntExtra(broadcasts.widgetIdKey, 0),
                    intent.getStringExtra(broadcasts.deviceIdKey)
                ) { value1: Int, value2: Int, value3: String ->
                    val widgetType = WidgetType.fromOrdinal(value1)
                    val widgetId = value2
                    // Widget id 0 is treated as absent, so nothing is cleared or redrawn.
                    if (widgetId != 0) {
                        // Clear cached state of the unrecognised device
                        val deviceId = value3
                        // With its cached state removed, the redraw has no state to show for that
                        // device.
                        deviceStates.remove(deviceId)
                        // Simulate widget update
                        sendWidgetUpdateBroadcast(widgetType, widgetId)
                        AppLog.logWidget(
                            null, "EM4-HWM: Handled unrecognised device"
                        )
                    }
                }
            }
            // A widget added with a valid id is scheduled at once; the log line is written even
            // when the id is 0.
            broadcasts.widgetAddedAction -> {
                ifBothNotNull(
                    intent.getIntExtra(broadcasts.widgetTypeKey, WidgetType.Unknown.ordinal),
                    intent.getIntExtra(broadcasts.widgetIdKey, 0)
                ) { value1: Int, value2: Int ->
                    val widgetType = WidgetType.fromOrdinal(value1)
                    val widgetId = value2
                    if (widgetId != 0) {
                        updateWidget(widgetType, widgetId)
                    }
                    AppLog.logWidget(
                        null, "EM4-HWM: Widget"
                                + " ${widgetType}#$widgetId requested update"
                    )
                }
            }
            // Records which device a pending cloud state request belongs to; a later
            // requestFulfilled broadcast with the same id triggers the sync.
            broadcasts.widgetAwaitingCloudRequestAction -> {
                ifBothNotNull(
                    intent.getStringExtra(broadcasts.requestIdKey),
                    intent.getStringExtra(broadcasts.deviceIdKey)
                ) { value1: String, value2: String ->
                    pendingStateRequests[value1] = value2
                    AppLog.logWidget(
                        null, "EM4-HWM: Awaiting cloud request"
                                + " ${value1.lastFourChars()} for state from ${value2.lastFourChars()}"
                    )
                }
            }
            // Same as above, but for log requests; these ids go in a separate map.
            broadcasts.widgetAwaitingCloudLogAction -> {
                ifBothNotNull(
                    intent.getStringExtra(broadcasts.requestIdKey),
                    intent.getStringExtra(broadcasts.deviceIdKey)
                ) { value1: String, value2: String ->
                    pendingLogRequests[value1] = value2
                    AppLog.logWidget(
                        null, "EM4-HWM: Awaiting cloud request"
                                + " ${value1.lastFourChars()} for log from ${value2.lastFourChars()}"
                    )
                }
            }
            // as? gives null when the extra is not a BatteryState, and the branch then does
            // nothing.
            broadcasts.deviceBatteryStateAction -> {
                ifBothNotNull(
                    intent.getStringExtra(broadcasts.deviceIdKey),
                    intent.getSerializableExtra(
                        broadcasts.batteryStateKey
                    ) as? BatteryState
                ) { deviceId: String, batteryState: BatteryState ->
                    // Update widget(s) associated with the device
                    appWidgetManager.getAppWidgetIds(batteryStateProviderComponent)
                        ?.forEach { widgetId ->
                            if (widgetConfigRepository
                                    .getConfig(WidgetType.BatteryState, widgetId)
                                    .deviceId == deviceId
                            ) {
                                // Store device state (cache) for later use
                                deviceStates[deviceId] = batteryState
                                // Simulate widget update broadcast
                                sendWidgetUpdateBroadcast(WidgetType.BatteryState, widgetId)
                                AppLog.logWidget(
                                    widgetId, "EM4-HWM: Widget "
                                            + "BS#$widgetId updated"
                                )
                            }
                        }
                }
            }
            // Each change-rate widget bound to the device starts its own log load, and every load
            // redraws all change-rate widgets of that device.
            broadcasts.logUpdatedAction,
            -> {
                val deviceId = intent.getStringExtra(broadcasts.deviceIdKey)
                if (deviceId != null) {
                    appWidgetManager.getAppWidgetIds(changeRateProviderComponent)
                        ?.forEach { widgetId ->
                            if (widgetConfigRepository
                                    .getConfig(WidgetType.ChangeRate, widgetId)
                                    .deviceId == deviceId
                            ) {
                                refreshDeviceLog(deviceId)
                                AppLog.logWidget(
                                    null, "EM4-HWM: Widget CR#$widgetId updated"
                                )
                            }
                        }
                }
            }
            // A cloud state change redraws a widget only when the cloud cache holds a state for
            // its device. That state is copied into deviceStates first.
            cloud.getBroadcasts().batteryStateChanged -> {
                // The id may be null; it is then compared with each widget's configured device id
                // as is.
                val deviceId = intent.getStringExtra(cloud.getBroadcasts().deviceId)
                // Find widgets associated with the device
                appWidgetManager.getAppWidgetIds(batteryStateProviderComponent)
                    ?.forEach { widgetId ->
                        if (widgetConfigRepository
                                .getConfig(WidgetType.BatteryState, widgetId)
                                .deviceId == deviceId
                        ) {
                            // Pick up state from cloud cache
                            cloud.getBatteryStates()[deviceId]?.run {
                                // Store device state (cache) for later use
                                deviceStates[deviceId] = this
                                // Simulate widget update broadcast
                                sendWidgetUpdateBroadcast(WidgetType.BatteryState, widgetId)
                                AppLog.logWidget(
                                    null, "EM4-HWM: Widget "
                                            + "BS#$widgetId updated"
                                )
                            }
                        }
                    }
            }
            // A log is loaded only when the cloud cache also holds a state for the device.
            cloud.getBroadcasts().batteryLogChanged -> {
                val deviceId = intent.getStringExtra(cloud.getBroadcasts().deviceId)
                appWidgetManager.getAppWidgetIds(changeRateProviderComponent)
                    ?.forEach { widgetId ->
                        if (widgetConfigRepository
                                .getConfig(WidgetType.ChangeRate, widgetId)
                                .deviceId == deviceId
                            && cloud.getBatteryStates()[deviceId] != null
                        ) {
                            refreshDeviceLog(deviceId)
                            AppLog.logWidget(
                                null, "EM4-HWM: Widget CR#$widgetId updated"
                            )
                        }
                    }
            }
            // The request id is checked against state requests first. A fulfilled state request
            // only syncs the cloud state, while a fulfilled log request fetches the log.
            cloud.getBroadcasts().requestFulfilled,
            -> {
                // A missing request id leaves the branch with nothing done.
                intent.getStringExtra(cloud.getBroadcasts().requestId)
                    ?.run {
                        // Ids are checked against the state map first, so an id present in both
                        // maps is handled as a state request; ids found in neither map are
                        // ignored.
                        if (pendingStateRequests.containsKey(this)) {
                            AppLog.logWidget(
                                null, "EM4-HWM: "
                                        + "Cloud state request ${lastFourChars()} fulfilled"
                            )
                            val deviceId = pendingStateRequests[this]
                            // containsKey has just matched, and the map holds only non-null
                            // Strings, so the lookup returns a device id.
                            cloud.syncBatteryState(deviceId!!)
                        } else if (pendingLogRequests.containsKey(this)) {
                            AppLog.logWidget(
                                null, "EM4-HWM: "
                                        + "Cloud log request ${lastFourChars()} fulfilled"
                            )
                            val deviceId = pendingLogRequests[this]
                            // Fetches the log from the cloud, which in turn refreshes the
                            // change-rate widgets for that device.
                            fetchDeviceLogFromCloud(deviceId!!)
                        }
                    }
            }
        }
    }

    /**
     * Fetches log for device from cloud
     */
    private fun fetchDeviceLogFromCloud(deviceId: String) {
        AppLog.logWidget(
            null, "EM4-HWM: "
                    + "Fetching log from device ${deviceId.lastFourChars()} from cloud"
        )
        // The local read is chained to run only after the cloud call finishes. An error from
        // either step goes to the error handler.
        val subscription = cloud.getBatteryLogs(deviceId)
            .andThen(
                batteryLogRepository.getStatesForDays(
                    deviceId,
                    remoteConfig.changeRateWidgetLogSampleSize
                )
            )
            .subscribeOn(ioScheduler)
            .observeOn(ioScheduler)
            .subscribe({
                // Refresh widget charts associated with device
                refreshDeviceLog(deviceId)
                AppLog.logWidget(
                    null, "EM4-HWM: Fetched "
                            + "log from device ${deviceId.lastFourChars()} from cloud"
                )
            }, { throwable ->
                AppLog.logWidget(
                    null, "EM4-HWM: Failed to "
                            + "fetch log from device ${deviceId.lastFourChars()} "
                            + "from cloud: ${throwable.message}",
                    throwable
                )
                // Log to analytics
                analytics.logException(throwable)
            })
        // Kept with the other subscriptions, so stop also disposes a fetch that is still running.
        subscription.addTo(disposables)
    }
}
