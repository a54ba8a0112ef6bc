package app.scheduling2

import android.app.AlarmManager
import android.content.Context
import android.os.Build
import app.config.AppPreferences
import app.remoteconfig.RemoteConfigManager

/**
 * Wraps [AlarmManager.canScheduleExactAlarms].
 *
 * On Android 12+ (API 31) the exact alarm permission is checked; on older versions
 * exact alarms can always be scheduled.
 */
class ExactAlarmChecker(
    val context: Context,
    private val remoteConfig: RemoteConfigManager,
    private val appConfigRepository: AppPreferences
) {

    /**
     * The service is looked up on first use, so constructing the checker does not touch it.
     */
    private val alarmManager by lazy { context.getSystemService(Context.ALARM_SERVICE) as AlarmManager }

    /**
     * Remote config flag that enables the exact alarm check.
     */
    private fun isRemoteEnabled(): Boolean {
        return remoteConfig.isScheduleExactAlarmPermissionCheckEnabled
    }

    /**
     * Returns `true` if the app is permitted to schedule exact alarms.
     *
     * On API 31+, delegates to [AlarmManager.canScheduleExactAlarms]. On earlier APIs,
     * returns `true` unconditionally.
     */
    fun canScheduleExactAlarms2(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val granted = alarmManager.canScheduleExactAlarms()

            return granted
        }

        return true
    }

    fun isExactAlarmSupported(): Boolean {
        // Unlike canScheduleExactAlarms2, this also requires the remote flag and returns false
        // below API 31. It reports whether the check applies, not whether alarms may be scheduled.
        return isRemoteEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

}
