package app.sync2

import android.content.Context
import android.content.Intent
import app.battery.BatteryState
import app.sync.mapping.BatteryStateEncoder
import app.sync.mapping.EncryptedBatteryStateMapper
import app.cloud.sync.FirebaseCloudStore
import app.cloud.result.CloudReadResult
import app.devices2.LocalDeviceIdResolver
import app.ext.addTo
import app.ext.lastFourChars
import app.logging.DebugLog
import cloud.CloudIntentKeys
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.ListenerRegistration
import com.belverel.galsalia.cloud.sync.exception.CloudReadException

class BatteryStateSync(
    private val context: Context,
    private val cloud: FirebaseCloudStore,
    private val batteryStateEncryptionMapper: BatteryStateEncoder,
    private val batteryStateDecryptionMapper: EncryptedBatteryStateMapper,
    private val localDeviceIdResolver: LocalDeviceIdResolver,
    private val broadcasts: CloudIntentKeys,
) {
    private val ioScheduler: I6.l_2 = a7.a_2.c()
    private var listenerRegistration: ListenerRegistration? = null
    private val disposables = L6.a_2()
    /**
     * Resolved again on every access rather than stored.
     */
    private val localDeviceId: String get() = localDeviceIdResolver.resolve()
    val stateCache = mutableMapOf<String, BatteryState>()

    fun clearCache() = stateCache.clear()

    fun startBatteryListener() {
        DebugLog.log("EM4-CCSM Listener: Subscribing to battery state updates")
        // Only one registration is kept, so starting this listener replaces any battery or
        // single-device listener that was already running.
        stopListening()
        listenerRegistration = cloud.statesCollection().addSnapshotListener { snapshot, error ->
            if (error != null) {
                DebugLog.logError("EM4-CCSM Listener: Failed to start state listener: ${error.message}", error)
                return@addSnapshotListener
            }
            // Each change is handled separately, so one snapshot can start several loads and
            // broadcasts.
            snapshot!!.documentChanges.forEach {
                when (it.type) {
                    DocumentChange.Type.ADDED,
                    DocumentChange.Type.MODIFIED -> {
                        val targetDevice = it.document.getString("device_id")
                        // Changes whose device_id contains the local id are skipped, so this
                        // device never reloads or broadcasts its own state.
                        if (targetDevice != null && !targetDevice.contains(localDeviceId)) {
                            DebugLog.log("EM4-CCSM Listener: State modified in cloud ${targetDevice.lastFourChars()}")
                            loadDeviceState(targetDevice)
                                .s(ioScheduler)
                                .o(ioScheduler)
                                .q({
                                    notifyDeviceStateUpdated(targetDevice)
                                }, {
                                    DebugLog.logError("EM4-CCSM Listener: ${it.message}", it)
                                })
                                .addTo(disposables)
                        }
                    }
                    // A removed document cannot be fetched, so the cache entry is dropped directly
                    // and no load is made.
                    DocumentChange.Type.REMOVED -> {
                        val targetDevice = it.document.getString("device_id")
                        if (targetDevice != null && !targetDevice.contains(localDeviceId)) {
                            stateCache.remove(targetDevice)
                            broadcastStateRemoved(targetDevice)
                            DebugLog.log("EM4-CCSM Listener: Removed ${targetDevice.lastFourChars()} state")
                        }
                    }
                }
            }
        }
    }

    fun startDeviceListener(deviceId: String) {
        DebugLog.log("EM4-CCSM Listener: Subscribing to state updates for ${deviceId.lastFourChars()}")
        stopListening()
        // Listens to one document, but reloads whatever device_id it holds. A missing snapshot or
        // field does nothing.
        listenerRegistration = cloud.statesCollection().document(deviceId).addSnapshotListener { snapshot, error ->
            if (error != null) {
                DebugLog.logError("Failed to start request listener: ${error.message}", error)
                return@addSnapshotListener
            }
            val targetDevice = snapshot?.getString("device_id")
            if (targetDevice != null && !targetDevice.contains(localDeviceId)) {
                DebugLog.log("EM4-CCSM Listener: State modified in cloud ${targetDevice.lastFourChars()}")
                loadDeviceState(targetDevice)
                    .s(ioScheduler)
                    .o(ioScheduler)
                    .q({
                        notifyRequestStateUpdated(targetDevice)
                    }, {
                        DebugLog.logError("EM4-CCSM Listener: ${it.message}", it)
                    })
                    .addTo(disposables)
            }
        }
    }

    /**
     * Does nothing when no listener is registered, so it can be called before every start.
     */
    fun stopListening() {
        listenerRegistration?.remove()
        listenerRegistration = null
    }

    fun syncAllStates(): I6.b_2 =
        cloud.fetchAllStates()
            .l {
                // Any result other than Items completes without loading anything. One failing item
                // load fails the whole sync.
                when (it) {
                    is CloudReadResult.LoadedDeviceStates ->
                        I6.i_2.q(it.items)
                            .m { loadDeviceState(it.deviceId) }
                    else -> I6.b_2
                        .f()
                }
            }

    fun saveBatteryState(batteryState: BatteryState, remoteId: String): I6.b_2 =
        I6.m_2.v(
            I6.m_2.m(batteryState),
            I6.m_2.m(remoteId),
            batteryStateEncryptionMapper
        )
        .l { cloud.saveState(it) }

    fun syncDeviceState(deviceId: String) {
        loadDeviceState(deviceId)
            .s(ioScheduler)
            .o(ioScheduler)
            .q({
                notifyDeviceStateUpdated(deviceId)
            }, {
                DebugLog.logError("EM4-CCSM Listener: ${it.message}", it)
            })
            .addTo(disposables)
    }

    private fun loadDeviceState(targetDeviceId: String): I6.b_2 =
        cloud.fetchState(targetDeviceId)
            .k {
                // Every result other than Found becomes a CloudReadException, so the cache stays
                // unchanged and the caller's error handler logs it.
                if (it is CloudReadResult.LoadedBatteryState) {
                    I6.m_2.m(it.state)
                } else {
                    I6.m_2.i(CloudReadException())
                }
            }
            .n(batteryStateDecryptionMapper)
            .l {
                // The entry is keyed by the requested id and written only after decryption
                // succeeds, so a failed read keeps the previous cached state.
                stateCache[targetDeviceId] = it
                I6.b_2.f()
            }

    private fun notifyDeviceStateUpdated(deviceId: String) {
        broadcastStateChanged(deviceId)
        DebugLog.log("EM4-CCSM Listener: Updated state for ${deviceId.lastFourChars()}")
    }

    private fun notifyRequestStateUpdated(deviceId: String) {
        broadcastStateChanged(deviceId)
        DebugLog.log("EM4-CCSM Listener: Updated state for ${deviceId.lastFourChars()}")
    }

    /**
     * Receivers read the affected device id from the broadcasts.deviceId extra.
     */
    private fun broadcastStateChanged(deviceId: String) = context.sendBroadcast(
        Intent(broadcasts.batteryStateChanged)
            .putExtra(broadcasts.deviceId, deviceId))

    private fun broadcastStateRemoved(deviceId: String) = context.sendBroadcast(
        Intent(broadcasts.batteryStateRemoved)
            .putExtra(broadcasts.deviceId, deviceId))

    companion object
}
