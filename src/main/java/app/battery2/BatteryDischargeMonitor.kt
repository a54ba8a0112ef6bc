/*
 * Listens for battery-changed broadcasts between onStart and onStop and turns each one into
 * monitor notifications. Each broadcast re-reads the live-monitor flag from MonitorConfigStore,
 * using the local node id as the key. It reads a BatteryState, sends a discharge-level notice only
 * while discharging and not full, and always sends a temperature check. If the flag is off once a
 * broadcast has been handled, the monitor stops itself. Stopping tells the wearable that charging
 * stopped, disposes the notifier's logger and unregisters the receiver.
 */
package app.battery2

import analytics.AnalyticsTracker
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import battery.BatteryState
import app.battery3.BatteryStateReader
import app.di2.ReceiverFlags.defaultPayload
import app.config.AppPreferences
import app.core.AppLog.logDebug
import app.core.AppLog.logInfo
import app.devicedata.ChargeStateSender
import app.ext.disposeIfActive
import app.extensions.registerReceiverCompat
import app.monitor.AbstractMonitor
import app.monitor.isFull
import app.monitor2.MonitorNotifier
import app.monitor3.MonitorConfigStore
import io.reactivex.rxjava3.disposables.Disposable
import app.util.runSafely
import com.belverel.galsalia.config.MonitorConfig
import com.belverel.sw.ion.comms.WearablePathMap

/**
 * Monitors for discharge changes in the background.
 *
 * This receiver is registered for the [Intent.ACTION_BATTERY_CHANGED] action.
 */
class BatteryDischargeMonitor(
    private val context: Context,
    private val analytics: AnalyticsTracker,
    private val monitorConfigRepository: MonitorConfigStore,
    private val notificationProcessor: MonitorNotifier,
    private val wearablePaths: WearablePathMap,
    private val wearableBroadcaster: ChargeStateSender,
    private val batteryStateRepository: BatteryStateReader,
    private val appConfigRepository: AppPreferences,
) : AbstractMonitor() {

    init {
        // The sender's tag is set once at construction, before onStop can send any message through
        // it.
        wearableBroadcaster.tag = "I420-LDM"
    }

    /** The subscription. */
    private var disposable: Disposable? = null

    /**
     * This is recomputed on every access, so a config change takes effect on the next broadcast
     * without a restart.
     */
    private val isMonitorEnabled: Boolean
        get() = monitorConfig.liveMonitorEnabled

    /** The key for the current config */
    private val configKey: String
        get() = appConfigRepository.localNodeId

    /** The monitor config. */
    private val monitorConfig: MonitorConfig
        get() = monitorConfigRepository.getConfig(configKey)

    /** Notify if needed. */
    private fun notifyIfNeeded(batteryState: BatteryState) {
        // Only check if not charging or full
        if (batteryState.isCharging || batteryState.isFull) return

        // Process notification for discharge level
        notificationProcessor.notifyDischargeLevel(batteryState)
    }

    /** Process the battery state. */
    private fun processBatteryState(batteryState: BatteryState) {
        // Unlike notifyIfNeeded, this runs for every state, whether charging, full or discharging.
        notificationProcessor.notifyHighTemperature(batteryState)
    }

    /** Register the receiver. */
    private fun registerReceiver() {
        // ACTION_BATTERY_CHANGED cannot be received by a manifest-declared receiver, so it is
        // registered at runtime here.
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        context.registerReceiverCompat(this, filter)
    }

    /** Unregister the receiver, safely. */
    private fun unregisterReceiver() {
        // unregisterReceiver throws if this receiver is not registered, which can happen when
        // onStop runs both from onReceive and from the owner.
        runSafely {
            context.unregisterReceiver(this)
        }
    }

    override fun onStart() {
        super.onStart()
        registerReceiver()
        logInfo("I420-LDM: Live discharge monitor started")
    }

    /**
     * The wearable message goes out before unregistering, and super.onStop runs last, after all
     * cleanup.
     */
    override fun onStop() {
        // Tell the wearable.
        wearableBroadcaster.sendMessage2(wearablePaths.chargeStoppedPath, defaultPayload())
        // Dispose of loggers.
        notificationProcessor.logger.disposeIfActive()
        disposable.disposeIfActive()
        // Unregister.
        unregisterReceiver()
        logInfo("I420-LDM: Live discharge monitor stopped")
        super.onStop()
    }

    override fun onReceive(context: Context, intent: Intent) {
        // This is checked before any state is read, so a disabled monitor skips all reads and
        // notifications.
        if (!isMonitorEnabled) {
            logDebug("I420-LDM: Live discharge monitor is disabled")
            return
        }
        if (intent.action == Intent.ACTION_BATTERY_CHANGED) {
            // Get state.
            val state = batteryStateRepository.readBatteryState() ?: return
            logDebug("I420-LDM: Battery level changed: ${state.level}%")
            // Handle notification state.
            notifyIfNeeded(state)
            // Notify.
            processBatteryState(state)
            // Should the monitor stop?
            if (!isMonitorEnabled) {
                // The flag is checked again after notifying, so a config turned off mid-run stops
                // the monitor from inside its own callback.
                onStop()
            }
        }
    }
}
