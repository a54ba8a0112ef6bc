/*
 * Builds a one-shot snapshot of the device's battery details: identity from preferences and build
 * constants, battery technology from the battery-changed broadcast, and rated capacity read by
 * reflection. buildInfo gathers these fields, calls readBatteryCapacity for the capacity, and
 * observeInfo wraps the result in a Single.
 */
package app.battery5

import io.reactivex.rxjava3.core.Single
import analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import androidx.annotation.RequiresApi
import app.config.AppPreferences
import app.extensions.registerReceiverCompat
import devicestate.BatteryInfo
import device.DeviceType
import kotlin.math.roundToInt

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class BatteryInfoProvider(
    private val context: Context,
    private val appConfigRepository: AppPreferences,
    private val analytics: AnalyticsTracker
) {
    /**
     * Looked up once at construction; a BATTERY_SERVICE lookup that is not a BatteryManager would
     * throw ClassCastException here.
     */
    private val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager

    var deviceType: DeviceType = DeviceType.Unknown
    /**
     * Read from preferences on every access, so a changed local node id shows up in the next
     * snapshot.
     */
    val deviceId: String
        get() = appConfigRepository.localNodeId

    val deviceName: String
        get() = "${Build.MANUFACTURER} ${Build.MODEL}"

    private fun buildInfo(): BatteryInfo {
        // The nullable result is kept; when it is null, the safe call below leaves technology null
        // instead of failing.
        val batteryStatus: Intent? =
            IntentFilter(Intent.ACTION_BATTERY_CHANGED).let { ifilter ->
                context.registerReceiverCompat(null, ifilter)
            }

        val technologyRaw = batteryStatus?.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)

        // Capacity is rounded to the nearest whole mAh, e.g. 3000.4 gives 3000; a failed
        // reflective read leaves it null.
        return BatteryInfo(
            id = deviceId,
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            technology = technologyRaw,
            capacitymAh = context.readBatteryCapacity()?.roundToInt()
        )
    }

    // Reads the battery capacity (mAh) through the hidden PowerProfile class
    @SuppressLint("PrivateApi")
    @Suppress("DEPRECATION")
    fun Context.readBatteryCapacity(): Double? {
        // Holds the PowerProfile instance created below, which is needed as the receiver of the
        // reflective getAveragePower call.
        val mPowerProfile_: Any?

        val POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile"

        try {
            mPowerProfile_ = Class
                .forName(POWER_PROFILE_CLASS)
                .getConstructor(Context::class.java)
                .newInstance(this)

            return Class
                .forName(POWER_PROFILE_CLASS)
                .getMethod("getAveragePower", String::class.java)
                .invoke(mPowerProfile_, "battery.capacity") as Double
        } catch (e: Exception) {
            // Any failure, whether the class is missing, the method is missing or the result is
            // not a Double, is printed and logged, and then falls through to return null.
            e.printStackTrace()
            analytics.logException(e)
        }

        return null
    }

    fun observeInfo(): Single<BatteryInfo> {
        // Single.just takes an already computed value, so buildInfo runs once when observeInfo is
        // called, not on each subscription.
        return Single.just(buildInfo())
    }
}
