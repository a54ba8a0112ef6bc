package app.battery.repository

import app.battery.BatteryLogDao
import battery.BatteryState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The battery states of battery_log for coroutines.
 */
class SuspendBatteryStateRepository(private val dao: BatteryLogDao) {

    /**
     * The newest state of the device, or null when it has none.
     */
    suspend fun getBatteryState(deviceId: String): BatteryState? = withContext(Dispatchers.IO) {
        dao.getRecentLogs(deviceId, 1).blockingGet().firstOrNull()
    }

    suspend fun getLogsSince(deviceId: String, since: Long): List<BatteryState> = withContext(Dispatchers.IO) {
        dao.getLogsSince(deviceId, since).blockingGet()
    }
}
