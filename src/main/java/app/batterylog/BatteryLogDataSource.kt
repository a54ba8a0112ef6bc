/*
 * Shares the viewer's state between the presenter, which publishes display events, and the pages,
 * which read the current value or subscribe for changes.
 */
package app.batterylog

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * Holds the log viewer's latest display event and forecast for the pages that show them.
 */
class BatteryLogDataSource {
    /**
     * Seeded with LoadingEvent, so value!! has something to return before the first publish, and a
     * new subscriber gets the latest event at once.
     */
    private val events = BehaviorSubject.createDefault<DisplayEvent>(LoadingEvent)
    private val forecasts = BehaviorSubject.createDefault(ForecastViewState(null))

    fun currentEvent(): DisplayEvent = events.value!!

    fun currentForecast(): ForecastViewState = forecasts.value!!

    fun eventUpdates(): Observable<DisplayEvent> = events

    fun forecastUpdates(): Observable<ForecastViewState> = forecasts

    fun publish(event: DisplayEvent) = events.onNext(event)
}
