package app.timer

import I6.i_2
import java.util.concurrent.TimeUnit

class ElapsedTimeTracker {
    var elapsedMillis = 0L
        private set

    /**
     * Both subjects are seeded with 0 before any tick.
     */
    val elapsedSubject = b7.a_2.L<Long>()
        .apply {
            onNext(0L)
        }

    val elapsedChanges: b7.b_2<Long>
        get() = elapsedChangesSubject

    private val elapsedChangesSubject = b7.b_2.L<Long>()
        .apply {
            onNext(0L)
        }

    private var disposable: L6.b_2? = null

    private var started = false

    /**
     * Truncates: 119999 ms gives 1.
     */
    val elapsedMinutes: Long
        get() = TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)

    /**
     * period is in seconds and each tick adds period * 1000 ms. For example, period 5 with 12
     * ticks gives 60000 ms, which is 1 minute. Calls while started return the same stream and
     * start no second timer.
     */
    fun start(period: Long): i_2<Long> {
        // Prevent multiple invocations
        if (started) {
            return elapsedSubject
        }
        started = true

        disposable = i_2.H(period, TimeUnit.SECONDS)
            .z()
            .G(a7.a_2.a())
            .u(a7.a_2.a())
            .D {
                ::elapsedMillis.set(elapsedMillis + period * 1000)
                elapsedSubject.onNext(elapsedMillis)
                elapsedChangesSubject.onNext(elapsedMillis)
            }

        return elapsedSubject
    }

    /**
     * elapsedMillis is kept, so a later start continues from the accumulated total.
     */
    fun stop() {
        started = false
        disposable?.a()
        disposable = null
    }
}
