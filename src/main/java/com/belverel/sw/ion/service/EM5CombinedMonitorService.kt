/*
 * Runs a foreground Android service that hosts several battery monitors (periodic, charge, live,
 * cloud and widget) and starts, stops and reconfigures them from the stored per-device monitor
 * config. onCreate posts a foreground notification and quits at once if no monitor is enabled.
 * Otherwise it starts the enabled monitors, registers one receiver for power, exact-alarm and
 * app-defined actions, and subscribes to the config subject, so every emission goes through
 * onMonitorConfigChanged. The foreground notification is rebuilt from the latest battery state,
 * the charge forecast or a window of stored history, depending on config and purchases. A static
 * instance is set in onCreate and cleared in onDestroy; it lets the companion helpers reach the
 * live service, and onDestroy undoes the setup.
 */
package com.belverel.sw.ion.service

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import accuracy.AccuracyMode
import app.scheduling2.ExactAlarmChecker
import app.battery.alerts.BatteryAlertState
import analytics.AnalyticsTracker
import widget.WidgetType
import auth2.GoogleSignInService
import app.battery3.BatteryStateReader
import app.billing.BillingService
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.charge.monitor.ChargeMonitor
import monitor.CloudDeviceMonitor as CloudMonitor
import app.extensions.registerReceiverCompat
import app.service.CoreServiceController
import app.analytics.events.AiDailySummaryEvents
import app.analytics.events.ServiceEvents
import app.billing3.Feature
import app.battery.repository.BatteryStateRepository
import app.battery2.BatteryDischargeMonitor
import app.core.AppLog
import app.notify.NotificationBuilder
import app.monitor.AlarmInstructions
import app.monitor.PeriodicMonitor
import app.monitor.durationMillis
import app.config.AppPreferences
import app.ext.disposeIfActive
import app.remoteconfig.RemoteConfigManager
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.monitor3.MonitorConfigStore
import app.dailysummary.AIDailySummaryNotificationProcessor
import app.time.TimeFormatter
import app.util.SafeRunner
import app.util.TimeUtils
import app.devices.DeviceDirectory
import com.belverel.galsalia.config.MonitorConfig
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import android.app.AlarmManager
import android.app.Notification
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import java.util.concurrent.TimeUnit

/**
 * Every dependency is resolved from Koin while the service object is being constructed, so all of
 * them must be registered before the system creates the service.
 */
class EM5CombinedMonitorService : Service() {

    // region Core Properties
    private val billingManager: AnalyticsTracker = get()
    private val broadcastMap: IonBroadcastMap = get()
    private val notificationHelper: NotificationBuilder = get()
    private val historyRepository: BatteryStateRepository = get()
    private val latestReadingProvider: BatteryStateReader = get()
    private val periodicWarnings: BatteryAlertState = get()
    private val settingsProvider: GeneralConfigRepository = get()
    private val deviceStore: MonitorConfigStore = get()
    private val preferences: AppPreferences = get()
    private val featureAccess: BillingService = get()
    private val deviceSettings: RemoteConfigManager = get()
    private val cloudSession: GoogleSignInService = get()
    private val broadcaster: LocalBroadcastManager = get()
    private val powerSaveChecker: ExactAlarmChecker = get()
    // endregion

    // region Function Dependencies
    private val intervalMonitor: PeriodicMonitor = get()
    private val chargeMonitor: ChargeMonitor = get()
    private val liveMonitor: BatteryDischargeMonitor = get()
    private val cloudMonitor: CloudMonitor = get()
    private val widgetMonitor: DeviceDirectory = get()
    private val alertMonitor: AIDailySummaryNotificationProcessor = get()
    // endregion

    // region RX Schedulers
    private val ioScope: Scheduler = io.reactivex.rxjava3.schedulers.Schedulers.io()
    // endregion

    // region RX Subscriptions
    private var configSubscription: Disposable? = null
    /**
     * Holds the running history-pruning request; clearOldItems disposes it before starting
     * another, and onDestroy releases it.
     */
    private var clearOldItemsSubscription: Disposable? = null
    private var cloudSubscription: Disposable? = null
    /**
     * Holds the pending history query for the change-rate notification; it is replaced each time
     * that notification is rebuilt.
     */
    private var notificationSubscription: Disposable? = null
    // endregion

