/*
 * Follows the local battery through a charging session. It keeps a log of rising charge levels,
 * turns that log into a charge forecast and sends state, forecasts and charge start/stop signals
 * over wearable message paths and to the cloud. Power connect and disconnect broadcasts begin and
 * end a session: both reset the log and the forecast flag, and connect subscribes to
 * battery-change broadcasts. Each battery change goes through the notifier, is added to the log,
 * can issue at most one forecast per session and is followed by a local update broadcast. Monitor
 * settings are read again on every event, keyed by the local node id.
 */
package app.charge.monitor

import app.monitor.AbstractMonitor
import app.monitor.isUnavailable
import app.monitor.ratePerHour
import battery.BatteryLog
import battery.BatteryState
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import alert.chime.ChimePlayer
import analytics.AnalyticsTracker
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.core.AppLog
import app.battery.alerts.BatteryAlertState
import app.battery3.BatteryStateReader
import app.battery5.BatteryInfoProvider
import app.billing.BillingService
import app.billing3.Feature
import app.cloudsync.NotificationSender
import app.config.AppPreferences
import app.devicedata.ChargeStateSender
import app.di2.ReceiverFlags
import app.ext.disposeIfActive
import app.extensions.registerReceiver as registerReceiverCompat
import app.monitor2.MonitorNotifier
import app.monitor3.MonitorConfigStore
import app.notify.NotificationBuilder
import app.util.runSafely
import battery.codec.StateEncoder
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.comms.WearablePathMap
import device.DeviceType
import app.format.PercentFormatter

/**
 * Battery charge monitor, it listens to the [Intent.ACTION_POWER_DISCONNECTED], [Intent.ACTION_POWER_CONNECTED]
 * and [Intent.ACTION_BATTERY_CHANGED] events to react on device charging changes.
 */
