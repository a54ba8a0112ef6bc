/*
 * Turns a battery-log metadata document into a LoadedBatteryLog result. If the document exists,
 * the file at accountPath/log/deviceId is fetched and its bytes are combined with the document's
 * fields; a missing document yields NotFound. Storage cancellation and failure end the bound
 * SingleEmitter with an error.
 */
package app.cloud.sync

import io.reactivex.rxjava3.core.SingleEmitter
import app.cloud.result.CloudReadResult
import app.logging.DebugLog
import app.sync.model.SecureBatteryLog
import com.google.firebase.firestore.DocumentSnapshot
import com.belverel.galsalia.cloud.database.exception.CancellationException

internal class LogDownloader(
    private val firebaseCloudStore: FirebaseCloudStore,
    private val deviceId: String,
    private val emitter: SingleEmitter<CloudReadResult>
) : Function1<DocumentSnapshot, Unit> {
    override fun invoke(p1: DocumentSnapshot) {
        downloadLog(p1)
    }

    fun downloadLog(snapshot: DocumentSnapshot) {
        DebugLog.log("Log found in cloud db")

        // Only an existing document starts a download; otherwise the Single succeeds with
        // NotFound, not an error.
        if (snapshot.exists()) {
            val path = firebaseCloudStore.accountPath + "/log/" + deviceId
            val reference = firebaseCloudStore.storageRoot.child(path)
            // 20 MB download limit
            val task = reference.getBytes(20971520L)
            task.addOnSuccessListener(failingTo<ByteArray>(emitter) { bytes ->
                DebugLog.log("Log file retrieved")

                // Fields are taken from the captured snapshot; the four required ones throw on
                // absence through !!, while compressed falls back to false.
                val log = SecureBatteryLog(
                    deviceId = snapshot.getString("device_id")!!,
                    jsonVersion = snapshot.getLong("json_version")!!,
                    securityVersion = snapshot.getLong("security_version")!!,
                    dateUpdated = snapshot.getDate("date_updated")!!,
                    log = bytes,
                    isCompressed = snapshot.getBoolean("compressed") ?: false
                )

                if (!emitter.isDisposed) {
                    emitter.onSuccess(CloudReadResult.LoadedBatteryLog(log))
                }
            }).addOnCanceledListener {
                 DebugLog.log("Log download cancelled")
                // tryOnError just returns false when the Single is already disposed, so nothing
                // reaches the global RxJava error handler.
                emitter.tryOnError(CancellationException())
            }.addOnFailureListener { exception ->
                 DebugLog.logError("Log Download failed: ${exception.message}", exception)
                emitter.tryOnError(exception)
            }
        } else {
            if (!emitter.isDisposed) {
                emitter.onSuccess(CloudReadResult.NotFound)
            }
        }
    }
}
