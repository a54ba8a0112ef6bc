/*
 * Maps a device-state query result to DeviceStateSummary values and delivers them as
 * LoadedDeviceStates. Documents whose device_id contains the id from
 * firebaseCloudStore.localDeviceIdResolver are skipped, and that resolver is asked again for each
 * document. Only document fields are read; no storage file is downloaded.
 */
package app.cloud.sync

import io.reactivex.rxjava3.core.SingleEmitter
import app.cloud.result.CloudReadResult
import app.cloud.result.DeviceStateSummary
import app.logging.DebugLog
import com.google.firebase.firestore.QuerySnapshot

internal class DeviceStateListMapper(
    private val emitter: SingleEmitter<CloudReadResult>,
    private val firebaseCloudStore: FirebaseCloudStore
) : Function1<QuerySnapshot, Unit> {
    override fun invoke(p1: QuerySnapshot) {
        mapDeviceStates(p1)
    }

    fun mapDeviceStates(snapshot: QuerySnapshot) {
        DebugLog.log("Cloud database returned ${snapshot.size()} device state(s)")
        // Skip the states uploaded by this device
        val devices = snapshot.filter { document ->
            val deviceId = document.getString("device_id")!!
            // Substring test: a local id of abc also drops states whose device_id is xabc-1.
            !deviceId.contains(firebaseCloudStore.localDeviceIdResolver.resolve())
        }.map { document ->
            val id = document.id
            val dateUpdated = document.getDate("date_updated")!!
            DebugLog.log("State for $id updated at $dateUpdated")
            // json_version, security_version, date_updated and device_id are all required; any
            // absent field makes its !! throw and no result is emitted.
            DeviceStateSummary(
                deviceId = document.getString("device_id")!!,
                jsonVersion = document.getLong("json_version")!!,
                securityVersion = document.getLong("security_version")!!,
                dateUpdated = document.getDate("date_updated")!!
            )
        }

        // An empty or all-local query still succeeds with an empty list.
        if (!emitter.isDisposed) {
            emitter.onSuccess(CloudReadResult.LoadedDeviceStates(devices))
        }
    }
}
