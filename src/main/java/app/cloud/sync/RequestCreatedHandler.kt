/*
 * Success listener for a request metadata write, registered by RequestUploadHandler: it logs the
 * request id and completes the waiting Completable.
 */
package app.cloud.sync

import io.reactivex.rxjava3.core.CompletableEmitter
import app.sync.model.SecureRequest
import app.logging.DebugLog

@Suppress("PrivatePropertyName", "LocalVariableName")
internal class RequestCreatedHandler(private val request: SecureRequest, private val emitter: CompletableEmitter) : (Void?) -> Unit  {


    override fun invoke(@Suppress("UNUSED_PARAMETER") it: Void?) {
        DebugLog.log("Request created on cloud: ${request.requestId}")
        emitter.onComplete()
    }

}
