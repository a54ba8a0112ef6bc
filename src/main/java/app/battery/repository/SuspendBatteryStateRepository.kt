/*
 * Reads battery_log states through the Rx DAO and blocks on each result inside Dispatchers.IO, so
 * the blocking never lands on the caller's thread. Day logs are cut at local midnight by
 * startOfDay. isLogUpToDate adds the device's monitor interval from MonitorConfigStore.
 */
package app.battery.repository

import app.battery.BatteryLogDao
import app.monitor3.MonitorConfigStore
import battery.BatteryLog
import battery.BatteryState
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The battery states of battery_log for coroutines.
 */
class SuspendBatteryStateRepository(
    private val dao: BatteryLogDao,
    private val monitorConfigStore: MonitorConfigStore,
) {

    /**
     * The newest state of the device, or null when it has none.
     */
    suspend fun getBatteryState(deviceId: String): BatteryState? = withContext(Dispatchers.IO) {
        // firstOrNull turns an empty result into null instead of throwing.
        dao.getRecentLogs(deviceId, 1).blockingGet().firstOrNull()
    }

    suspend fun getLogsSince(deviceId: String, since: Long): List<BatteryState> = withContext(Dispatchers.IO) {
        dao.getLogsSince(deviceId, since).blockingGet()
    }

    /**
     * The states of the day of the device's newest state, or null when it has none.
     */
    suspend fun getLatestLog(deviceId: String): BatteryLog? = getLogBefore(deviceId, Long.MAX_VALUE)

    /**
     * The states of the day of the newest state before [timeMillis], or null when there is none.
     */
    suspend fun getLogBefore(deviceId: String, timeMillis: Long): BatteryLog? = withContext(Dispatchers.IO) {
        val states = dao.getLogsBefore(deviceId, timeMillis).blockingGet()
        // The last state is taken as the newest, and an empty list gives null. Example: a newest
        // state at 14:30 gives dayStart at 00:00 of that day, so states from earlier days are
        // dropped.
        states.lastOrNull()?.let { newest ->
            val dayStart = startOfDay(newest.timestamp)
            BatteryLog(null, states.filter { it.timestamp >= dayStart })
        }
    }

    /**
     * Every state, one log per calendar day, oldest day first.
     */
    suspend fun getLogs(deviceId: String): List<BatteryLog> = withContext(Dispatchers.IO) {
        // Reading since 0L covers every state. groupBy keeps days in the order their first state
        // appears, and each group becomes one BatteryLog.
        dao.getLogsSince(deviceId, 0L).blockingGet()
            .groupBy { startOfDay(it.timestamp) }
            .values.map { BatteryLog(null, it) }
    }

    /**
     * Whether the newest state is less than one monitor interval old, so the device has no newer one yet.
     */
    suspend fun isLogUpToDate(deviceId: String): Boolean =
        getLatestLog(deviceId)?.isWithin(monitorConfigStore.getConfig(deviceId).monitorIntervalMillis) == true

    /**
     * Makes a fresh Calendar per call in the default time zone. Zeroing hour through millisecond
     * moves, for example, 18:45:12.300 to 00:00:00.000 of the same local day.
     */
    private fun startOfDay(timeMillis: Long): Long = Calendar.getInstance().run {
        timeInMillis = timeMillis
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        timeInMillis
    }
}
