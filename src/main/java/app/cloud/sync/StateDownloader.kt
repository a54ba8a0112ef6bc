/*
 * Turns a battery-state metadata document into a LoadedBatteryState result. For an existing
 * document the file at accountPath/state/deviceId is downloaded and its bytes are combined with
 * the document fields; a missing document gives NotFound. Download cancellation and failure end
 * the SingleEmitter with an error.
 */
package app.cloud.sync

import io.reactivex.rxjava3.core.SingleEmitter
import app.cloud.result.CloudReadResult
import app.logging.DebugLog
import app.sync.model.SecureBatteryState
import com.google.firebase.firestore.DocumentSnapshot
import com.belverel.galsalia.cloud.database.exception.CancellationException

internal class StateDownloader(
    private val firebaseCloudStore: FirebaseCloudStore,
    private val deviceId: String,
    private val emitter: SingleEmitter<CloudReadResult>
) : Function1<DocumentSnapshot, Unit> {
    override fun invoke(p1: DocumentSnapshot) {
        downloadState(p1)
    }

    fun downloadState(snapshot: DocumentSnapshot) {
        DebugLog.log("State found in cloud db")

        // The download starts only when the document exists; otherwise the Single succeeds with
        // NotFound.
        if (snapshot.exists()) {
            val path = firebaseCloudStore.accountPath + "/state/" + deviceId
            val reference = firebaseCloudStore.storageRoot.child(path)
            // 20 MB download limit
            val task = reference.getBytes(20971520L)
            task.addOnSuccessListener(failingTo<ByteArray>(emitter) { bytes ->
                DebugLog.log("State file retrieved")
                // device_id, json_version, security_version and date_updated are required, so a
                // missing one throws through !!; compressed defaults to false.
                val state = SecureBatteryState(
                    deviceId = snapshot.getString("device_id")!!,
                    jsonVersion = snapshot.getLong("json_version")!!,
                    securityVersion = snapshot.getLong("security_version")!!,
                    dateUpdated = snapshot.getDate("date_updated")!!,
                    deviceState = bytes,
                    isCompressed = snapshot.getBoolean("compressed") ?: false
                )
                if (!emitter.isDisposed) {
                    // The result is dropped if the subscriber disposed during the download.
                    emitter.onSuccess(CloudReadResult.LoadedBatteryState(state))
                }
            }).addOnCanceledListener {
                 DebugLog.log("State Download cancelled")
                // tryOnError returns false when the Single is already disposed, so the error does
                // not go to the global RxJava handler.
                emitter.tryOnError(CancellationException())
            }.addOnFailureListener { exception ->
                 DebugLog.logError("State Download failed: ${exception.message}", exception)
                emitter.tryOnError(exception)
            }
        } else {
            if (!emitter.isDisposed) {
                emitter.onSuccess(CloudReadResult.NotFound)
            }
        }
    }
}
