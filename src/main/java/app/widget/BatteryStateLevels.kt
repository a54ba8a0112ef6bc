package app.widget

import battery.BatteryState
import battery.display.BatteryDisplay

/** At or below the very-low battery level. */
val BatteryState.isCritical: Boolean get() = level <= BatteryDisplay.monitorLevel
