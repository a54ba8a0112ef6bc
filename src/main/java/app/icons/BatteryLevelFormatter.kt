/*
 * Levels of 20 or below get the alert icon; higher levels get the other icon.
 */
package app.icons

import com.belverel.sw.ion.R

object BatteryLevelFormatter {
    fun iconRes(level: Int): Int = if (level <= 20) R.drawable.ic_battery_alert else R.drawable.ic_battery_charge_80
}