    private var startId: Int = 1

    // region Core Functions
    private fun clearOldItems() {
        // Disposing the earlier deletion first means repeated power-connect events leave at most
        // one delete running. The retention window comes from the general settings at call time,
        // and both the work and the callbacks run on the Rx io scheduler.
        clearOldItemsSubscription.disposeIfActive()
        clearOldItemsSubscription = historyRepository
            .deleteOldStates(deviceId, getSettings().dataRetentionDays)
            .subscribeOn(ioScope)
            .observeOn(ioScope)
            .subscribe(
                { logItemsCleared() },
                { ex ->
                    AppLog.logGeneral("I4-CMS: Failed to clear items older than 30 days: ${ex.message}", ex)
                    // Failures are only logged and reported; nothing retries until the next power
                    // connect.
                    billingManager.logException(ex)
                }
            )
    }

    private fun logItemsCleared() {
        AppLog.logInfo("I4-CMS: Cleared items older than 30 days")
    }

    /**
     * True when at least one monitor would run. The periodic flag is read straight from config,
     * charge and live also need their purchase gate, cloud depends only on the sign-in state, and
     * widget depends on whether any widget exists.
     */
    private fun isAnyMonitorEnabled() =
        monitorConfig.periodicMonitorEnabled ||
            isChargeMonitorEnabled() ||
            isLiveMonitorEnabled() ||
            isCloudMonitorEnabled() ||
            isWidgetMonitorEnabled()

    private fun isChargeMonitorEnabled() =
        monitorConfig.chargeMonitorEnabled && isChargeMonitorAllowed()

    /**
     * The config's cloudMonitorEnabled flag plays no part here; only the sign-in state counts.
     */
    private fun isCloudMonitorEnabled() = isCloudSessionActive()

    private fun getSettings(): GeneralConfig = settingsProvider.current

    private fun isLiveMonitorEnabled() = monitorConfig.liveMonitorEnabled && isRealTimeAlertsAllowed()

    /**
     * Read from preferences on each access, so a changed node id is picked up by the next call.
     */
    private val deviceId get() = preferences.localNodeId


    /**
     * Fetched from the store on every access, so two reads in one method can see different configs
     * if the store changes between them.
     */
    private val monitorConfig
        get() = deviceStore.getConfig(deviceId)

    /**
     * Needs both the per-device flag and the purchased feature; either one missing gives the plain
     * notification.
     */
    private fun isChangeRateNotificationEnabled() =
        monitorConfig.changeRateInNotification && featureAccess.isPurchased(Feature.ChangeRateInNotification)

    /**
     * Allowed when remote config does not require a subscription, or when the feature is
     * purchased. For example, with the requirement switched off, the charge monitor is allowed
     * without any purchase.
     */
    private fun isChargeMonitorAllowed() =
        !deviceSettings.isSubscriptionRequiredForChargeMonitor || featureAccess.isPurchased(
            Feature.ChargeMonitor
        )

    private fun isRealTimeAlertsAllowed() =
        !deviceSettings.isSubscriptionRequiredForLiveMonitor || featureAccess.isPurchased(
            Feature.RealTimeAlerts
        )

    private fun isWidgetMonitorEnabled() =
        widgetMonitor.hasWidgets()

    private fun refreshNotification() {
        val state = latestReadingProvider.readBatteryState()
        notificationHelper.buildNotification(null, state?.isCharging == true)
    }

    private fun isCloudSessionActive() = cloudSession.isSignedIn()
    // endregion

