/*
 * Maps the domain battery state to a row's display. A charging state gets its label and green;
 * anything not charging gets the not-charging label and blue.
 */
package app.battery3

import com.belverel.sw.ion.R

/**
 * The charge state a device row shows: its label and the palette colour it is drawn in.
 */
enum class BatteryState(val labelRes: Int, val color: BatteryColor) {
    Charging(R.string.battery_charging, BatteryColor.Green),
    Discharging(R.string.notCharging, BatteryColor.Blue);

    enum class BatteryColor { Green, Blue }

    companion object {
        fun from(state: battery.BatteryState): BatteryState = if (state.isCharging) Charging else Discharging
    }
}
