/*
 * Counts elapsed time in whole periods. start runs a repeating timer on the computation scheduler
 * that adds the period to elapsedMillis on each tick and pushes the new total to both subjects,
 * and stop disposes that timer. stop does not reset elapsedMillis, so a later start continues from
 * the accumulated total.
 */
package app.timer

import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit

class ElapsedTimeTracker {
    var elapsedMillis = 0L
        private set

    val elapsedSubject = io.reactivex.rxjava3.subjects.BehaviorSubject.create<Long>()
        .apply {
            onNext(0L)
        }

    val elapsedChanges: io.reactivex.rxjava3.subjects.PublishSubject<Long>
        get() = elapsedChangesSubject

    private val elapsedChangesSubject = io.reactivex.rxjava3.subjects.PublishSubject.create<Long>()
        .apply {
            onNext(0L)
        }

    private var disposable: io.reactivex.rxjava3.disposables.Disposable? = null

    private var started = false

    val elapsedMinutes: Long
        get() = TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)

    fun start(period: Long): Observable<Long> {
        // Prevent multiple invocations
        if (started) {
            // While running, the new period argument is ignored.
            return elapsedSubject
        }
        started = true

        // Emits once every period seconds, and each tick adds period*1000 ms. For example, period
        // 5 gives 5000, 10000, 15000, and elapsedMinutes truncates 119000 to 1.
        disposable = Observable.timer(period, TimeUnit.SECONDS)
            .repeat()
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
            .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
            .subscribe {
                ::elapsedMillis.set(elapsedMillis + period * 1000)
                elapsedSubject.onNext(elapsedMillis)
                elapsedChangesSubject.onNext(elapsedMillis)
            }

        return elapsedSubject
    }

    fun stop() {
        started = false
        disposable?.dispose()
        disposable = null
    }
}
