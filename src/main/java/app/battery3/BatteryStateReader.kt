/*
 * Builds a BatteryState from the sticky ACTION_BATTERY_CHANGED intent and tags it with the locally
 * stored node id. Each call is a one-shot pull. A missing intent or any exception gives null
 * instead of a throw.
 */
package app.battery3

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import battery.BatteryState
import analytics.AnalyticsTracker
import app.config.AppPreferences
import app.core.AppLog
import app.extensions.registerReceiver as registerReceiverCompat
import app.identity.IdGenerator
import app.identity.IdPrefix
import app.util.TimeUtils

class BatteryStateReader(
    private val context: Context,
    private val analytics: AnalyticsTracker,
    private val appConfigRepository: AppPreferences
) {
    private val batteryFilter by lazy { IntentFilter(Intent.ACTION_BATTERY_CHANGED) }
    private val activityManager by lazy { context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager }
    /**
     * This is a getter, so each use reads the node id from preferences again.
     */
    private val configId: String get() = appConfigRepository.localNodeId

    fun readBatteryState(): BatteryState? {
        return try {
            val timestamp = TimeUtils.nowMillis()
            // Sticky broadcast: a null receiver just returns the last battery intent
            val intent = context.registerReceiverCompat(null, batteryFilter)
            if (intent == null) {
                AppLog.logError("Error: Battery status intent is null")
                return null
            }

            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            // Only the charging status counts. A full battery on the charger is plugged but not
            // charging.
            val isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING)

            val pluggedInt = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
            // Any positive plug source counts as plugged. 0, which is also the default when the
            // extra is absent, means the device is on battery.
            val isPlugged = (pluggedInt > 0)

            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
            // The extra is in tenths of a degree Celsius, so 250 becomes 25.0. Level is kept as
            // reported and is not divided by EXTRA_SCALE.
            val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) * 0.1f
            val voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)
            val health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)

            // This is plain string concatenation with no separators. Node n1, time 1000, level 80,
            // temperature 25.0, voltage 3900, health 2 and charging give n110008025.039002true.
            val id = configId + timestamp + level + temperature + voltage + health + isCharging
            BatteryState(
                id = IdGenerator.makeId(IdPrefix.BatteryState, id),
                deviceId = configId,
                timestamp = timestamp,
                level = level,
                temperature = temperature,
                voltage = voltage,
                health = health,
                isPlugged = isPlugged,
                isCharging = isCharging,
                "",
            )
        } catch (e: Exception) {
            // The exception is reported to analytics, and the caller gets null, the same as for a
            // missing intent.
            analytics.logException(e)
            return null
        } }
}
