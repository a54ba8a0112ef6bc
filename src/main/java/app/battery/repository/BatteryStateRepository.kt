/*
 * Wraps BatteryLogDao's RxJava 2 results as RxJava 3 types by routing each one through a Flowable
 * publisher. Windows given in days become millisecond cut-offs from the current clock. Reads come
 * back as BatteryLog values built with null and the list of states. getDailyStates splits a
 * device's whole history into one BatteryLog per calendar day.
 */
package app.battery.repository

import app.battery.BatteryLogDao
import battery.BatteryLog
import battery.BatteryState
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * The battery states of every device, as stored in battery_log.
 */
class BatteryStateRepository(private val dao: BatteryLogDao) {

    /**
     * toFlowable plus fromPublisher bridges the RxJava 2 Completable into RxJava 3; getStatesSince
     * and the other reads below bridge Single the same way.
     */
    fun insert(state: BatteryState): Completable = Completable.fromPublisher(dao.insert(state).toFlowable<Any>())

    fun insertStates(states: List<BatteryState>): Completable =
        Completable.fromPublisher(dao.insertAll(states).toFlowable<Any>())

    fun delete(deviceId: String): Completable = Completable.fromPublisher(dao.deleteByNodeId(deviceId).toFlowable<Any>())

    /**
     * Removes the device's states older than [days] days.
     */
    fun deleteOldStates(deviceId: String, days: Long): Completable = Completable.fromPublisher(
        dao.deleteBefore(deviceId, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)).toFlowable<Any>()
    )

    /**
     * The states of the last [days] days, oldest first.
     */
    fun getStatesForDays(deviceId: String, days: Int): Single<BatteryLog> =
        getStatesSince(deviceId, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days.toLong()))

    fun getStatesSince(deviceId: String, since: Long): Single<BatteryLog> =
        Single.fromPublisher(dao.getLogsSince(deviceId, since).toFlowable()).map { BatteryLog(null, it) }

    fun getStatesBetween(deviceId: String, start: Long, end: Long): Observable<BatteryLog> =
        Single.fromPublisher(dao.getLogsBetween(deviceId, start, end).toFlowable()).map { BatteryLog(null, it) }.toObservable()

    /**
     * The newest [sampleSize] states, oldest first; a negative size takes them all.
     */
    fun getSamples(deviceId: String, sampleSize: Int = -1): Observable<BatteryLog> =
        Single.fromPublisher(dao.getRecentLogs(deviceId, sampleSize).toFlowable())
            .map { BatteryLog(null, it.reversed()) }
            .toObservable()

    /**
     * Every state, one log per calendar day, oldest day first.
     */
    fun getDailyStates(deviceId: String): Observable<List<BatteryLog>> =
        Single.fromPublisher(dao.getLogsSince(deviceId, 0L).toFlowable())
            .map { states ->
                val calendar = Calendar.getInstance()
                // groupBy keeps keys in first-seen order, and the states arrive oldest first, so
                // the days come out oldest first and each day's states stay in time order.
                states.groupBy {
                    calendar.timeInMillis = it.timestamp
                    // DAY_OF_YEAR never exceeds 366, so year * 1000 + day is unique per day; e.g.
                    // year 10, day 45 gives the key 10045.
                    calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR)
                }.values.map { BatteryLog(null, it) }
            }
            .toObservable()
}
