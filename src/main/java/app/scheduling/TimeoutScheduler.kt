/*
 * Stops WorkManager work that runs too long. schedule arms a delayed runnable for a token that
 * asks the launcher to stop that work, and cancel disarms it. The default timeout is 90 minutes,
 * which is 5,400,000 ms. The lock guards only the token map.
 */
package app.scheduling

import androidx.work.RunnableScheduler
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncher
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

class TimeoutScheduler @JvmOverloads constructor(
    private val scheduler: RunnableScheduler,
    private val launcher: WorkLauncher,
    private val timeoutMillis: Long = TimeUnit.MINUTES.toMillis(90),
) {

    private val lock = Any()
    private val pendingTokens = LinkedHashMap<StartStopToken, Runnable>()

    fun schedule(token: StartStopToken) {
        val runnable = Runnable {
            launcher.stopWork(token, 3)
        }
        synchronized(lock) {
            pendingTokens[token] = runnable
        }
        scheduler.scheduleWithDelay(timeoutMillis, runnable)
    }

    fun cancel(token: StartStopToken) {
        val runnable = synchronized(lock) {
            // An unknown or already-cancelled token yields null, and nothing is cancelled.
            pendingTokens.remove(token)
        }
        runnable?.let { scheduler.cancel(it) }
    }
}
