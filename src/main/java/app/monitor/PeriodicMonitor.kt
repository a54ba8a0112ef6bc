/*
 * Schedules and stops periodic monitor runs. schedule sets a one-shot wake-up alarm through
 * AlarmManager, choosing exact, idle-allowed or plain timing from the configured accuracy mode. It
 * then runs MonitorAction at once and starts the repeating continuity alarm. stop cancels the work
 * manager jobs, the alarm, the continuity alarm and MonitorAction's jobs. checkMonitor uses
 * MonitorAction's elapsed-time check to decide on a restart, which stops, waits two seconds and
 * schedules again.
 */
package app.monitor

import analytics.AnalyticsTracker
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.work.WorkManager
import accuracy.AccuracyMode
import app.analytics.events.ServiceEvents
import app.config.AppPreferences
import app.core.AppLog
import app.ext.disposeIfActive
import app.util.runSafely
import app.monitor3.MonitorConfigStore
import app.monitor.AbstractMonitor
import app.scheduling2.ExactAlarmChecker
import com.belverel.galsalia.config.MonitorConfig
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.monitors.interval.PeriodicMonitorAlarmReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PeriodicMonitor(
    private val context: Context,
    private val broadcasts: IonBroadcastMap,
    private val monitorConfigRepository: MonitorConfigStore,
    private val appConfigRepository: AppPreferences,
    private val monitorAction: MonitorAction,
    private val permissionUtil: ExactAlarmChecker,
    private val continuityManager: MonitorAlarmScheduler,
    private val analytics: AnalyticsTracker
) : AbstractMonitor() {

    /**
     * Resolved once on first use; the alarmManager getter below only forwards to it.
     */
    private val alarmManagerLazy: AlarmManager by lazy {
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }
    private val intervalMs: Long
        get() = currentConfig.monitorIntervalMinutes

    private val workManagerLazy: WorkManager by lazy { WorkManager.getInstance(context) }
    /**
     * A new lookup happens on each access. Request code 6677 with the same receiver intent matches
     * what schedule set, so cancel and isScheduled act on that same alarm.
     */
    private val alarmPendingIntentLazy: PendingIntent get() = run {
        PendingIntent.getBroadcast(
            context,
            6677,
            buildIntent(),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
    private var pendingWork: io.reactivex.rxjava3.disposables.Disposable? = null

    private val alarmManager get() = alarmManagerLazy
    private val workManager get() = workManagerLazy
    private val pendingIntent get() = alarmPendingIntentLazy

    fun runMonitorAction() {
        monitorAction.runAction()
    }

    private val configKey: String
        get() = appConfigRepository.localNodeId
    private val currentConfig: MonitorConfig
        get() = monitorConfigRepository.getConfig(configKey)

    private fun buildIntent(): Intent {
        return Intent(context, PeriodicMonitorAlarmReceiver::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * FLAG_NO_CREATE returns null rather than creating an intent, so this reports whether a
     * matching PendingIntent exists. stop cancels it, which makes this false afterwards.
     */
    override fun isScheduled(): Boolean {
        val existing = PendingIntent.getBroadcast(
            context,
            6677,
            buildIntent(),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE
        )
        return existing != null
    }

    override fun schedule() {
        super.schedule()
        AppLog.logInfo("IM: Periodic monitor scheduled with interval $intervalMs")
        AppLog.logInfo(
            "I4-PM: Setting AlarmManager with accuracy mode ${currentConfig.periodicMonitorAccuracyMode}"
        )
        // Highest mode without exact alarm permission falls through to the plain set branch, as
        // does every mode other than Balanced.
        when {
            currentConfig.periodicMonitorAccuracyMode == AccuracyMode.Highest &&
                    permissionUtil.canScheduleExactAlarms2() -> {
                // Each branch fires once at now plus the interval and does not repeat on its own.
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + currentConfig.monitorIntervalMillis,
                    pendingIntent
                )
            }

            currentConfig.periodicMonitorAccuracyMode == AccuracyMode.Balanced -> {
                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + currentConfig.monitorIntervalMillis,
                    pendingIntent
                )
            }

            else -> {
                alarmManager.set(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + currentConfig.monitorIntervalMillis,
                    pendingIntent
                )
            }
        }
        // The action runs immediately rather than waiting a full interval, but MonitorAction's
        // elapsed-time check can still make it skip.
        disposeIfActive(pendingWork)
        runMonitorAction()
        continuityManager.startRepeating(currentConfig.monitorIntervalMillis)
    }

    override fun stop() {
        // Order: the work and alarm cancels are wrapped by runSafely, then the continuity alarm,
        // the PendingIntent itself and the action's Rx jobs are cancelled.
        runSafely { workManager.cancelUniqueWork("periodic_monitor") }
        runSafely { alarmManager.cancel(pendingIntent) }
        continuityManager.cancelAlarm()
        pendingIntent.cancel()
        monitorAction.cancelJobs()
        workManager.cancelUniqueWork("lim_continuity")
        AppLog.logInfo("IM: Periodic monitor stopped. Work lim_wr cancelled")
        super.stop()
    }

    fun checkMonitor() {
        // True means a full interval has passed without an update, so the monitor is treated as
        // stalled and restarted.
        if (monitorAction.hasEnoughTimePassed()) {
            AppLog.logInfo("Monitor check FAIL: Restarting Periodic Monitor")
            restart()
            analytics.logEvents(
                ServiceEvents.serviceContinuity2CheckRestarted()
            )
        } else {
            AppLog.logInfo("Monitor check OK")
            analytics.logEvents(
                ServiceEvents.serviceContinuity2CheckOk()
            )
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val alarmAction = intent.action
        // This only logs; MonitorAction is not run from this path.
        if (alarmAction == broadcasts.monitorIntervalAction) {
            AppLog.logInfo("IM received broadcast from system IMBR")
        }
    }


    fun restart() {
        // Running on the Default dispatcher keeps the 2 second pause off the caller's thread, so
        // schedule then runs on that background thread.
        val coroutineScope = CoroutineScope(Dispatchers.Default)
        coroutineScope.launch {
            stop()
            delay(2000L)
            schedule()
        }
    }
}
