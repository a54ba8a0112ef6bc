/*
 * Turns battery readings into charge-level, discharge-level and high-temperature alerts. Each
 * alert shows a local notification and builds a text summary. That summary goes over the wearable
 * notify path when the local device is a wearable and handheld forwarding is enabled and
 * purchased, and to the cloud sender when it is ready and cloud forwarding applies. Settings are
 * read afresh on every access from the config for the local node id. The last alerted levels and
 * the last temperature alert time live in BatteryAlertState, which each notify method reads before
 * alerting and updates afterwards.
 */
package app.monitor2

import analytics.AnalyticsTracker
import app.analytics.events.IntervalMonitorEvents
import app.battery.alerts.BatteryAlertState
import app.battery5.BatteryInfoProvider
import app.billing.BillingService
import app.billing3.Feature
import app.cloudsync.NotificationSender
import app.config.AppPreferences
import app.core.logGeneral
import app.devicedata.ChargeStateSender
import app.cloudsync.CharsetHolder.charset as messageCharset
import app.monitor3.MonitorConfigStore
import app.notify.NotificationBuilder
import app.remoteconfig.RemoteConfigManager
import app.util.TimeUtils
import alert.chime.ChimePlayer
import battery.BatteryState
import com.belverel.galsalia.config.MonitorConfig
import com.belverel.sw.ion.comms.WearablePathMap
import device.DeviceType
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.ext.addTo