    // region Monitor Helpers
    fun onMonitorConfigChanged(monitorConfig: MonitorConfig = this.monitorConfig) {
        // The enabled check reads the stored config through the getter, while the start and stop
        // steps below use the parameter. These steps use the raw config flags, without the
        // purchase and sign-in gates that startEnabledMonitors applies. The interval monitor is
        // restarted on every call while enabled. Charge, live and cloud are toggled only when
        // their running state disagrees with the flag, so repeated emissions of the same config
        // leave them alone.
        if (!isAnyMonitorEnabled()) {
            AppLog.logVerbose("I4-CMS: No monitors enabled. Shutting down")
            stopServiceSelf()
            return
        }
        AppLog.logVerbose(
            "I4-CMS: Applied monitor config (interval=${monitorConfig.periodicMonitorEnabled} " +
                "charge=${monitorConfig.chargeMonitorEnabled} " +
                "live=${monitorConfig.liveMonitorEnabled})"
        )
        AppLog.logVerbose(
            "I4-CMS: Monitor states (interval=${intervalMonitor.isScheduled()} " +
                "charge=${chargeMonitor.isRunning()} " +
                "live=${liveMonitor.isRunning()})"
        )



        if (monitorConfig.periodicMonitorEnabled) {
            intervalMonitor.restart()
        }

        if (!monitorConfig.periodicMonitorEnabled) {
            intervalMonitor.stop()
        }

        if (monitorConfig.chargeMonitorEnabled && !chargeMonitor.isRunning()) {
            chargeMonitor.onStart()
        }

        if (!monitorConfig.chargeMonitorEnabled && chargeMonitor.isRunning()) {
            chargeMonitor.onStop()
        }

        if (monitorConfig.liveMonitorEnabled && !liveMonitor.isRunning()) {
            liveMonitor.onStart()
        }

        if (!monitorConfig.liveMonitorEnabled && liveMonitor.isRunning()) {
            liveMonitor.onStop()
        }

        if (monitorConfig.cloudMonitorEnabled && !cloudMonitor.isRunning()) {
            cloudMonitor.start()
        }

        if (!monitorConfig.cloudMonitorEnabled && cloudMonitor.isRunning()) {
            cloudMonitor.stop()
        }

        // Widgets are restarted and the foreground notification rebuilt after every applied
        // config, whatever changed.
        widgetMonitor.restartWidgets()
        updateForegroundNotification()
    }

    fun refreshIntervalMonitor() {
        intervalMonitor.runMonitorAction()
    }

    /**
     * Runs on each ACTION_POWER_CONNECTED. It clears notifications and warning state, prunes old
     * history and rebuilds the notification. Then it does the at-most-daily billing check,
     * refreshes remote config and reschedules the daily summary.
     */
    private fun onPowerConnected() {
        AppLog.logVerbose("I4-CMS: Power connected")
        notificationHelper.clearNotifications()
        resetPeriodicWarnings()
        clearOldItems()
        updateForegroundNotification()
        checkBilling()
        deviceSettings.fetchRemoteConfig()
        refreshAlertState()
        System.gc()
    }

    private fun onPowerDisconnected() {
        AppLog.logVerbose("I4-CMS: Power disconnected")
        resetPeriodicWarnings()
        notificationHelper.clearNotifications()
        // Unplugging stops the service unless the periodic monitor is on; stopSelf here does not
        // take a start id, unlike stopServiceSelf.
        if (!monitorConfig.periodicMonitorEnabled) {
            AppLog.logVerbose("I4-CMS: Periodic monitor is off. Shutting down service.")
            stopSelf()
        }
        updateForegroundNotification()
    }

    /**
     * Puts the shared alert state back to fixed starting values; called at creation and on every
     * plug or unplug.
     */
    private fun resetPeriodicWarnings() {
        AppLog.logVerbose("I4-CMS: Periodic monitor warnings reset")
        periodicWarnings.dischargeWarned = 100
        periodicWarnings.chargeWarned = 0
        periodicWarnings.isChargePredicted = false
        periodicWarnings.isDischargePredicted = false
    }

    private fun checkBilling() {
        AppLog.logVerbose("I4-CMS: Last billing check: ${TimeFormatter.formatTime(preferences.getLastBillingCheck())}")
        // Runs at most once per day. With the last check stored at T, a call at T plus 25 hours
        // refreshes purchases, stores the new time and logs the event. A call at T plus 23 hours
        // does nothing.
        if (preferences.getLastBillingCheck() < TimeUtils.nowMillis() - TimeUtils.dayMillis()) {
            AppLog.logVerbose("I4-CMS: Running billing check")
            featureAccess.refresh()
            preferences.setLastBillingCheck(TimeUtils.nowMillis())
            billingManager.logEvents(ServiceEvents.serviceBillingCheck())
        }
    }

