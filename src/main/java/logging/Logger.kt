/*
 * Writes info and error lines under one fixed tag; error can attach a throwable's stack trace.
 */
package logging

import android.util.Log

object Logger {
    private const val TAG = "ion4"

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun error(message: String, t: Throwable? = null) {
        Log.e(TAG, message, t)
    }
}
