/*
 * Success listener for a battery-state metadata write, registered by StateUploadHandler: it logs
 * the device id and completes the waiting Completable.
 */
package app.cloud.sync

import io.reactivex.rxjava3.core.CompletableEmitter
import app.sync.model.SecureBatteryState
import app.logging.DebugLog

internal class StateCreatedHandler(private val state: SecureBatteryState, private val emitter: CompletableEmitter) : (Void?) -> Unit  {

    override fun invoke(@Suppress("UNUSED_PARAMETER") it: Void?) {
        DebugLog.log("State created/updated on cloud: ${state.deviceId}")
        emitter.onComplete()
    }

}
