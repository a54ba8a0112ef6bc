/*
 * Abstract broadcast receiver that a widget controller extends. Subclasses supply the state and
 * log caches, the widget checks and the widget scheduling. The two map properties call those cache
 * methods on every access rather than holding a map themselves.
 */
package app.devices

import android.content.BroadcastReceiver
import battery.BatteryLog
import battery.BatteryState
import widget.WidgetType

/**
 * Keeps the home-screen widgets updated while started, with the latest state and log of each
 * device they show, keyed by device id.
 */
abstract class DeviceDirectory : BroadcastReceiver() {

    private var running = false

    val batteryStates: MutableMap<String, BatteryState>
        get() = stateCache()

    open val batteryLogs: MutableMap<String, BatteryLog>
        get() = logCache()

    abstract fun stateCache(): MutableMap<String, BatteryState>

    abstract fun logCache(): MutableMap<String, BatteryLog>

    abstract fun hasWidgets(): Boolean

    abstract fun restartWidgets()

    abstract fun scheduleWidget(widgetType: WidgetType, widgetId: Int)

    fun isRunning(): Boolean = running

    /**
     * A subclass that overrides start or stop must call super, or isRunning no longer reflects it.
     */
    open fun start() {
        running = true
    }

    open fun stop() {
        running = false
    }
}
