/*
 * Keeps a running flag that start sets and stop clears; a subclass that overrides either must call
 * super, or isRunning stops matching its real state.
 */
package monitor

import android.content.BroadcastReceiver

/**
 * Base of the cloud device monitor the combined monitor service hosts; remembers whether it runs.
 */
abstract class CloudDeviceMonitor : BroadcastReceiver() {
    private var running = false

    fun isRunning(): Boolean = running

    abstract fun isEnabled(): Boolean

    abstract fun onDeviceChanged(deviceId: String)

    open fun start() {
        running = true
    }

    open fun stop() {
        running = false
    }
}
