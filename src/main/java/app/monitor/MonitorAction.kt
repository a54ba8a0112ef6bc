/*
 * Runs one periodic battery check. runAction cancels earlier jobs and stops unless about one
 * interval has passed since the last update. It then reads the current battery state and saves it
 * to the log on the io scheduler. When the state is discharging and not full, the save is followed
 * by a query of recent log entries, and that result drives the notifications and the alerts. The
 * alert is either a one-time discharge forecast or a high drain alert, sent locally and, depending
 * on config and purchases, to a wearable and the cloud. The Disposable fields hold in-flight Rx
 * jobs for cancelJobs, and monitorState carries the forecast-sent flag and the last update time
 * across runs.
 */
package app.monitor

import analytics.AnalyticsTracker
import app.analytics.events.IntervalMonitorEvents
import app.battery.alerts.BatteryAlertState
import battery.BatteryLog
import battery.BatteryState
import app.battery.repository.BatteryStateRepository
import app.battery3.BatteryStateReader
import app.battery5.BatteryInfoProvider
import app.billing.BillingService
import app.billing3.Feature
import app.cloudsync.NotificationSender
import app.config.AppPreferences
import app.core.AppLog
import app.devicedata.ChargeStateSender
import app.ext.disposeIfActive
import app.ext.ifBothNotNull
import ion3.DurationFormatter
import app.monitor2.MonitorNotifier
import app.monitor3.MonitorConfigStore
import app.notify.NotificationBuilder
import app.cloudsync.CharsetHolder.charset as appCharset
import app.time.TimeFormatter
import app.util.JsonUtils
import app.util.TimeUtils
import com.belverel.galsalia.config.MonitorConfig
import com.belverel.sw.ion.comms.WearablePathMap
import device.DeviceType
import java.util.concurrent.TimeUnit

