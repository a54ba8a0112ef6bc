/*
 * The presenter publishes one of three states: a loaded day log, no log, or loading. Forecasts
 * travel separately as ForecastViewState.
 */
package app.batterylog

import app.battery.ForecastState
import battery.BatteryLog

/**
 * What the log viewer's display pages show for the selected day.
 */
sealed class DisplayEvent

data class LoadedViewState(val batteryLog: BatteryLog) : DisplayEvent()

object EmptyEvent : DisplayEvent()

object LoadingEvent : DisplayEvent()

class ForecastViewState(private val forecast: ForecastState?) {
    fun forecast(): ForecastState? = forecast
}
