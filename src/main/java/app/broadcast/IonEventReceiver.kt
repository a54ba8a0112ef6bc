/*
 * Forwards the ion exit broadcast to one listener. setListener stores the listener and registers
 * this receiver for the exit and theme-trial-ended actions. unregister removes the registration
 * and clears the listener, after which intents reach no one.
 */
package app.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.extensions.registerReceiverCompat
import app.util.SafeRunner
import com.belverel.sw.ion.broadcasts.IonBroadcastMap

class IonEventReceiver(
    val context: Context,
    private val ionBroadcasts: IonBroadcastMap
    ) : BroadcastReceiver() {

    interface Listener {
        fun onIonEvent()
    }

    /**
     * Null before setListener and after unregister; onReceive then calls nothing.
     */
    private var listener: Listener? = null

    fun setListener(receiver: Listener) {
        listener = receiver
        context.registerReceiverCompat(this, IntentFilter(ionBroadcasts.exitAction))
        context.registerReceiverCompat(
            this,
            IntentFilter(ionBroadcasts.themeTrialEndedAction)
        )
    }

    fun unregister() {
        SafeRunner.runSafely { context.unregisterReceiver(this) }
        listener = null
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ionBroadcasts.exitAction) {
            listener?.onIonEvent()
        }
    }
}
