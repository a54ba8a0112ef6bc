/*
 * Turns a monitor-config metadata document into a Success result wrapping SecureMonitorConfig. For
 * an existing document the file at accountPath/monitor_config/deviceId is downloaded and merged
 * with the document fields; otherwise NotFound is emitted. Unlike the other downloaders here, it
 * reads app_version rather than json_version and wraps the result in the generic Success case.
 */
package app.cloud.sync

import io.reactivex.rxjava3.core.SingleEmitter
import app.cloud.result.CloudReadResult
import app.logging.DebugLog
import app.sync.model.SecureMonitorConfig
import com.google.firebase.firestore.DocumentSnapshot
import com.belverel.galsalia.cloud.database.exception.CancellationException

internal class MonitorConfigDownloader(
    private val firebaseCloudStore: FirebaseCloudStore,
    private val deviceId: String,
    private val emitter: SingleEmitter<CloudReadResult>
) : Function1<DocumentSnapshot, Unit> {
    override fun invoke(p1: DocumentSnapshot) {
        downloadMonitorConfig(p1)
    }

    fun downloadMonitorConfig(snapshot: DocumentSnapshot) {
        DebugLog.log("Monitor config found in cloud db")

        // A missing document never touches storage and completes the Single with NotFound.
        if (snapshot.exists()) {
            val path = firebaseCloudStore.accountPath + "/monitor_config/" + deviceId
            val reference = firebaseCloudStore.storageRoot.child(path)
            // 20 MB download limit
            val task = reference.getBytes(20971520L)
            task.addOnSuccessListener(failingTo<ByteArray>(emitter) { bytes ->
                DebugLog.log("Monitor config file retrieved")
                // device_id, app_version, security_version and date_updated are required and throw
                // through !! if absent; compressed defaults to false.
                val monitorConfig = SecureMonitorConfig(
                    deviceId = snapshot.getString("device_id")!!,
                    appVersion = snapshot.getLong("app_version")!!,
                    securityVersion = snapshot.getLong("security_version")!!,
                    dateUpdated = snapshot.getDate("date_updated")!!,
                    config = bytes,
                    isCompressed = snapshot.getBoolean("compressed") ?: false
                )
                if (!emitter.isDisposed) {
                    // Success is emitted only while the subscriber is still attached; after
                    // disposal the result is dropped.
                    emitter.onSuccess(CloudReadResult.Success(monitorConfig))
                }
            }).addOnCanceledListener {
                DebugLog.log("Monitor config download cancelled")
                // tryOnError returns false instead of reporting to the global RxJava handler if
                // the Single was already disposed.
                emitter.tryOnError(CancellationException())
            }.addOnFailureListener { exception ->
                DebugLog.logError("Monitor config download failed: ${exception.message}", exception)
                emitter.tryOnError(exception)
            }
        } else {
            if (!emitter.isDisposed) {
                emitter.onSuccess(CloudReadResult.NotFound)
            }
        }
    }
}