    fun refreshAlertState() {
        alertMonitor.scheduleDailySummary()
    }

    fun stopServiceSelf() {
        // stopSelfResult stops the service only if startId is the id from the latest
        // onStartCommand, so a start request that arrives later keeps the service alive. Before
        // any onStartCommand the field holds 1.
        stopSelfResult(startId)
    }

    fun stop() = stopServiceSelf()

    private fun startCloudMonitor() {
        cloudMonitor.start()
    }

    private fun startEnabledMonitors() {
        // Called once from onCreate. Unlike onMonitorConfigChanged, it applies the purchase and
        // sign-in gates, and it schedules the daily summary only when the periodic monitor is also
        // on.
        if (monitorConfig.periodicMonitorEnabled) {
            intervalMonitor.schedule()

            if (monitorConfig.aiSummaryNotifications) {
                alertMonitor.scheduleDailySummary()
            }
        }
        if (isChargeMonitorEnabled()) {
            chargeMonitor.onStart()
        }
        if (isLiveMonitorEnabled()) {
            liveMonitor.onStart()
        }
        if (isCloudMonitorEnabled()) {
            cloudMonitor.start()
        }

        if (isWidgetMonitorEnabled()) {
            widgetMonitor.start()
        }
    }

    private fun startForegroundCompat(notification: Notification) {
        // The fixed id 99999 makes each call replace the same notification rather than add one.
        // From Android Q the overload with a service type is used, taking the types declared in
        // the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                99999,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST
            )
        } else {
            startForeground(99999, notification)
        }
    }

    private fun startWidgetMonitor(){
        // The isRunning guard stops a second call from starting the widget monitor twice.
        if(!widgetMonitor.isRunning()){
            AppLog.logWidget(null, "Starting widget monitor")
            widgetMonitor.start()
        }
    }

    private fun stopAllMonitors() {
        // Stops every monitor unconditionally and cancels the daily summary alarm; called only
        // from onDestroy.
        chargeMonitor.onStop()
        intervalMonitor.stop()
        alertMonitor.cancelSummaryAlarm()
        liveMonitor.onStop()

        cloudMonitor.stop()
        widgetMonitor.stop()
    }

    private fun observeMonitorConfig() {
        // Each emission calls onMonitorConfigChanged on an io thread, so the monitor start and
        // stop calls and the notification posting it triggers happen off the main thread. The
        // Disposable is kept so onDestroy can end it before the monitors stop.
        configSubscription = deviceStore.getOrCreateSubject(deviceId)
            .subscribeOn(ioScope)
            .observeOn(ioScope)
            .subscribe { cfg -> onMonitorConfigChanged(cfg) }
    }

    private fun disposeConfigSubscription() {
        configSubscription.disposeIfActive()
    }

    private fun stopWidgetMonitor(){
        if(widgetMonitor.isRunning()){
            widgetMonitor.restartWidgets()
        }
    }

    fun setCloudDevice(deviceId: String) {
        cloudMonitor.onDeviceChanged(deviceId)
    }

    // endregion

    // region Methods
    private fun updateForegroundNotification() {
        // Picks one of three notifications. An idle one is used when the charge monitor is on but
        // the periodic one is off. A plain one is used when change-rate display is off or not
        // purchased. Otherwise it shows the charge forecast while charging with an active charge
        // subscription, or else stats from stored history.
        val latestState = latestReadingProvider.readBatteryState()
        if (!monitorConfig.periodicMonitorEnabled && monitorConfig.chargeMonitorEnabled) {
            startForegroundCompat(
                notificationHelper.buildIdleNotification(
                    latestReadingProvider.readBatteryState()?.isCharging ?: false
                )
            )
        } else {
            if (!isChangeRateNotificationEnabled()) {
                startForegroundCompat(
                    notificationHelper.buildNotification(
                        null,
                        latestState?.isCharging == true
                    )
                )
            } else {
                // Cancels any earlier history query so that a late result cannot overwrite the
                // notification built here; this happens only in the change-rate branch.
                notificationSubscription.disposeIfActive()
                if (isChargeMonitorEnabled() && chargeMonitor.isSubscribed && latestState?.isCharging == true) {
                    AppLog.logInfo("I4-CFS: Updating notification with charge info (${TimeUnit.MILLISECONDS.toSeconds((chargeMonitor.chargeForecast?.durationMillis ?: 0L))}s of charge data)")
                    startForegroundCompat(
                        notificationHelper.buildNotification(
                            chargeMonitor.chargeForecast,
                            true
                        )
                    )
                } else {
                    // The window reaches back the adjusted interval in minutes; for 40 minutes the
                    // start time is now minus 2,400,000 ms.
                    val minutes = monitorConfig.getAdjustedMonitorInterval()
                    val startTime = TimeUtils.nowMillis() - TimeUnit.MINUTES.toMillis(minutes)
                    AppLog.logInfo("I4-CFS: Updating notification with the last $minutes minutes (${monitorConfig.monitorIntervalMinutes * 3}+10)")
                    // The notification is posted from the query callback on an io thread; on error
                    // the previous notification stays in place.
                    notificationSubscription = historyRepository
                        .getStatesSince(deviceId, startTime)
                        .subscribeOn(ioScope)
                        .observeOn(ioScope)
                        .subscribe(
                            { stats ->
                                startForegroundCompat(
                                    notificationHelper.buildNotification(
                                        stats,
                                        latestState?.isCharging == true
                                    )
                                )
                            },
                            { ex ->
                                billingManager.logException(ex)
                                AppLog.logGeneral("I4-CMS: Get past ${minutes}m failed. ${ex.message}", ex)
                            }
                        )
                }
            }
        }
    }


    fun startAlertChecks() {
        alertMonitor.notifyNoConnection()
    }

    fun resumeAlertChecks() {
        alertMonitor.notifyInsufficientData()
    }

    fun pauseAlertChecks() {
        alertMonitor.notifyApiError()
    }

    fun clearAlertChecks() {
        alertMonitor.cancelSummaryAlarm()
    }

    fun stopIntervalMonitor() {
        intervalMonitor.checkMonitor()
    }

    fun refreshAlerts() {
        alertMonitor.generateDailySummary()
    }

     fun buildIntervalConfig(): AlarmInstructions {
        // A 15-minute interval gives 900,000 ms.
        val intervalMs = TimeUnit.MINUTES.toMillis(monitorConfig.monitorIntervalMinutes)
        // Highest accuracy is downgraded to Balanced when exact alarms cannot be scheduled; other
        // modes pass through unchanged.
        val mode = monitorConfig.periodicMonitorAccuracyMode.let { requested ->
            if (requested == AccuracyMode.Highest && !powerSaveChecker.canScheduleExactAlarms2()) {
                AccuracyMode.Balanced
            } else {
                requested
            }
        }
        val allowLowPower = deviceSettings.isImContinuityWorkerEnabled

        val retryDelayMinutes = deviceSettings.imContinuityDelayMinutes

        // This compares the configured mode, not the possibly downgraded one. For a 7-minute
        // delay, a non-Highest mode gives 7 × 1.5 = 10.5, truncated to 10 minutes (600,000 ms),
        // while Highest gives 420,000 ms.
        val initialDelayMs = if (monitorConfig.periodicMonitorAccuracyMode != AccuracyMode.Highest)
        { TimeUnit.MINUTES.toMillis((retryDelayMinutes * 1.5f).toLong()) } else {
            TimeUnit.MINUTES.toMillis(retryDelayMinutes)
        }

        val periodicBackoffDelayMillis =
            deviceSettings.periodicMonitorPeriodicWorkRequestBackoffDelayMillis

        return AlarmInstructions(
            intervalMs = intervalMs,
            accuracyMode = mode,
            continuity = allowLowPower,
            continuityDelayMs = initialDelayMs,
            periodicWorkRequestBackoffDelayMillis = periodicBackoffDelayMillis
        )
    }

    // endregion

    override fun onBind(intent: Intent?): Nothing? = null

    // region API
    private fun updateWidget(widgetType: WidgetType, linFillInt: Int) {
        // Each call launches a fresh IO coroutine that first waits the remote-configured delay. If
        // the widget monitor is not running, it is started and this widget's update is not
        // scheduled separately. Otherwise the update for the given type and value is scheduled.
        CoroutineScope(Dispatchers.IO).launch {
            delay(deviceSettings.widgetInitialisationUpdateDelayMillis)
            if(!widgetMonitor.isRunning()) {
                startWidgetMonitor()
            } else {
                widgetMonitor.scheduleWidget(widgetType, linFillInt)
            }
        }
    }
    // endregion

    // region Event
    private val actionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // One receiver serves every registered action and dispatches on the action string;
            // unmatched actions fall through with no effect.
            when (intent.action) {
                Intent.ACTION_POWER_CONNECTED -> onPowerConnected()
                Intent.ACTION_POWER_DISCONNECTED -> onPowerDisconnected()
                AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED -> {
                    // A change in exact-alarm permission reschedules the daily summary only when
                    // summaries are on, then cancels notifications through the helper.
                    if (monitorConfig.aiSummaryNotifications) {
                        refreshAlertState()
                    }
                    notificationHelper.cancelAll2()
                }

                broadcastMap.stopMonitorAction -> {
                    AppLog.logInfo("I4-CMS: Monitor disabled from notification action.")
                    stopSelf()
                }
                // Interval and charge-monitor updates rebuild the notification only when it shows
                // change rates.
                broadcastMap.monitorIntervalAction -> if (isChangeRateNotificationEnabled()) updateForegroundNotification()
                broadcastMap.chargeMonitorUpdatedAction -> if (isChangeRateNotificationEnabled()) updateForegroundNotification()
                // Starts the widget monitor only when hasWidgets reports none; there is no running
                // check here.
                broadcastMap.widgetAddedAction -> if (!isWidgetMonitorEnabled()) {
                    widgetMonitor.start()
                }

                broadcastMap.stopDailySummaryAction -> {
                    // Turns summaries off by committing to the stored per-device config, then
                    // clears the shown summary and logs the action.
                    deviceStore.commit(deviceId) { aiSummaryNotifications = false }
                    alertMonitor.clearSummaryNotification()
                    billingManager.logEvents(AiDailySummaryEvents.actionTurnOff())
                }
                broadcastMap.retryDailySummaryAction -> {
                    alertMonitor.clearSummaryNotification()
                    alertMonitor.generateDailySummary()
                    billingManager.logEvents(AiDailySummaryEvents.actionRetry())
                }

                broadcastMap.reportErrorDailySummaryAction -> {
                    // Without a summary id nothing is reported or cleared, but the event is still
                    // logged.
                    val id = intent.getStringExtra(broadcastMap.summaryIdKey)
                    if (id != null) {
                        alertMonitor.reportError(id)
                        alertMonitor.clearSummaryNotification()
                    }
                    billingManager.logEvents(AiDailySummaryEvents.actionReportError())
                }
            }
        }
    }

    /**
     * Lets other code drive the service through the static instance; every helper except start
     * does nothing while no instance exists.
     */
    companion object : CoreServiceController {
        /**
         * Set in onCreate and cleared in onDestroy; isRunning and all the IfRunning helpers depend
         * on it.
         */
        private var instance: EM5CombinedMonitorService? = null

        override fun start(context: Context) {
            val intent = Intent(context, EM5CombinedMonitorService::class.java)
            // startForegroundService obliges the new service to call startForeground promptly,
            // which onCreate does as its first step.
            SafeRunner.runSafely { context.startForegroundService(intent) }
        }

        override fun stop(context: Context) {
            // The context is not used; only an already created instance is stopped.
            getRunningService()?.stopServiceSelf()
        }

        fun getRunningService(): EM5CombinedMonitorService? = instance
        fun getService(): EM5CombinedMonitorService? = getRunningService()
        fun startCloudIfRunning() {
            getRunningService()?.startCloudMonitor()
        }
        fun stopWidgetIfRunning() {
            getRunningService()?.stopWidgetMonitor()
        }

        fun setDeviceIfRunning(deviceId: String) {
            getRunningService()?.setCloudDevice(deviceId)
        }

        fun updateWidgetIfRunning(widgetType: WidgetType, linFillInt: Int) {
            getRunningService()?.updateWidget(widgetType, linFillInt)
        }

        override fun isRunning(): Boolean = getRunningService() != null
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Posted before the enabled check so the foreground requirement of startForegroundService
        // is met even when the service stops itself right after.
        startForegroundCompat(notificationHelper.buildNotification(null, false))
        if (!isAnyMonitorEnabled()) {
            AppLog.logInfo("I4-WMS: Launch cancelled. intervalMonitorEnabled=${monitorConfig.periodicMonitorEnabled}, chargeMonitorEnabled=${isChargeMonitorEnabled()}, liveMonitorEnabled=${isLiveMonitorEnabled()}, cloudMonitorEnabled=${isCloudMonitorEnabled()}, widgetMonitorEnabled=${isWidgetMonitorEnabled()}")
            stopServiceSelf()
            return
        }
        // Replaces the startup notification with the config-dependent one.
        updateForegroundNotification()
        AppLog.logVerbose("I4-CMS: Starting Monitor service")
        resetPeriodicWarnings()

        startEnabledMonitors()

        // All registrations share actionReceiver; the extra true argument is passed for the stop
        // action and the system actions, but not for the other app-defined ones.
        registerReceiverCompat(
            actionReceiver,
            IntentFilter(broadcastMap.stopMonitorAction),
            true
        )
        registerReceiverCompat(
            actionReceiver,
            IntentFilter(broadcastMap.monitorIntervalAction)
        )
        registerReceiverCompat(
            actionReceiver,
            IntentFilter(broadcastMap.chargeMonitorUpdatedAction)
        )
        registerReceiverCompat(actionReceiver, IntentFilter(broadcastMap.widgetAddedAction))

        registerReceiverCompat(
            actionReceiver,
            IntentFilter(broadcastMap.stopDailySummaryAction)
        )
        registerReceiverCompat(
            actionReceiver,
            IntentFilter(broadcastMap.retryDailySummaryAction)
        )
        registerReceiverCompat(
            actionReceiver,
            IntentFilter(broadcastMap.reportErrorDailySummaryAction)
        )

        registerReceiverCompat(
            actionReceiver,
            IntentFilter(Intent.ACTION_POWER_CONNECTED),
            true
        )
        registerReceiverCompat(
            actionReceiver,
            IntentFilter(Intent.ACTION_POWER_DISCONNECTED),
            true
        )
        // The exact-alarm permission broadcast exists only from Android 12 (API 31), so it is
        // registered only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            registerReceiverCompat(
                actionReceiver,
                IntentFilter(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED),
                true
            )
        }
        // Subscribed after the monitors start, so any config emission from here on meets monitors
        // that are already running.
        observeMonitorConfig()
        billingManager.logEvents(ServiceEvents.serviceCombinedMonitorStarted())
        broadcaster.sendBroadcast(Intent(broadcastMap.serviceStartedAction))
        // Records when the service started, after all setup has completed.
        preferences.setCmsStartTime(TimeUtils.nowMillis())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Keeps the latest start id so stopServiceSelf stops only when no newer start has arrived.
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        this.startId = startId
        updateForegroundNotification()
        refreshNotification()
        return START_STICKY
    }

    override fun onDestroy() {
        // The config subscription is ended first so that a late emission cannot restart monitors
        // while they are stopped below.
        disposeConfigSubscription()
        SafeRunner.runSafely { unregisterReceiver(actionReceiver) }
        AppLog.logVerbose("I4-CMS: Stopping Monitor service")
        stopAllMonitors()
        configSubscription.disposeIfActive()
        clearOldItemsSubscription.disposeIfActive()
        cloudSubscription.disposeIfActive()
        notificationSubscription.disposeIfActive()
        // Cleared before the stop broadcast so listeners already see isRunning as false.
        instance = null
        billingManager.logEvents(ServiceEvents.serviceCombinedMonitorStopped())
        SafeRunner.runSafely {
            // Removes the notification as well as leaving the foreground state.
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
        broadcaster.sendBroadcast(Intent(broadcastMap.serviceStoppedAction))
        super.onDestroy()
    }

    // endregion
}
