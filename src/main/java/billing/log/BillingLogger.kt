/*
 * Writes billing debug messages to Logcat, tagged with the calling thread's id, plus an optional
 * stack trace, only while debugEnabled is true.
 */
package billing.log

import android.util.Log

object BillingLogger {

    private var debugEnabled: Boolean = false

    fun log(msg: String, err: Throwable? = null) {
        if (debugEnabled) {
            Log.d("em4_billing", "${Thread.currentThread().id}: $msg")
            err?.printStackTrace()
        }
    }
}
