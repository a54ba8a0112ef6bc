package app.sync2

import I6.b_2
import I6.i_2
import I6.m_2
import I6.q_2
import devices.RemoteDevice
import app.cloud.result.CloudReadResult
import android.content.Context
import app.battery.repository.CloudDeviceRepository
import app.callbacks.ProductsListener
import app.callbacks.PurchaseListener
import app.cloud.sync.FirebaseCloudStore
import app.devices2.LocalDeviceIdResolver
import app.ext.addTo
import app.ext.lastFourChars
import app.logging.DebugLog
import app.sync.model.SecureDeviceInfo
import cloud.CloudIntentKeys
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.belverel.galsalia.cloud.sync.exception.CloudReadException
import deviceinfo.DeviceInfoDecoder
import deviceinfo.DeviceInfoEncoder

class DeviceInfoSync(
    private val context: Context,
    private val cloud: FirebaseCloudStore,
    private val deviceInfoEncryptionMapper: DeviceInfoEncoder,
    private val deviceInfoDecryptionMapper: DeviceInfoDecoder,
    private val deviceNameRegistry: PurchaseListener,
    private val deviceConnectionRegistry: ProductsListener,
    private val remoteDeviceInfoRepository: CloudDeviceRepository,
    private val localDeviceIdResolver: LocalDeviceIdResolver,
    private val broadcasts: CloudIntentKeys,
) {

    private val ioScheduler = a7.a_2.c()
    private val disposables = L6.a_2()

    /**
     * Resolved on every call, so each snapshot is compared against the current local id.
     */
    private fun localDeviceId(): String = localDeviceIdResolver.resolve()

    private var deviceListenerRegistration: ListenerRegistration? = null

    fun uploadDevice(deviceInfo: RemoteDevice): b_2 {
        return m_2.m(deviceInfo)
            .n(deviceInfoEncryptionMapper)
            .l { o -> cloud.uploadDeviceInfo(o) }
    }

    fun uploadDevices(devices: List<RemoteDevice>): b_2 {
        return i_2.q(devices)
            .t(deviceInfoEncryptionMapper)
            .m { smartDeviceDataPacket -> cloud.uploadDeviceInfo(smartDeviceDataPacket) }
    }

    fun startListening() {
        DebugLog.log("EM4-CCSM Listener: Subscribing to device info updates")
        // Only one registration is held, so any earlier listener is removed first. Otherwise it
        // would keep firing and could not be removed later.
        stopListening()
        deviceListenerRegistration = cloud.devicesCollection()
            .addSnapshotListener { snapshots, error -> onDevicesSnapshot(snapshots, error) }
    }

    fun startListeningDevice(deviceId: String) {
        DebugLog.log("EM4-CCSM Listener: Subscribing to state updates for ${deviceId.lastFourChars()}")
        // Shares the one registration with startListening, so following a single document replaces
        // the collection listener, and the reverse.
        stopListening()
        deviceListenerRegistration = cloud.devicesCollection()
            .document(deviceId)
            .addSnapshotListener { snapshot, error -> onDeviceInfoSnapshot(snapshot, error) }
    }

    fun stopListening() {
        deviceListenerRegistration?.remove()
        deviceListenerRegistration = null
    }

    fun removeDevice(deviceId: String) {
        // Updates only the two registries and leaves the local repository and the cloud untouched.
        deviceConnectionRegistry.onError(deviceId)
        deviceNameRegistry.onPurchaseCancelled(deviceId)
    }

    fun importAllDevices(): b_2 {
        return cloud.readDevices()
            .l { result ->
                if (result is CloudReadResult.LoadedDevices) {
                    // Each device is read again by its own id rather than taken from the loaded
                    // list.
                    i_2.q(result.devices())
                        .m { importDevice(it.deviceId()) }
                } else {
                    // Any result other than Loaded finishes without importing anything.
                    b_2.f()
                }
            }
    }

    fun checkDevice(deviceId: String): b_2 {
        return cloud.readDevice(deviceId)
            .l { b_2.f() }
    }

    // ========================================================= //
    // ============ Private Listener Callback Helpers ========== //
    // ========================================================= //

    private fun importDevice(deviceId: String): b_2 {
        return cloud.readDevice(deviceId)
            .k(CloudReadMapper)
            .n(deviceInfoDecryptionMapper)
            .l { deviceInfo ->
                deviceNameRegistry.onPurchaseRestored(deviceInfo.deviceId(), deviceInfo.deviceName())
                // Both calls use the same device id, and the second passes manufacturer and model
                // joined by one space.
                deviceNameRegistry.onPurchaseCompleted(deviceInfo.deviceId(), "${deviceInfo.manufacturer()} ${deviceInfo.model()}")
                deviceConnectionRegistry.onProductsLoaded(mapOf(Pair(deviceInfo.deviceId(), deviceInfo.connectionState())))
                // The device is stored locally only after both registries have been updated.
                remoteDeviceInfoRepository.insertDevice(deviceInfo)
            }
    }

    private fun onDevicesSnapshot(
        snapshots: QuerySnapshot?,
        error: FirebaseFirestoreException?,
    ) {
        if (error != null) {
            DebugLog.logError("EM4-CCSM Listener: Failed to start device info listener: ${error.message}", error)
        } else {
            // When error is null the listener relies on Firestore delivering a non-null snapshot,
            // so the !! only guards that pairing.
            for (documentChange in snapshots!!.getDocumentChanges()) {
                when (documentChange.getType()) {
                    DocumentChange.Type.ADDED, DocumentChange.Type.MODIFIED -> {
                        // Documents with no string "device_id" field are ignored for both change
                        // kinds.
                        documentChange.getDocument()
                            .getString("device_id")
                            ?.let { deviceId ->
                                if (!deviceId.contains(this.localDeviceId())) {
                                    DebugLog.log("EM4-CCSM: Device modified in cloud ${deviceId.lastFourChars()}")
                                    importDevice(deviceId)
                                        .s(ioScheduler)
                                        .o(ioScheduler)
                                        .q({ completeImport(deviceId) }, UpdateErrorLogger)
                                        .addTo(disposables)
                                }
                            }
                    }
                    DocumentChange.Type.REMOVED -> {
                        documentChange.getDocument()
                            .getString("device_id")
                            ?.let { deviceId ->
                                if (!deviceId.contains(this.localDeviceId())) {
                                    DebugLog.log("EM4-CCSM: Device deleted in cloud ${deviceId.lastFourChars()}")
                                    // A removal deletes the local copy first and broadcasts only
                                    // once that delete completes.
                                    remoteDeviceInfoRepository.delete(deviceId)
                                        .s(ioScheduler)
                                        .o(ioScheduler)
                                        .q({ completeRemoval(deviceId) }, DeletionErrorLogger)
                                        .addTo(disposables)
                                }
                            }
                    }
                }
            }
        }
    }

    private fun completeImport(deviceId: String) {
        broadcastDeviceChanged(deviceId)
        DebugLog.log("EM4-CCSM Listener: Imported ${deviceId.lastFourChars()}")
    }

    private fun completeRemoval(deviceId: String) {
        broadcastDeviceRemoved(deviceId)
        DebugLog.log("EM4-CCSM Listener: Removed ${deviceId.lastFourChars()}")
    }

    private fun onDeviceInfoSnapshot(
        snapshot: DocumentSnapshot?,
        error: FirebaseFirestoreException?,
    ) {
        if (error != null) {
            DebugLog.logError("Failed to start device info listener: ${error.message}", error)
        } else {
            // A null snapshot or a document with no "device_id" string produces no import.
            snapshot?.let {
                it.getString("device_id")?.let { deviceId ->
                    deviceId.let { ifModifiedName ->
                        if (deviceId.contains(ifModifiedName)) {
                            DebugLog.log("EM4-CCSM Listener: Device info modified in cloud ${deviceId.lastFourChars()}")
                            importDevice(deviceId)
                                .s(ioScheduler)
                                .o(ioScheduler)
                                .q({ completeUpdate(deviceId) }, ListenerErrorLogger)
                                .addTo(disposables)
                        }
                    }
                }
            }
        }
    }

    private fun completeUpdate(deviceId: String) {
        broadcastDeviceChanged(deviceId)
        DebugLog.log("EM4-CCSM Listener: Updated device info for ${deviceId.lastFourChars()}")
    }

    /**
     * Receivers get the affected device id under deviceIdExtraKey. The same key is used for
     * removals.
     */
    private fun broadcastDeviceChanged(deviceId: String) {
        context.sendBroadcast(
            android.content.Intent(broadcasts.deviceChangedAction()).apply {
                putExtra(broadcasts.deviceIdExtraKey(), deviceId)
            },
        )
    }

    private fun broadcastDeviceRemoved(deviceId: String) {
        context.sendBroadcast(
            android.content.Intent(broadcasts.deviceRemovedAction()).apply {
                putExtra(broadcasts.deviceIdExtraKey(), deviceId)
            },
        )
    }

    /**
     * Only a Found result yields device info. Every other result fails the import with
     * CloudReadException, so the error logger runs and no change broadcast is sent.
     */
    private object CloudReadMapper : kotlin.Function1<CloudReadResult, q_2<out SecureDeviceInfo>> {
        override fun invoke(it: CloudReadResult): q_2<out SecureDeviceInfo> = if (it is CloudReadResult.LoadedDeviceInfo) {
            m_2.m(it.deviceInfo())
        } else {
            m_2.i(CloudReadException())
        }
    }

    /**
     * The three loggers write identical messages, so the log alone does not show which operation
     * failed.
     */
    private object ListenerErrorLogger : kotlin.Function1<Throwable, Unit> {
        override fun invoke(e: Throwable) {
            DebugLog.logError("EM4-CCSM Listener: ${e.message}", e)
        }
    }

    private object DeletionErrorLogger : kotlin.Function1<Throwable, Unit> {
        override fun invoke(e: Throwable) {
            DebugLog.logError("EM4-CCSM Listener: ${e.message}", e)
        }
    }

    private object UpdateErrorLogger : kotlin.Function1<Throwable, Unit> {
        override fun invoke(e: Throwable) {
            DebugLog.logError("EM4-CCSM Listener: ${e.message}", e)
        }
    }
}
