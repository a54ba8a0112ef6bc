/*
 * Debug log prefixed with the calling thread's id, written only when logging is enabled.
 */
package core

import android.util.Log
import env.AppEnvironment

fun logApp(message: String) {
    if (AppEnvironment.isLoggingEnabled) {
        Log.d("em5_app", "${Thread.currentThread().id}: $message")
    }
}
