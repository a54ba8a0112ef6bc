package app.cloud.sync

import I6.c_2
import app.sync.model.SecureBatteryState
import app.logging.DebugLog

internal class StateCreatedHandler(private val state: SecureBatteryState, private val emitter: c_2) : (Void?) -> Unit  {

    /**
     * Completes only once the state document write has succeeded.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") it: Void?) {
        DebugLog.log("State created/updated on cloud: ${state.deviceId}")
        emitter.onComplete()
    }

}
