package app.logging

import android.util.Log

object DebugLog {
    private var enabled = false

    @JvmStatic
    fun log(message: String, t: Throwable? = null) {
        // While enabled is false, nothing is logged and the throwable is not printed.
        if (enabled) {
            Log.d("em5_cloud", "${Thread.currentThread().id}: $message")
            t?.printStackTrace()
        }
    }

    fun d(message: String, t: Throwable? = null) = log(message, t)
    fun debug(message: String, t: Throwable? = null) = log(message, t)
    fun info(message: String, t: Throwable? = null) = log(message, t)
    fun error(message: String, t: Throwable? = null) = log(message, t)
    fun logError(message: String, t: Throwable? = null) = log(message, t)
    fun logException(message: String, t: Throwable? = null) = log(message, t)
}
