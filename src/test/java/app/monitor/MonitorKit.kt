/*
 * Builds the monitor's collaborators for tests that need a working MonitorNotifier or
 * MonitorAction. Analytics, billing and cloud sending are interface proxies that do nothing. The
 * config store, alert state and app preferences each sit on their own EnumPrefs over the same file
 * name. The NotificationBuilder subclass turns every alert callback into a short text in alerts.
 * The notifier is handed that same builder, store and alert state, so a test can drive the
 * notifier and then read both alerts and the stored alert state.
 */
package app.monitor

import alert.chime.ChimePlayer
import analytics.AnalyticsTracker
import android.app.Notification
import android.content.Context
import android.content.Intent
import app.battery.alerts.BatteryAlertState
import app.battery5.BatteryInfoProvider
import app.billing.BillingService
import app.cloudsync.NotificationSender
import app.config.AppPreferences
import app.devicedata.ChargeStateSender
import app.monitor2.MonitorNotifier
import app.monitor3.MonitorConfigStore
import app.notify.NotificationBuilder
import app.prefs.EnumPrefs
import app.remoteconfig.RemoteConfigManager
import battery.BatteryLog
import battery.BatteryState
import com.belverel.sw.ion.comms.WearablePathMap
import ion3.DurationFormatter
import java.lang.reflect.Proxy

/** An interface whose every call does nothing and answers false, zero or null. */
inline fun <reified T> inert(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
    when (method.returnType) {
        // A null for a boolean, int or long result would fail when unboxed, so these three get
        // false, 0 and 0L. Every other call, void ones included, gets null, and equals answers
        // false even for the proxy itself.
        java.lang.Boolean.TYPE -> false
        Integer.TYPE -> 0
        java.lang.Long.TYPE -> 0L
        else -> null
    }
} as T

/** The monitor's objects over the "ion" preferences, as the app wires them. */
class MonitorKit(val context: Context) {
    val analytics = inert<AnalyticsTracker>()
    val billing = inert<BillingService>()
    val cloud = inert<NotificationSender>()
    /**
     * Each object gets its own EnumPrefs on the file name ion; tests read values back through new
     * instances over that same name.
     */
    val prefs = AppPreferences(EnumPrefs(context, "ion"))
    val store = MonitorConfigStore(EnumPrefs(context, "ion"))
    val alertState = BatteryAlertState(EnumPrefs(context, "ion"))
    val info = BatteryInfoProvider(context, prefs, analytics)
    val sender = ChargeStateSender(context, analytics)
    val paths = WearablePathMap(context.packageName)

    /** Alerts the monitors raise, in order. */
    val alerts = mutableListOf<String>()

    /**
     * Overrides every alert hook to record a label instead of posting anything. For example, a
     * discharge alert at 20 reaches onStateEnded and adds level 20. The build methods return an
     * empty Notification, and the cancel methods do nothing.
     */
    val notifications = object : NotificationBuilder(
        context, Intent(), Intent(), Intent(), store, DurationFormatter(context), info, prefs, billing
    ) {
        override fun onLogStarted(log: BatteryLog) { alerts += "forecast" }
        override fun onLogStopped(log: BatteryLog) { alerts += "high drain" }
        override fun onStateStarted(state: BatteryState) { alerts += "temperature ${state.temperature}" }
        override fun onStateProgress(level: Int, state: BatteryState) { alerts += "discharge $level" }
        override fun onStateEnded(state: BatteryState) { alerts += "level ${state.level}" }
        override fun cancelAll2() = Unit
        override fun cancelNotification(id: Int) = Unit
        override fun clearNotifications() = Unit
        override fun buildNotification(log: BatteryLog?, isActive: Boolean) = Notification()
        override fun buildIdleNotification(isActive: Boolean) = Notification()
        override fun buildDefaultNotification() = Notification()
        override fun showStateNotification(state: BatteryState) { alerts += "charge ${state.level}" }
        override fun showLogNotification(log: BatteryLog) { alerts += "charge forecast" }
        override fun showDailySummaryNotification(summaryId: String, summaries: Set<SummaryAction>) = Unit
    }

    /**
     * Takes the same notifications, store and alertState as above, so its alerts and warned levels
     * are visible through this kit.
     */
    val notifier = MonitorNotifier(
        analytics, store, notifications, paths, sender, prefs, info, alertState, billing,
        RemoteConfigManager(context, RemoteConfigManager.DeviceType.Handheld), ChimePlayer(context, analytics, store, info), cloud
    )
}
