/*
 * Runs after a battery state's file has uploaded and writes its metadata to a document keyed by
 * device id, so each device has one state document that every upload replaces. Success goes to
 * StateCreatedHandler, while cancellation or failure ends the Completable with an error.
 */
package app.cloud.sync

import io.reactivex.rxjava3.core.CompletableEmitter
import app.sync.model.SecureBatteryState
import app.logging.DebugLog
import com.google.firebase.storage.UploadTask
import com.belverel.galsalia.cloud.database.exception.CancellationException

internal class StateUploadHandler(private val filename: String, private val state: SecureBatteryState, private val store: FirebaseCloudStore, private val emitter: CompletableEmitter) : (UploadTask.TaskSnapshot) -> Unit {

  override fun invoke(@Suppress("UNUSED_PARAMETER") it: UploadTask.TaskSnapshot) {

    DebugLog.log("Uploading file: $filename")

    // Unlike request metadata, this document stores no filename.
    val writeDoc = hashMapOf(
        "device_id" to state.deviceId,
        "json_version" to state.jsonVersion,
        "security_version" to state.securityVersion,
        "date_updated" to state.dateUpdated,
        "compressed" to state.isCompressed
    )

    val writeTask = store.statesCollection().document(state.deviceId).set(writeDoc)
    val handler = StateCreatedHandler(state, emitter)
    writeTask
        .addOnSuccessListener (handler)
        .addOnCanceledListener {
          DebugLog.log("State create/update cancelled")
          // tryOnError keeps the error from reaching RxJava's global handler when the subscriber
          // has already gone.
          emitter.tryOnError(CancellationException())
        }
        .addOnFailureListener { e ->
          DebugLog.logError("State create/update failed: ${e.message}", e)
          emitter.tryOnError(e)
        }

  }

}
