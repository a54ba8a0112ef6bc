/*
 * Runs after a request's payload file has uploaded, then writes the request's metadata, including
 * the payload filename, to a document keyed by request id. Success goes on to
 * RequestCreatedHandler, which completes the Completable, while cancellation or failure ends it
 * with an error.
 */
package app.cloud.sync

import io.reactivex.rxjava3.core.CompletableEmitter
import app.sync.model.SecureRequest
import app.logging.DebugLog
import com.google.firebase.storage.UploadTask
import com.belverel.galsalia.cloud.database.exception.CancellationException

internal class RequestUploadHandler(private val filename: String, private val request: SecureRequest, private val store: FirebaseCloudStore, private val emitter: CompletableEmitter) : (UploadTask.TaskSnapshot) -> Unit {

  override fun invoke(@Suppress("UNUSED_PARAMETER") it: UploadTask.TaskSnapshot) {
    // Once the payload is uploaded, record the request's metadata in the requests collection

    DebugLog.log("Uploading request payload: $filename")

    val writeDoc = hashMapOf(
        "request_id" to request.requestId,
        "sender_id" to request.senderId,
        "addressee_id" to request.addresseeId,
        "json_version" to request.jsonVersion,
        "security_version" to request.securityVersion,
        "date_created" to request.dateCreated,
        "fulfilled" to request.fulfilled,
        "expiry" to request.expiry,
        "compressed" to request.isCompressed,
        "filename" to filename
    )

    // set replaces any existing document with this id, so writing the same request again
    // overwrites its metadata.
    val createTask = store.requestsCollection().document(request.requestId).set(writeDoc)
    val handler = RequestCreatedHandler(request, emitter)
    createTask
        .addOnSuccessListener (handler)
        .addOnCanceledListener {
          DebugLog.log("Request cancelled")
          // tryOnError is used rather than onError, so an emitter that is already disposed or
          // terminated does not send the error to RxJava's global handler.
          emitter.tryOnError(CancellationException())
        }
        .addOnFailureListener { e ->
          DebugLog.logError("Request creation failed: ${e.message}", e)
          emitter.tryOnError(e)
        }

  }

}
