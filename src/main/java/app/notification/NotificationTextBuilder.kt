/*
 * Turns a map of node id to BatteryState into notification body text, with one line per recently
 * reported device, or gives a placeholder for the monitor type when the map is empty.
 */
package app.notification

import com.belverel.sw.ion.R

import battery.BatteryState
import app.time.TimeFormatter
import analytics.AnalyticsTracker
import android.content.Context
import app.battery5.DeviceNameRegistry
import app.util.TimeUtils.nowMillis

class NotificationTextBuilder(
    private val context: Context,
    private val analytics: AnalyticsTracker,
    private val deviceNameRegistry: DeviceNameRegistry
) {
    fun buildStateText(monitorType: MonitorType, stateMap: Map<String, BatteryState>): CharSequence {
        return if (!stateMap.isEmpty()) {
            val builder = StringBuilder()
            // Only states reported within the last six hours are listed
            for ((nodeId, batteryState) in stateMap
                .filter { (_, batteryState) -> batteryState.timestamp > nowMillis() - 21600000 }
            ) {
                // A newline goes only between entries, so the text never starts or ends with a
                // break, and a single device gives single-line text.
                if (builder.isNotEmpty()) {
                    builder.append("\n")
                }
                // Each line formats the node's alias, the level with a percent sign (85 becomes
                // "85%"), either a charging label in parentheses or nothing, and the formatted
                // report time.
                builder.append(context.getString(R.string.notification_state_format_single,
                    deviceNameRegistry.getAlias(nodeId),
                    "${batteryState.level}%",
                    if (batteryState.isCharging) " ("+context.getString(R.string.charging)+")" else "",
                    TimeFormatter.formatTime(batteryState.timestamp)
                ))
            }
            builder
        } else {
            when(monitorType) {
                MonitorType.WearableCharge -> {
                    context.getString(R.string.ongoing_description_empty_charge)
                }
                MonitorType.RemoteInterval -> {
                    context.getString(R.string.ongoing_description_empty_monitor)
                }
            }

        }
    }
}
