/*
 * Works out whether battery monitoring for the local node needs the user's attention and publishes
 * the result as a StateFlow, where null means nothing to report. performChecks loads the latest
 * log, then evaluates a status only once more than one monitor interval has passed since first
 * launch. Evaluation checks, in priority order, disabled monitoring, a missing exact-alarm
 * permission, disabled notifications and finally log freshness. The config is re-read on every
 * property access, so each check sees current settings.
 */
package monitor.service

import android.app.AlarmManager
import android.content.Context
import android.os.Build
import accuracy.AccuracyMode
import battery.BatteryLog
import app.battery.repository.SuspendBatteryStateRepository
import app.config.AppPreferences
import app.monitor3.MonitorConfigStore
import app.scheduling2.NotificationPermissionChecker
import app.status.MonitorStatus
import app.util.TimeUtils.nowMillis
import com.belverel.galsalia.config.MonitorConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlin.math.roundToLong

class MonitorServiceCheck(
    private val context: Context,
    private val logRepository: SuspendBatteryStateRepository,
    private val appConfig: AppPreferences,
    private val monitorConfigRepository: MonitorConfigStore,
    private val notificationsPermissions: NotificationPermissionChecker
) {

    private val alarmManager by lazy {
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }

    private val mutableState = MutableStateFlow<MonitorStatus?>(null)
    val state: StateFlow<MonitorStatus?> = mutableState.asStateFlow()

    private val appPackage: String get() = appConfig.localNodeId
    private val hasExactAlarmPermission: Boolean
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) alarmManager.canScheduleExactAlarms() else true
    private val monitorConfig: MonitorConfig get() = monitorConfigRepository.getConfig(appConfig.localNodeId)
    /**
     * This is measured from first launch, so with a 60-minute interval nothing is reported for the
     * first 60 minutes after install.
     */
    private val inactivityExceeded: Boolean get() = (nowMillis() - appConfig.getFirstLaunchTime()) > monitorConfig.monitorIntervalMillis
    /**
     * Only the Highest accuracy mode needs exact alarms; other modes never trigger this request.
     */
    private val requiresExactAlarmPermission: Boolean get() = monitorConfig.periodicMonitorAccuracyMode == AccuracyMode.Highest && !hasExactAlarmPermission

    // A missing log or one older than 1.5 monitor intervals counts as inactivity
    private fun evaluateStatus(latestLog: BatteryLog?): MonitorStatus? = when {
        !monitorConfig.periodicMonitorEnabled -> MonitorStatus.MonitorDisabled
        requiresExactAlarmPermission -> MonitorStatus.RequestExactAlarmPermissions
        !notificationsPermissions.areNotificationsEnabled() -> MonitorStatus.RequestNotificationPermissions
        // With a 60-minute interval the window is 90 minutes, so a log from 80 minutes ago yields
        // null, while one from 100 minutes ago falls through to InactivityDetected.
        latestLog?.isWithin((monitorConfig.monitorIntervalMillis * 1.5).roundToLong()) == true -> null
        else -> MonitorStatus.InactivityDetected
    }

    suspend fun performChecks() {
        val latest = logRepository.getLatestLog(appPackage)
        val status = if (inactivityExceeded) evaluateStatus(latest) else null
        // The value is replaced outright, so a condition that has cleared resets the state to null
        // on the next check.
        mutableState.update { status }
    }
}