class ChargeMonitor(
    private val context: Context,
    private val analytics: AnalyticsTracker,
    private val monitorConfigRepository: MonitorConfigStore,
    private val notificationUtil: NotificationBuilder,
    private val notificationProcessor: MonitorNotifier,
    private val broadcasts: IonBroadcastMap,
    private val wearablePaths: WearablePathMap,
    private val wearableBroadcaster: ChargeStateSender,
    private val batteryStateRepository: BatteryStateReader,
    private val appConfigRepository: AppPreferences,
    private val localDeviceInfo: BatteryInfoProvider,
    private val monitorState: BatteryAlertState,
    private val electrophone: ChimePlayer,
    private val cloud: NotificationSender,
    private val billingRepository: BillingService,
) : AbstractMonitor() {

    /**
     * Holds the latest send from sendToWearable so onStop can dispose it.
     */
    private var wearableSubscription: Disposable? = null
    /**
     * The latest encode-and-send subscription from forwardBatteryState; replaced on each forward
     * and disposed in onStop.
     */
    private var stateDisposable: Disposable? = null
    /**
     * Built from chargeLog only when the log has two or more entries; null otherwise and after
     * every session reset.
     */
    var chargeForecast: BatteryLog? = null
        private set

    /**
     * True from power connect until power disconnect; onStart and onStop do not change it.
     */
    var isSubscribed: Boolean = false
        private set
    /**
     * The level from the first battery event of a session. It is reset to null on connect and
     * disconnect and only assigned while null, so it keeps that first level for the rest of the
     * session.
     */
    private var lastBatteryLevel: Int? = null
    private val ioScheduler: Scheduler = Schedulers.io()
    /**
     * Session samples below 97% with strictly rising levels; cleared by resetChargeLog.
     */
    private val chargeLog = ArrayList<BatteryState>()

    init {
        wearableBroadcaster.tag = "I420-LCM"
        notificationProcessor.tag = "I420-LCM"
    }

    /**
     * The config is read on every call, not cached, so a settings change takes effect at the next
     * event.
     */
    private fun getMonitorConfig() = monitorConfigRepository.getConfig(getActiveConfigKey())

    private fun getActiveConfigKey() = appConfigRepository.localNodeId

    private fun notifyHandheld(batterState: BatteryState) {
        if (isHandheldNotificationsEnabled())
            return

        notificationProcessor.notifyHighTemperature(batterState)
    }

    /**
     * Cloud forwarding needs all three conditions: this device is not a wearable, the
     * remote-devices option is on, and the forwarding feature is purchased.
     */
    private fun shouldForwardCloudNotifications() = !isWearable() &&
            getMonitorConfig().notifyOnRemoteDevices &&
            billingRepository.isPurchased(Feature.CloudNotificationForwarding)

    private fun saveBatteryState(batteryState: BatteryState) {
        notificationProcessor.notifyChargeLevel(batteryState)
    }

    /**
     * Clears the session so the next one starts with an empty log and can issue a forecast again.
     */
    private fun resetChargeLog() {
        AppLog.logInfo("I420-LCM: Charge log cache reset")
        chargeLog.clear()
        chargeForecast = null
        monitorState.isChargePredicted = false
    }

    private fun registerBatteryReceiver() {
        context.registerReceiverCompat(this, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    private fun registerPowerReceiver() {
        with(context) {
            // Connect and disconnect are registered as two filters on the same receiver.
            registerReceiverCompat(this@ChargeMonitor, IntentFilter(Intent.ACTION_POWER_CONNECTED))
            registerReceiverCompat(this@ChargeMonitor, IntentFilter(Intent.ACTION_POWER_DISCONNECTED))
        }
    }

    /**
     * Unregistering this receiver removes all of its filters, including ACTION_BATTERY_CHANGED,
     * not only the power ones.
     */
    private fun unregisterPowerReceivers() {
        runSafely { context.unregisterReceiver(this) }
    }

    private fun sendToWearable(path: String, payload: ByteArray) {
        // Sends only when this device is a wearable; on other devices every state forward,
        // forecast text and start/stop signal stops here.
        if (!isWearable())
            return

        wearableSubscription = wearableBroadcaster.sendMessage2(path, payload)
    }

    /**
     * Monitors the current state of the local device battery and forwards the status update
     */
    private fun monitorChargingProgress() {
        AppLog.logDebug("I420-LCM: Monitoring charging progress")

        val batteryState: BatteryState? = batteryStateRepository.readBatteryState()

        if (batteryState != null) {
            // A charging state goes to the charge path; any other state goes to the general state
            // path.
            val path = if (batteryState.isCharging)
                wearablePaths.chargePath
            else
                wearablePaths.statePath

            forwardBatteryState(path, batteryState)
        }
    }

    /**
     * Sends information about the wearable charge status to the remote device
     */
    private fun forwardBatteryState(path: String, batteryState: BatteryState) {
        // Forwarding is skipped while charge monitoring is off.
        if (!getMonitorConfig().chargeMonitorEnabled)
            return

        with(stateDisposable) {
            // Encoding with StateEncoder and sending both run on the io scheduler, off the
            // caller's thread. A failure is reported to analytics and the log instead of reaching
            // the receiver.
            stateDisposable = Observable.just(batteryState)
                .map(StateEncoder)
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .subscribe({
                    sendToWearable(path, it)
                    AppLog.logDebug("I420-LCM: State forwarded to handheld")

                }, {
                    analytics.logException(it)
                    AppLog.logService("I420-LCM: Failed to send battery state: ${it.message}", it)
                })
        }
    }

    private fun isChargeMonitoringEnabled() = getMonitorConfig().chargeMonitorEnabled

    private fun isHandheldNotificationsEnabled() = getMonitorConfig().liveMonitorEnabled

    private fun isWearable() = localDeviceInfo.deviceType == DeviceType.Wearable

    private fun onBatteryChanged(batteryState: BatteryState?) {
        // ACTION_BATTERY_CHANGED calls this with null, so the state is read again; if no state can
        // be read, processing stops.
        var state = batteryState ?: batteryStateRepository.readBatteryState()
            ?: return

        AppLog.logDebug("I420-CM: Battery level changed: ${state.level}%")
        saveBatteryState(state)
        notifyHandheld(state)

        if (lastBatteryLevel == null) lastBatteryLevel = state.level

        // Only levels below 97% are logged. After a reset, the first event only records
        // lastBatteryLevel. The first sample is the first level that differs from it, and each
        // later sample must be higher than the last one. Example, connected at 50%: event 50 logs
        // nothing, 51 gives [51], a repeated 51 is skipped, and 52 gives [51, 52] and a forecast.
        if (state.level < 97) {
            if (chargeLog.lastOrNull() != null) {
                if (chargeLog.last().level < state.level) chargeLog.add(state)
            }
            else if (lastBatteryLevel == null || lastBatteryLevel != state.level) {
                chargeLog.add(state)
            }
        }

        // A rate needs two samples, so a single sample gives no forecast.
        chargeForecast = if (chargeLog.size > 1)
            BatteryLog(null, chargeLog)
        else
            null

        // At most once per session: isChargePredicted stays true until the next connect or
        // disconnect resets it.
        if (getMonitorConfig().notifyChargeForecasts &&
            !monitorState.isChargePredicted &&
            chargeForecast != null && chargeLog.size > 1
        ) {

            // Only a positive rate is reported; a flat log issues nothing and is checked again on
            // later events.
            if (chargeForecast!!.ratePerHour > 0f) {
                notificationUtil.showLogNotification(chargeForecast!!)
                monitorState.isChargePredicted = true
                AppLog.logInfo("I420-CRM: Charge forecast issued")

                val notificationText = notificationUtil.describeLog(chargeForecast!!)
                if (getMonitorConfig().notifyOnHandheld)
                    sendToWearable(wearablePaths.notifyPath, notificationText.toString().toByteArray(ReceiverFlags.charset()))

                // Needs both a ready cloud client and the forwarding conditions.
                if (cloud.isReady() && shouldForwardCloudNotifications())
                    cloud.sendNotificationAsync(notificationText.toString())
            }
        }

        // Sent for every processed change, after chargeForecast has been recomputed.
        context.sendBroadcast(Intent(broadcasts.chargeMonitorUpdatedAction))

        // Shows "--" when there is no forecast or the log is empty.
        val chargeRate = chargeForecast?.let { PercentFormatter.format(it.ratePerHour) } ?: "--"
        val firstLevel = chargeLog.firstOrNull()?.level ?: "--"
        val lastLevel = chargeLog.lastOrNull()?.level ?: "--"

        AppLog.logInfo("I420-CRM: State cache size=${chargeLog.size} (first=$firstLevel last=$lastLevel) charge rate=$chargeRate%/h")
    }

    override fun onStart() {
        super.onStart()

        // A new container is needed on each start, because onStop disposes the previous one, and a
        // disposed CompositeDisposable immediately disposes anything added to it later.
        notificationProcessor.logger = CompositeDisposable()

        // The current level is processed and battery changes are subscribed to only if a state can
        // be read and is available; the power receivers are registered in every case.
        batteryStateRepository.readBatteryState()?.let {
            if (!it.isUnavailable) {
                onBatteryChanged(it)
                registerBatteryReceiver()
            }
        }

        registerPowerReceiver()
        AppLog.logInfo("I420-LCM: Charge monitor started")
    }

    override fun onStop() {
        // The stopped signal (sent only by wearables) goes out before subscriptions and receivers
        // are released.
        sendToWearable(wearablePaths.chargeStoppedPath, ReceiverFlags.empty())

        wearableSubscription.disposeIfActive()
        stateDisposable.disposeIfActive()

        notificationProcessor.logger.disposeIfActive()
        unregisterPowerReceivers()

        AppLog.logInfo("IM: Charge monitor stopped")
        super.onStop()
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Every broadcast is ignored while charge monitoring is off, connect and disconnect
        // included, so no session starts or ends during that time.
        if (!isChargeMonitoringEnabled()) {
            AppLog.logDebug("I420-LCM: Either charge monitoring or handheld notifications is not enabled")
            return
        }

        when (intent.action) {
            Intent.ACTION_POWER_CONNECTED -> onPowerConnected()
            Intent.ACTION_BATTERY_CHANGED -> onBatteryChanged(null)
            Intent.ACTION_POWER_DISCONNECTED -> onPowerDisconnected()
        }

        // After each handled broadcast, wearables also forward their current state.
        if (isWearable())
            monitorChargingProgress()
    }

    private fun onPowerConnected() {
        isSubscribed = true
        lastBatteryLevel = null
        AppLog.logDebug("I420-LCM: Subscribing for battery changed notifications")
        // From here on, battery-change broadcasts arrive until the disconnect handler unregisters
        // them.
        registerBatteryReceiver()

        if (getMonitorConfig().continuousChargeMonitorEnabled)
            // The started signal is sent only when continuous monitoring is enabled.
            sendToWearable(wearablePaths.chargeStartedPath, ReceiverFlags.empty())

        resetChargeLog()
        notificationUtil.clearNotifications()
    }

    private fun onPowerDisconnected() {
        isSubscribed = false
        lastBatteryLevel = null
        AppLog.logDebug("I420-LCM: Unsubscribing from battery changed notifications")
        // Unregistering everything and then registering the power filters again drops the
        // battery-change subscription while power events keep arriving.
        unregisterPowerReceivers()
        registerPowerReceiver()

        sendToWearable(wearablePaths.chargeStoppedPath, ReceiverFlags.empty())
        resetChargeLog()
        notificationUtil.clearNotifications()
    }
}
