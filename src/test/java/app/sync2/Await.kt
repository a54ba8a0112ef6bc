/*
 * Gives tests a polling wait. Each round idles the main looper and returns the first non-null
 * result, otherwise sleeping 50 ms, so about 200 rounds fit before error throws
 * IllegalStateException.
 */
package app.sync2

import org.robolectric.shadows.ShadowLooper

/** Waits up to 10 s of real time, idling the main looper, for the condition. */
fun <T> await(what: () -> T?): T {
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
        ShadowLooper.idleMainLooper()
        what()?.let { return it }
        Thread.sleep(50)
    }
    error("timed out")
}