class MonitorNotifier(
    private val analytics: AnalyticsTracker,
    private val monitorConfigRepository: MonitorConfigStore,
    private val notificationUtil: NotificationBuilder,
    private val wearablePaths: WearablePathMap,
    private val wearableBroadcaster: ChargeStateSender,
    private val appConfigRepository: AppPreferences,
    private val localDeviceInfo: BatteryInfoProvider,
    private val monitorState: BatteryAlertState,
    private val billingRepository: BillingService,
    private val remoteConfig: RemoteConfigManager,
    private val electrophone: ChimePlayer,
    private val cloud: NotificationSender
) {
    /**
     * Collects the disposable returned by each wearable send.
     */
    var logger: CompositeDisposable = CompositeDisposable()

    /**
     * Prefixes log lines and is copied onto the broadcaster before every wearable send.
     */
    var tag = "I420-MND"

    private val currentDeviceId: String get() = appConfigRepository.localNodeId
    /**
     * A getter, so every use re-fetches the config and setting changes take effect on the next
     * call.
     */
    private val config: MonitorConfig get() = monitorConfigRepository.getConfig(currentDeviceId)
    private val tempThreshold: Float get() = config.notifyHighTemperature

    /**
     * These read through to the shared alert state, so writes made inside the loops below are seen
     * straight away.
     */
    private val lastWarningLevel: Int get() = monitorState.dischargeWarned
    private val lastNotifiedLevel: Int get() = monitorState.chargeWarned
    private val lastTempAlertTime: Long get() = monitorState.temperatureWarnedMs

    private val isLocalDeviceWearable: Boolean get() = localDeviceInfo.deviceType == DeviceType.Wearable
    private val chargeLevels: Set<Int> get() = config.notifyAtChargeLevels
    private val dischargeLevels: Set<Int> get() = config.notifyAtDischargeLevels


    /**
     * Needs both the config flag and the NotificationForwarding purchase.
     */
    private val shouldNotifyOnHandheld: Boolean
        get() = config.notifyOnHandheld && billingRepository.isPurchased(Feature.NotificationForwarding)

    /**
     * Cloud forwarding is only done from a non-wearable device, and only when it is configured and
     * purchased.
     */
    private val shouldNotifyCloud: Boolean
        get() = !isLocalDeviceWearable
                && config.notifyOnRemoteDevices
                && billingRepository.isPurchased(Feature.CloudNotificationForwarding)

    private fun sendToWearable(path: String, data: ByteArray) {
        // The broadcaster's tag is set just before sending so the message carries this class's
        // tag.
        wearableBroadcaster.tag = tag
        wearableBroadcaster.sendMessage2(path, data).addTo(logger)
    }

    private val tempAlertIntervalMillis: Long
        get() = TimeUnit.SECONDS.toMillis(config.temperatureAlertRepeatSeconds)

    /**
     * Alerts only when the level exactly equals a configured charge level above the one last
     * notified. Levels are a Set, so at most one matches per call. Example: levels {50, 80, 100},
     * chargeWarned 50, level 80 gives remaining [100, 80], so 80 fires and chargeWarned becomes
     * 80. A later reading of 80 leaves only [100] and stays silent.
     */
    fun notifyChargeLevel(state: BatteryState) {
        logGeneral("$tag: Last notified level: ${lastNotifiedLevel}%")
        logGeneral("$tag: Notify charge levels = $chargeLevels current = ${lastNotifiedLevel}%")

        val remaining = chargeLevels
            .filter { it > lastNotifiedLevel }
            .sortedDescending()

        logGeneral("$tag: Remaining = $remaining")

        for (i in remaining) {
            if (state.level != i) continue

            notificationUtil.showStateNotification(state)
            logGeneral("$tag: localDeviceIsWearable=$isLocalDeviceWearable notifyOnHandheld=$shouldNotifyOnHandheld")

            val summary = notificationUtil.describeState(state).toString()

            if (isLocalDeviceWearable && shouldNotifyOnHandheld) {
                sendToWearable(
                    wearablePaths.notifyPath,
                    summary.toByteArray(messageCharset)
                )
            }

            // The cloud send is skipped unless the sender reports ready, and the wearable send
            // does not depend on it.
            if (cloud.isReady() && shouldNotifyCloud) {
                cloud.sendNotificationAsync(summary)
            }

            // Recorded after forwarding so the next call filters this level out.
            monitorState.chargeWarned = i
            analytics.logEvents(IntervalMonitorEvents.chargeLevelAlert(i))
        }
    }

    /**
     * Unlike notifyDischargeLevel, this fires for every pending level at or above the current
     * reading, highest first. Example: levels {30, 20, 10}, dischargeWarned 100, level 15 gives
     * remaining [30, 20, 10]. Alerts fire for 30 and 20, 10 is skipped, and dischargeWarned ends
     * at 20.
     */
    fun notifyDischargeLevels(state: BatteryState) {
        // Discharge warnings are suppressed while charging or plugged in.
        if (state.isCharging || state.isPlugged) return

        logGeneral("I420-LDM: Last warning: ${lastWarningLevel}%")
        logGeneral("I4-IMA: Notify discharge levels = $dischargeLevels current = ${state.level}%")

        val remaining = dischargeLevels
            .filter { it < lastWarningLevel }
            .sortedDescending()

        for (i in remaining) {
            if (state.level > i) continue

            notificationUtil.onStateProgress(i, state)
            logGeneral("I4-IMA:notify on handheld = $shouldNotifyOnHandheld")

            val summary = notificationUtil.describeStateChange(i, state).toString()

            if (isLocalDeviceWearable && shouldNotifyOnHandheld) {
                sendToWearable(
                    wearablePaths.notifyPath,
                    summary.toByteArray(messageCharset)
                )
            }

            if (cloud.isReady() && shouldNotifyCloud) {
                cloud.sendNotificationAsync(summary)
            }

            monitorState.dischargeWarned = i
            analytics.logEvents(IntervalMonitorEvents.dischargeLevelAlert(i))
        }
    }

    /**
     * Fires only when the level exactly equals a pending discharge level below the last warned
     * one. It shows the plain state notification rather than a per-level progress one.
     */
    fun notifyDischargeLevel(state: BatteryState) {
        if (state.isCharging || state.isPlugged) return

        logGeneral("$tag: Last warning: ${lastWarningLevel}%")
        logGeneral("$tag: Notify discharge levels = $dischargeLevels current = ${lastWarningLevel}%")

        val remaining = dischargeLevels
            .filter { it < lastWarningLevel }
            .sorted()

        logGeneral("$tag: Remaining = $remaining")

        for (i in remaining) {
            if (state.level != i) continue

            notificationUtil.onStateEnded(state)
            logGeneral("$tag: localDeviceIsWearable=$isLocalDeviceWearable notifyOnHandheld=$shouldNotifyOnHandheld")

            val summary = notificationUtil.describeStateSimple(state).toString()

            if (isLocalDeviceWearable && shouldNotifyOnHandheld) {
                sendToWearable(
                    wearablePaths.notifyPath,
                    summary.toByteArray(messageCharset)
                )
            }

            if (cloud.isReady() && shouldNotifyCloud) {
                cloud.sendNotificationAsync(summary)
            }

            monitorState.dischargeWarned = i
            analytics.logEvents(IntervalMonitorEvents.dischargeLevelAlert(i))
        }
    }

    /**
     * The threshold counts only when it is above zero. Once it is reached, repeat alerts are held
     * back until the configured interval has passed since the last one.
     */
    fun notifyHighTemperature(state: BatteryState) {
        logGeneral("$tag: High temperature threshold = $tempThreshold current = ${state.temperature}°C")

        if (!(tempThreshold > 0f && state.temperature >= tempThreshold)) return

        // Example: with a 300000 ms interval and the last alert 200 s ago, this is false and the
        // alert is skipped.
        val isCooldownExpired = TimeUtils.nowMillis() - lastTempAlertTime >= tempAlertIntervalMillis

        val elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(TimeUtils.nowMillis() - lastTempAlertTime)
        val intervalSeconds = TimeUnit.MILLISECONDS.toSeconds(tempAlertIntervalMillis)
        logGeneral("$tag: Time since last warning: $elapsedSeconds/$intervalSeconds")

        if (!isCooldownExpired) {
            logGeneral("$tag: Temperature alert skipped")
            return
        }

        notificationUtil.onStateStarted(state)

        val summary = notificationUtil.describeStateUnit(state).toString()

        if (isLocalDeviceWearable && shouldNotifyOnHandheld) {
            logGeneral("$tag: localDeviceIsWearable=$isLocalDeviceWearable notifyOnHandheld=$shouldNotifyOnHandheld")
            sendToWearable(wearablePaths.notifyPath, summary.toByteArray(messageCharset))
        }

        if (cloud.isReady() && shouldNotifyCloud) {
            cloud.sendNotificationAsync(summary)
        }

        // The time is taken after sending, so the next cooldown is measured from this alert.
        monitorState.temperatureWarnedMs = TimeUtils.nowMillis()
        analytics.logEvents(IntervalMonitorEvents.highTempAlert(state.temperature.toInt()))
    }

}
