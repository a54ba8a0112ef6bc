/*
 * Keeps local device records in step with a cloud devices collection. Outgoing devices pass
 * through the encoder and are uploaded with one call per device. Incoming ones are read, unwrapped
 * by CloudReadMapper, decoded, handed to the two listener registries and inserted into the
 * repository. The two listening modes share one ListenerRegistration field, so starting either
 * mode removes whatever listener was active. Snapshot callbacks start their own Rx chains on the
 * io scheduler, collect them in one CompositeDisposable and send a broadcast carrying the device
 * id after each successful import or removal.
 */
package app.sync2

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import app.device.RemoteDevice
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

    /**
     * Both subscribeOn and observeOn use this scheduler, so the cloud work and the completion
     * callbacks, broadcasts included, run on io threads rather than on the snapshot callback's
     * thread.
     */
    private val ioScheduler = io.reactivex.rxjava3.schedulers.Schedulers.io()
    /**
     * Each subscription started from a snapshot callback is added here through addTo.
     */
    private val disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()

    /**
     * The resolver is asked again on every call instead of being cached, so each snapshot change
     * filters against its current answer.
     */
    private fun localDeviceId(): String = localDeviceIdResolver.resolve()

    /**
     * This is the single slot used by both listening modes; it is null while no listener is
     * attached.
     */
    private var deviceListenerRegistration: ListenerRegistration? = null

    /**
     * The encoder runs inside the chain when the Completable is subscribed, so an exception it
     * throws reaches the subscriber as onError instead of being thrown from this method.
     */
    fun uploadDevice(deviceInfo: RemoteDevice): Completable {
        return Single.just(deviceInfo)
            .map(deviceInfoEncryptionMapper)
            .flatMapCompletable { o -> cloud.uploadDeviceInfo(o) }
    }

    /**
     * flatMapCompletable subscribes to every upload at once and completes only when all of them
     * complete. The first failure fails the whole Completable, and an empty list completes
     * immediately. For example, three devices produce three concurrent uploadDeviceInfo calls.
     */
    fun uploadDevices(devices: List<RemoteDevice>): Completable {
        return Observable.fromIterable(devices)
            .map(deviceInfoEncryptionMapper)
            .flatMapCompletable { smartDeviceDataPacket -> cloud.uploadDeviceInfo(smartDeviceDataPacket) }
    }

    fun startListening() {
        DebugLog.log("EM4-CCSM Listener: Subscribing to device info updates")
        // Any earlier registration is removed first, so calling this twice, or after
        // startListeningDevice, never leaves two listeners feeding callbacks.
        stopListening()
        // A Firestore query listener's first snapshot reports every existing document as ADDED, so
        // attaching it also imports every remote device that passes the local-id filter.
        deviceListenerRegistration = cloud.devicesCollection()
            .addSnapshotListener { snapshots, error -> onDevicesSnapshot(snapshots, error) }
    }

    fun startListeningDevice(deviceId: String) {
        DebugLog.log("EM4-CCSM Listener: Subscribing to state updates for ${deviceId.lastFourChars()}")
        // This replaces a collection-wide listener if one is active, so only one document's
        // changes are followed afterwards.
        stopListening()
        deviceListenerRegistration = cloud.devicesCollection()
            .document(deviceId)
            .addSnapshotListener { snapshot, error -> onDeviceInfoSnapshot(snapshot, error) }
    }

    /**
     * When no listener is attached, this only resets the field to null.
     */
    fun stopListening() {
        deviceListenerRegistration?.remove()
        deviceListenerRegistration = null
    }

    /**
     * Only the two registries are told; neither the repository nor the cloud collection is changed
     * here.
     */
    fun removeDevice(deviceId: String) {
        deviceConnectionRegistry.onError(deviceId)
        deviceNameRegistry.onPurchaseCancelled(deviceId)
    }

    /**
     * Any result other than LoadedDevices completes without importing anything. Listed devices are
     * re-read one by one through importDevice and imported concurrently, and one failed import
     * fails the returned Completable.
     */
    fun importAllDevices(): Completable {
        return cloud.readDevices()
            .flatMapCompletable { result ->
                if (result is CloudReadResult.LoadedDevices) {
                    Observable.fromIterable(result.devices)
                        .flatMapCompletable { importDevice(it.deviceId) }
                } else {
                    Completable.complete()
                }
            }
    }

    /**
     * The read result is discarded, so any value completes the Completable; it fails only if
     * readDevice itself signals an error.
     */
    fun checkDevice(deviceId: String): Completable {
        return cloud.readDevice(deviceId)
            .flatMapCompletable { Completable.complete() }
    }

    // ========================================================= //
    // ============ Private Listener Callback Helpers ========== //
    // ========================================================= //

    private fun importDevice(deviceId: String): Completable {
        // CloudReadMapper turns every result except LoadedDeviceInfo into a CloudReadException, so
        // decoding, the registry calls and the insert are skipped in that case.
        return cloud.readDevice(deviceId)
            .flatMap(CloudReadMapper)
            .map(deviceInfoDecryptionMapper)
            .flatMapCompletable { deviceInfo ->
                deviceNameRegistry.onPurchaseRestored(deviceInfo.deviceId, deviceInfo.name)
                // The second label joins manufacturer and model with one space, so manufacturer
                // "M" and model "7" give "M 7".
                deviceNameRegistry.onPurchaseCompleted(deviceInfo.deviceId, "${deviceInfo.manufacturer} ${deviceInfo.model}")
                // Each import passes a one-entry map from this device's id to its type.
                deviceConnectionRegistry.onProductsLoaded(mapOf(Pair(deviceInfo.deviceId, deviceInfo.type)))
                // The three registry calls above run when this lambda executes, before the insert
                // is subscribed, so they have already happened even if the insert fails.
                remoteDeviceInfoRepository.insertDevice(deviceInfo)
            }
    }

    private fun onDevicesSnapshot(
        snapshots: QuerySnapshot?,
        error: FirebaseFirestoreException?,
    ) {
        // On error the failure is only logged; the listener is not restarted.
        if (error != null) {
            DebugLog.logError("EM4-CCSM Listener: Failed to start device info listener: ${error.message}", error)
        } else {
            // Only the changes since the previous snapshot are walked, not the full document set.
            for (documentChange in snapshots!!.getDocumentChanges()) {
                when (documentChange.getType()) {
                    DocumentChange.Type.ADDED, DocumentChange.Type.MODIFIED -> {
                        // Documents without a string device_id field are skipped. The filter below
                        // is a substring test: with local id "1234", the ids "1234" and "dev-1234"
                        // are both ignored.
                        documentChange.getDocument()
                            .getString("device_id")
                            ?.let { deviceId ->
                                if (!deviceId.contains(this.localDeviceId())) {
                                    DebugLog.log("EM4-CCSM: Device modified in cloud ${deviceId.lastFourChars()}")
                                    // Each change gets its own subscription, and completeImport
                                    // runs only after the insert succeeds.
                                    importDevice(deviceId)
                                        .subscribeOn(ioScheduler)
                                        .observeOn(ioScheduler)
                                        .subscribe({ completeImport(deviceId) }, UpdateErrorLogger)
                                        .addTo(disposables)
                                }
                            }
                    }
                    // A removal deletes only the local repository record; unlike removeDevice, the
                    // registries are not told.
                    DocumentChange.Type.REMOVED -> {
                        documentChange.getDocument()
                            .getString("device_id")
                            ?.let { deviceId ->
                                if (!deviceId.contains(this.localDeviceId())) {
                                    DebugLog.log("EM4-CCSM: Device deleted in cloud ${deviceId.lastFourChars()}")
                                    remoteDeviceInfoRepository.delete(deviceId)
                                        .subscribeOn(ioScheduler)
                                        .observeOn(ioScheduler)
                                        .subscribe({ completeRemoval(deviceId) }, DeletionErrorLogger)
                                        .addTo(disposables)
                                }
                            }
                    }
                }
            }
        }
    }

    /**
     * This runs on the io scheduler after a listener-driven import finishes.
     */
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
        // As with the collection listener, an error is only logged.
        if (error != null) {
            DebugLog.logError("Failed to start device info listener: ${error.message}", error)
        } else {
            // A null snapshot, such as for a document that does not exist, or a snapshot without a
            // device_id is ignored.
            snapshot?.let {
                it.getString("device_id")?.let { deviceId ->
                    deviceId.let { ifModifiedName ->
                        if (deviceId.contains(ifModifiedName)) {
                            // This path applies no local-device filter, so the watched document is
                            // imported on every snapshot that carries a device_id.
                            DebugLog.log("EM4-CCSM Listener: Device info modified in cloud ${deviceId.lastFourChars()}")
                            importDevice(deviceId)
                                .subscribeOn(ioScheduler)
                                .observeOn(ioScheduler)
                                .subscribe({ completeUpdate(deviceId) }, ListenerErrorLogger)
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
     * Receivers find the changed device's id in the extra named by broadcasts.deviceId.
     */
    private fun broadcastDeviceChanged(deviceId: String) {
        context.sendBroadcast(
            android.content.Intent(broadcasts.deviceInfoChanged).apply {
                putExtra(broadcasts.deviceId, deviceId)
            },
        )
    }

    /**
     * This uses the same extra key as broadcastDeviceChanged, with the removal action instead.
     */
    private fun broadcastDeviceRemoved(deviceId: String) {
        context.sendBroadcast(
            android.content.Intent(broadcasts.deviceInfoRemoved).apply {
                putExtra(broadcasts.deviceId, deviceId)
            },
        )
    }

    /**
     * Used by importDevice with flatMap to turn a read result into either the stored
     * SecureDeviceInfo or an error.
     */
    private object CloudReadMapper : kotlin.Function1<CloudReadResult, SingleSource<out SecureDeviceInfo>> {
        override fun invoke(it: CloudReadResult): SingleSource<out SecureDeviceInfo> = if (it is CloudReadResult.LoadedDeviceInfo) {
            Single.just(it.deviceInfo)
        } else {
            Single.error(CloudReadException())
        }
    }

    /**
     * Error handler for single-document updates; it logs the throwable's message with the listener
     * prefix.
     */
    private object ListenerErrorLogger : kotlin.Function1<Throwable, Unit> {
        override fun invoke(e: Throwable) {
            DebugLog.logError("EM4-CCSM Listener: ${e.message}", e)
        }
    }

    /**
     * Error handler for repository deletions triggered by REMOVED changes.
     */
    private object DeletionErrorLogger : kotlin.Function1<Throwable, Unit> {
        override fun invoke(e: Throwable) {
            DebugLog.logError("EM4-CCSM Listener: ${e.message}", e)
        }
    }

    /**
     * Error handler for imports triggered by ADDED or MODIFIED changes.
     */
    private object UpdateErrorLogger : kotlin.Function1<Throwable, Unit> {
        override fun invoke(e: Throwable) {
            DebugLog.logError("EM4-CCSM Listener: ${e.message}", e)
        }
    }
}