class MonitorAction(
    private val analytics: AnalyticsTracker,
    private val wearablePaths: WearablePathMap,
    private val wearableBroadcaster: ChargeStateSender,
    private val notificationUtil: NotificationBuilder,
    private val notificationProcessor: MonitorNotifier,
    private val batteryLogRepository: BatteryStateRepository,
    private val batteryStateRepository: BatteryStateReader,
    private val monitorState: BatteryAlertState,
    private val monitorConfigRepository: MonitorConfigStore,
    private val appConfigRepository: AppPreferences,
    private val durationFormatter: DurationFormatter,
    private val billingRepository: BillingService,
    private val cloud: NotificationSender,
    private val localDeviceInfo: BatteryInfoProvider,
) {
    /**
     * All Rx work here both subscribes and observes on this io scheduler, so the result callbacks
     * below run off the main thread.
     */
    private val ioDispatcher = io.reactivex.rxjava3.schedulers.Schedulers.io()
    /**
     * Handle of the latest log insert; it is replaced on each saveState call and disposed by
     * cancelJobs.
     */
    private var stateSaveJob: io.reactivex.rxjava3.disposables.Disposable? = null
    /**
     * Handle of the recent-log query; fetchRecentLog disposes the previous one before starting
     * another.
     */
    private var statsJob: io.reactivex.rxjava3.disposables.Disposable? = null
    private var pendingJob: io.reactivex.rxjava3.disposables.Disposable? = null

    init {
        wearableBroadcaster.tag = "I420-IM_"
        notificationProcessor.tag = "I420-IM_"
    }

    /**
     * Each config-backed property goes through currentConfig, which calls getConfig on every
     * access, so stored config changes apply on the next call.
     */
    private val intervalMinutes
        get() = currentConfig.monitorIntervalMinutes

    private val intervalMillis
        get() = TimeUnit.MINUTES.toMillis(intervalMinutes)

    // Slack allowed when checking whether a full interval has passed
    private val toleranceMillis = TimeUnit.MINUTES.toMillis(1L)

    private val highDrainThreshold
        get() = currentConfig.notifyHighDrain

    private val isStatsDisabled
        get() = currentConfig.liveMonitorEnabled

    private val isWearable
        get() = localDeviceInfo.deviceType == DeviceType.Wearable

    /**
     * The local node id is the key both for this device's monitor config and for its battery log
     * query.
     */
    private val configKey: String
        get() = appConfigRepository.localNodeId
    private val currentConfig: MonitorConfig
        get() = monitorConfigRepository.getConfig(configKey)

    private val isBatteryMonitoring
        get() = currentConfig.notifyDischargeForecasts

    /**
     * Wearable forwarding needs both the config flag and the NotificationForwarding purchase.
     */
    private val shouldForwardNotifications: Boolean
        get() = currentConfig.notifyOnHandheld &&
                billingRepository.isPurchased(Feature.NotificationForwarding)

    /**
     * Cloud forwarding is skipped whenever this device is itself a wearable, and it also needs its
     * config flag and purchase.
     */
    private val shouldForwardToCloud: Boolean
        get() = !isWearable &&
                currentConfig.notifyOnRemoteDevices &&
                billingRepository.isPurchased(Feature.CloudNotificationForwarding)

    /**
     * Sends the discharge forecast alert once; once it was sent, or when
     * forecasts are off, falls back to the high drain check.
     */
    private fun handleDischargingState(batteryLog: BatteryLog) {
        // Outcomes: with forecasts on, not yet sent and the last state discharging, the forecast
        // is sent. With forecasts on, not yet sent and the last state charging, nothing happens.
        // If the forecast was already sent or forecasts are off, the high drain check runs.
        if (isBatteryMonitoring) {
            if (!monitorState.isDischargePredicted) {
                if (!batteryLog.lastState.isCharging) {
                    AppLog.logInfo("I4-IMA: Device is discharging")
                    notificationUtil.onLogStarted(batteryLog)
                    AppLog.logInfo("notify on handheld = ${shouldForwardNotifications}")
                    val body =
                        notificationUtil.describeLogStats(batteryLog).toString()
                    if (shouldForwardNotifications) {
                        sendWearableMessage(body)
                    }
                    // Cloud sending needs the sender to report ready as well as forwarding to be
                    // allowed.
                    if (cloud.isReady() && shouldForwardToCloud) {
                        cloud.sendNotificationAsync(body)
                    }
                    // The analytics event is logged only when the log carries a prediction, paired
                    // with the current drain rate.
                    batteryLog.predictionMs?.let {
                        analytics.logEvents(
                            IntervalMonitorEvents.predictionAlert(
                                batteryLog.drainRate,
                                durationFormatter.format(it)
                            )
                        )
                    }
                    // Setting the flag sends later runs down the high drain branch instead of
                    // repeating the forecast.
                    monitorState.isDischargePredicted = true
                }
            } else {
                warnHighDrain(batteryLog)
            }
        } else {
            warnHighDrain(batteryLog)
        }
    }

    private fun processState(state: BatteryState) {
        if (isStatsDisabled) {
            return
        }
        notificationProcessor.notifyDischargeLevels(state)
    }

    private fun fetchRecentLog(state: BatteryState) {
        // The window comes from getAdjustedMonitorInterval, not monitorIntervalMinutes, and the
        // query covers entries from now minus that many minutes.
        val intervalMinutes = currentConfig.getAdjustedMonitorInterval()
        val startTimestamp = TimeUtils.nowMillis() - TimeUnit.MINUTES.toMillis(intervalMinutes)
        AppLog.logInfo("I4-IMA: Getting battery log from last $intervalMinutes minutes (${currentConfig.monitorIntervalMinutes * 3}+10)")
        // Disposing the previous query first keeps only one result handler live at a time.
        disposeIfActive(statsJob)
        statsJob = batteryLogRepository
            .getStatesSince(configKey, startTimestamp)
            .subscribeOn(ioDispatcher)
            .observeOn(ioDispatcher)
            .subscribe({ batteryLog ->
                AppLog.logInfo("I4-IMA: Recent log: ${batteryLog.states.size} items, drain rate: -${batteryLog.drainRate}%/h")
                batteryLog.states.forEachIndexed { index, item ->
                    AppLog.logInfo(
                        "$index: ${TimeFormatter.format(item.timestamp)} ${if (item.isCharging) "C" else "D"}"
                    )
                }
                // If there are not enough records, do not warn
                if (batteryLog.size > 2 && (batteryLog.drainRate > 0) && !state.isCharging) {
                    // This is reached only with at least 3 entries, a drain rate above 0 and a
                    // discharging current state. For example, a log of 2 entries never produces a
                    // forecast or a high drain alert.
                    handleDischargingState(batteryLog)
                }
                // Any non-empty log, charging or not, triggers the temperature check, while
                // discharge levels are checked only while discharging.
                if (batteryLog.size > 0) {
                    forwardState(state)
                    // Send notification any way
                    if (!state.isCharging) {
                        processState(state)
                    }
                }
                // An empty log only logs a skip; no notification is made.
                if (batteryLog.size == 0) {
                    AppLog.logInfo(
                        "I4-IMA: Skipped. Cannot calc statistics. size=${batteryLog.size} drainRateM=${batteryLog.drainRate}.,"
                    )
                }
            }, { error ->
                analytics.logException(error)
                // Query failures are sent to analytics and logged, and no retry is made here.
                AppLog.logError(
                    "I4-IMA: Get past ${intervalMinutes}m failed. ${error.message}.",
                    error
                )
            })
    }

    /**
     * Alerts when the current drain rate reaches the configured threshold.
     */
    private fun warnHighDrain(batteryLog: BatteryLog) {
        AppLog.logInfo("I4-IMA: Warn if High drain = ${highDrainThreshold > 0}")
        // A threshold of 0 or below turns this alert off. Example: with a threshold of 10, a drain
        // rate of 12 alerts and a rate of 9 only logs that it is below the threshold.
        if (highDrainThreshold > 0) {
            val drainRate = batteryLog.drainRate
            AppLog.logInfo("I4-IMA: Current Drain rate = ${drainRate}")
            if (drainRate >= highDrainThreshold) {
                AppLog.logInfo("I4-IMA: Drain rate exceeds threshold")
                notificationUtil.onLogStopped(batteryLog)
                val body =
                    notificationUtil.describeDuration(batteryLog).toString()
                if (shouldForwardNotifications) {
                    sendWearableMessage(body)
                }
                if (cloud.isReady() && shouldForwardToCloud) {
                    cloud.sendNotificationAsync(body)
                }
                ifBothNotNull(
                    batteryLog.drainRate,
                    batteryLog.predictionMs
                ) { drainRate, duration ->
                    analytics.logEvents(
                        IntervalMonitorEvents.highDrainAlert(drainRate, durationFormatter.format(duration))
                    )
                }
            } else {
                AppLog.logInfo("I4-IMA: High drain rate is below threshold")
            }
        }
    }

    private fun saveState(state: BatteryState, processStats: Boolean) {
        // The stats step waits for the insert to complete, so the state is stored before
        // fetchRecentLog queries the log.
        stateSaveJob = batteryLogRepository
            .insert(state)
            .subscribeOn(ioDispatcher)
            .observeOn(ioDispatcher)
            .subscribe({
                AppLog.logInfo("I4-IMA: Saved state to log")
                if (processStats) {
                    AppLog.logInfo("I4-IMA: Processing stats")
                    fetchRecentLog(state)
                } else {
                    AppLog.logInfo("I4-IMA: Not processing stats.")
                }
            }, { err ->
                analytics.logException(err)
                // A failed insert also skips the stats step for this run.
                AppLog.logError("I4-IMA: Failed to save state to log: ${err.message}", err)
            })
    }

    /**
     * When state is null this falls back to a fresh read; if that is null too, nothing is saved.
     */
    private fun saveStateOrCurrent(state: BatteryState?, processStats: Boolean) {
        (state ?: batteryStateRepository.readBatteryState())?.let { current ->
            saveState(current, processStats)
        }
    }

    private fun forwardState(state: BatteryState) {
        if (isStatsDisabled) {
            return
        }
        notificationProcessor.notifyHighTemperature(state)
    }

    /**
     * The text is encoded with the shared charset and sent on the wearable notify path; the
     * callers in this class ignore the returned handle.
     */
    private fun sendWearableMessage(message: String): io.reactivex.rxjava3.disposables.Disposable? {
        val payload = message.toByteArray(appCharset)
        return wearableBroadcaster.sendMessage2(wearablePaths.notifyPath, payload)
    }

    /**
     * Cancel jobs
     */
    fun cancelJobs() {
        // This is called at the start of every runAction and from PeriodicMonitor.stop.
        disposeIfActive(stateSaveJob)
        disposeIfActive(statsJob)
        disposeIfActive(pendingJob)
    }

    fun runAction() {
        if (!currentConfig.periodicMonitorEnabled) {
            AppLog.logInfo("I4-IMA Periodic monitor is disabled. Skipping")
            // Do it anyway
        }
        // Cancelling first drops any save or query still running from a previous run before new
        // ones start.
        cancelJobs()
        AppLog.logInfo("I4-IMA Running monitor action")
        // Runs made sooner than the interval minus one minute return here without reading the
        // battery.
        if (!hasEnoughTimePassed()) {
            return
        }
        val currentState = batteryStateRepository.readBatteryState()
        if (currentState != null) {
            AppLog.logInfo("I4-IMA Battery state: ${JsonUtils.toJsonString(currentState)}")
            // Stats run only when discharging and not full, but charging or full states are still
            // saved.
            val shouldProcess = !currentState.isCharging && !currentState.isFull
            // lastUpdateMs is set right after the save is started rather than when it succeeds, so
            // a failed insert still counts as an update for hasEnoughTimePassed.
            saveStateOrCurrent(currentState, shouldProcess)
            // Only update last Updated timstamp if state was available.
            monitorState.lastUpdateMs = TimeUtils.nowMillis()
        } else {
            AppLog.logInfo("I4-IMA Battery state not available.")
        }
    }

    /**
     * PeriodicMonitor.checkMonitor also uses this, and there true means the action is overdue.
     * Example: a 15 minute interval gives 900000 − 60000 = 840000 ms, so 13 minutes elapsed
     * returns false and 14 minutes returns true.
     */
    fun hasEnoughTimePassed(): Boolean {
        val timePassed = TimeUtils.nowMillis() - monitorState.lastUpdateMs
        if (timePassed < (intervalMillis - toleranceMillis)) {
            AppLog.logInfo("I4-IMA: Only ${TimeUnit.MILLISECONDS.toMinutes(timePassed)}/$intervalMinutes minutes passed since last log. Skipping")
            return false
        } else {
            AppLog.logInfo("I4-IMA: ${TimeUnit.MILLISECONDS.toMinutes(timePassed)}/$intervalMinutes minutes passed since last log.")
        }
        return true
    }
}
