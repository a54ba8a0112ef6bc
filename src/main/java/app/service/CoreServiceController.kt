package app.service

import android.content.Context

/**
 * Starts and stops a core service on behalf of a [CoreServiceStarter].
 */
interface CoreServiceController {
    fun start(context: Context)
    fun stop(context: Context)
    /**
     * Checked first, so a request matching the current state is skipped.
     */
    fun isRunning(): Boolean
}
