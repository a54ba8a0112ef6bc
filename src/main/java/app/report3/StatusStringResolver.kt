/*
 * Maps a state's level and its charging and plugged flags to a status label string from the
 * context's resources.
 */
package app.report3

import labels.DeviceInfoLabel
import android.content.Context

class StatusStringResolver(private val context: Context) {

    fun getStatusText(levelPercent: Int, charging: Boolean, pluggedIn: Boolean): String {
        // Branches are tried in order: 100% while charging gives full even when plugged; otherwise
        // charging while plugged, such as at 90%, or plugged without charging falls through to the
        // plugged label.
        val statusText: String = when {
            levelPercent == 100 && charging -> context.getString(
                DeviceInfoLabel.STATUS_FULL
            )
            charging.not() && pluggedIn.not() -> context.getString(
                DeviceInfoLabel.STATUS_DISCHARGING
            )
            charging && pluggedIn.not() -> context.getString(
                DeviceInfoLabel.STATUS_CHARGING
            )
            else -> context.getString(
                DeviceInfoLabel.STATUS_PLUGGED
            )
        }
        return statusText
    }
}
