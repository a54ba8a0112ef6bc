/*
 * Turns a device's metadata document into a LoadedDeviceInfo result. When the document exists, it
 * downloads the storage file at accountPath/devices/deviceId and joins its bytes with the
 * document's fields; otherwise it reports NotFound. Each instance is bound to one deviceId and one
 * SingleEmitter. Each snapshot therefore ends in success, NotFound, a CancellationException or the
 * storage failure on that emitter.
 */
package app.cloud.sync

import io.reactivex.rxjava3.core.SingleEmitter
import app.cloud.result.CloudReadResult
import app.logging.DebugLog
import app.sync.model.SecureDeviceInfo
import com.google.firebase.firestore.DocumentSnapshot
import com.belverel.galsalia.cloud.database.exception.CancellationException

internal class DeviceInfoDownloader(
    private val firebaseCloudStore: FirebaseCloudStore,
    private val deviceId: String,
    private val emitter: SingleEmitter<CloudReadResult>
) : Function1<DocumentSnapshot, Unit> {
    /**
     * Implementing Function1 lets the instance be passed wherever a (DocumentSnapshot) -> Unit
     * callback is expected; it only forwards.
     */
    override fun invoke(p1: DocumentSnapshot) {
        downloadDeviceInfo(p1)
    }

    fun downloadDeviceInfo(snapshot: DocumentSnapshot) {
        DebugLog.log("Device info found in cloud db")

        // The storage download starts only for an existing document; a missing document ends the
        // Single with NotFound rather than an error.
        if (snapshot.exists()) {
            val path = firebaseCloudStore.accountPath + "/devices/" + deviceId
            val reference = firebaseCloudStore.storageRoot.child(path)
            // 20 MB download limit
            val task = reference.getBytes(20971520L)
            task.addOnSuccessListener(failingTo<ByteArray>(emitter) { bytes ->
                DebugLog.log("Device info file retrieved")

                // Metadata comes from the snapshot captured by this listener, not from the file;
                // each of the five required fields is read with !!, so an absent one throws here,
                // while a missing compressed flag defaults to false.
                val deviceInfo = SecureDeviceInfo(
                    deviceId = snapshot.getString("device_id")!!,
                    jsonVersion = snapshot.getLong("json_version")!!,
                    securityVersion = snapshot.getLong("security_version")!!,
                    dateUpdated = snapshot.getDate("date_updated")!!,
                    dateCreated = snapshot.getDate("date_created")!!,
                    deviceInfo = bytes,
                    isCompressed = snapshot.getBoolean("compressed") ?: false
                )

                if (!emitter.isDisposed) {
                    emitter.onSuccess(CloudReadResult.LoadedDeviceInfo(deviceInfo))
                }
            }).addOnCanceledListener {
                DebugLog.log("Device info download cancelled")
                // tryOnError only returns false when the Single is already disposed, so a late
                // cancellation is not sent to the global RxJava error handler.
                emitter.tryOnError(CancellationException())
            }.addOnFailureListener { exception ->
                DebugLog.logError("Device info download failed: ${exception.message}", exception)
                emitter.tryOnError(exception)
            }
        } else {
            if (!emitter.isDisposed) {
                emitter.onSuccess(CloudReadResult.NotFound)
            }
        }
    }
}
