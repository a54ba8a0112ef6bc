/*
 * Keeps a single running flag for a broadcast-receiving monitor. onStart and schedule set it,
 * onStop and stop clear it, and isScheduled reports it unless a subclass overrides it.
 */
package app.monitor

import android.content.BroadcastReceiver

/**
 * Base of the monitors the combined monitor service hosts; remembers whether the monitor runs.
 */
abstract class AbstractMonitor : BroadcastReceiver() {
    private var running = false

    fun isRunning(): Boolean = running

    open fun isScheduled(): Boolean = running

    open fun onStart() {
        running = true
    }

    open fun onStop() {
        running = false
    }

    open fun schedule() {
        running = true
    }

    open fun stop() {
        running = false
    }
}
