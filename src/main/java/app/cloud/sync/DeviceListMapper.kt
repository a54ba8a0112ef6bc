/*
 * Maps a device query result to DeviceSummary values for every device except the local one and
 * delivers the list as LoadedDevices. The local id comes from
 * firebaseCloudStore.localDeviceIdResolver, which is asked again for each document.
 */
package app.cloud.sync

import io.reactivex.rxjava3.core.SingleEmitter
import app.cloud.result.CloudReadResult
import app.cloud.result.DeviceSummary
import app.logging.DebugLog
import com.google.firebase.firestore.QuerySnapshot

internal class DeviceListMapper(
    private val firebaseCloudStore: FirebaseCloudStore,
    private val emitter: SingleEmitter<CloudReadResult>
) : Function1<QuerySnapshot, Unit> {
    override fun invoke(p1: QuerySnapshot) {
        mapDevices(p1)
    }

    fun mapDevices(snapshot: QuerySnapshot) {
        DebugLog.log("Cloud database returned ${snapshot.size()} devices")
        firebaseCloudStore.localDeviceIdResolver.resolve()
        // Skip the entry of this device
        val devices = snapshot.filter { document ->
            val deviceId = document.getString("device_id")!!
            // This is a substring test: with a local id of abc, documents with device_id abc and
            // xabc-1 are both dropped.
            !deviceId.contains(firebaseCloudStore.localDeviceIdResolver.resolve())
        }.map {   document ->
            val id = document.id
            // date_updated is read here only for the log line and read again for the summary; both
            // reads use !!, so a document lacking it throws.
            val dateUpdated = document.getDate("date_updated")!!
            DebugLog.log("Device $id updated at $dateUpdated")
            DeviceSummary(
                deviceId = document.getString("device_id")!!,
                dateUpdated = document.getDate("date_updated")!!
            )
        }

        // An empty query, or one holding only this device, still succeeds, with an empty list.
        if (!emitter.isDisposed) {
            emitter.onSuccess(CloudReadResult.LoadedDevices(devices))
        }
    }
}
