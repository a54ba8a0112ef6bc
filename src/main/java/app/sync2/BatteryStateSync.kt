/*
 * Keeps an in-memory cache of other devices' battery states in step with a Firestore states
 * collection and announces each change by app broadcast. The two snapshot listeners and the
 * explicit sync calls all go through loadDeviceState, which fetches, decrypts and caches one
 * device's state. After a load succeeds, a "changed" broadcast carries the device id. A removal
 * drops the cache entry and broadcasts "removed". Saving goes the other way: the state and remote
 * id pass through the encoder into cloud.saveState.
 */
package app.sync2

import android.content.Context
import android.content.Intent
import battery.BatteryState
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
import java.util.concurrent.ConcurrentHashMap

class BatteryStateSync(
    private val context: Context,
    private val cloud: FirebaseCloudStore,
    private val batteryStateEncryptionMapper: BatteryStateEncoder,
    private val batteryStateDecryptionMapper: EncryptedBatteryStateMapper,
    private val localDeviceIdResolver: LocalDeviceIdResolver,
    private val broadcasts: CloudIntentKeys,
) {
    /**
     * Used for both subscribeOn and observeOn, so fetches, cache writes and broadcasts all run on
     * IO threads.
     */
    private val ioScheduler: io.reactivex.rxjava3.core.Scheduler = io.reactivex.rxjava3.schedulers.Schedulers.io()
    /**
     * Only one registration is kept, and both start methods call stopListening first, so the
     * collection listener and the single-document listener never run together.
     */
    private var listenerRegistration: ListenerRegistration? = null
    private val disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()
    /**
     * Resolved again on every read, so each snapshot is filtered against the current local id.
     */
    private val localDeviceId: String get() = localDeviceIdResolver.resolve()
    /**
     * Keyed by the document's device_id value. Writes come from IO-thread completions while
     * callers may read at any time, which a ConcurrentHashMap allows.
     */
    val stateCache = ConcurrentHashMap<String, BatteryState>()

    fun clearCache() = stateCache.clear()

    fun startBatteryListener() {
        DebugLog.log("EM4-CCSM Listener: Subscribing to battery state updates")
        // Removing the earlier registration avoids two listeners both loading the same changes and
        // sending duplicate broadcasts.
        stopListening()
        listenerRegistration = cloud.statesCollection().addSnapshotListener { snapshot, error ->
            if (error != null) {
                DebugLog.logError("EM4-CCSM Listener: Failed to start state listener: ${error.message}", error)
                return@addSnapshotListener
            }
            // documentChanges holds only differences since the previous snapshot. The first
            // snapshot reports every existing document as ADDED, so starting the listener loads
            // all remote states.
            snapshot!!.documentChanges.forEach {
                when (it.type) {
                    DocumentChange.Type.ADDED,
                    DocumentChange.Type.MODIFIED -> {
                        val targetDevice = it.document.getString("device_id")
                        // The filter uses a substring test, not equality. For example, a device_id
                        // of "X-123" is skipped when the local id is "123".
                        if (targetDevice != null && !targetDevice.contains(localDeviceId)) {
                            DebugLog.log("EM4-CCSM Listener: State modified in cloud ${targetDevice.lastFourChars()}")
                            // Each change starts its own fetch. If one device changes quickly,
                            // loads may overlap, and whichever writes last stays in the cache.
                            loadDeviceState(targetDevice)
                                .subscribeOn(ioScheduler)
                                .observeOn(ioScheduler)
                                .subscribe({
                                    notifyDeviceStateUpdated(targetDevice)
                                }, {
                                    DebugLog.logError("EM4-CCSM Listener: ${it.message}", it)
                                })
                                .addTo(disposables)
                        }
                    }
                    DocumentChange.Type.REMOVED -> {
                        val targetDevice = it.document.getString("device_id")
                        if (targetDevice != null && !targetDevice.contains(localDeviceId)) {
                            // The entry is removed before the broadcast, so a receiver that reads
                            // stateCache no longer finds it.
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
        // Watches the single document whose id is deviceId. The cache key still comes from the
        // document's device_id field, not from the argument.
        listenerRegistration = cloud.statesCollection().document(deviceId).addSnapshotListener { snapshot, error ->
            if (error != null) {
                DebugLog.logError("Failed to start request listener: ${error.message}", error)
                return@addSnapshotListener
            }
            // If the snapshot is null or the document does not exist, this yields null and nothing
            // happens, so deleting the watched document is not reported.
            val targetDevice = snapshot?.getString("device_id")
            if (targetDevice != null && !targetDevice.contains(localDeviceId)) {
                DebugLog.log("EM4-CCSM Listener: State modified in cloud ${targetDevice.lastFourChars()}")
                loadDeviceState(targetDevice)
                    .subscribeOn(ioScheduler)
                    .observeOn(ioScheduler)
                    .subscribe({
                        notifyRequestStateUpdated(targetDevice)
                    }, {
                        DebugLog.logError("EM4-CCSM Listener: ${it.message}", it)
                    })
                    .addTo(disposables)
            }
        }
    }

    fun stopListening() {
        listenerRegistration?.remove()
        listenerRegistration = null
    }

    /**
     * The items are loaded in parallel through flatMapCompletable, and the result completes only
     * when every load has finished. One failed load fails the whole result. Unlike the listeners,
     * this neither skips the local device nor broadcasts.
     */
    fun syncAllStates(): io.reactivex.rxjava3.core.Completable =
        cloud.fetchAllStates()
            .flatMapCompletable {
                when (it) {
                    is CloudReadResult.LoadedDeviceStates ->
                        io.reactivex.rxjava3.core.Observable.fromIterable(it.items)
                            .flatMapCompletable { loadDeviceState(it.deviceId) }
                    else -> io.reactivex.rxjava3.core.Completable
                        .complete()
                }
            }

    /**
     * zip hands (batteryState, remoteId) to the encoder as a BiFunction, and its output goes to
     * saveState. Nothing runs until the caller subscribes.
     */
    fun saveBatteryState(batteryState: BatteryState, remoteId: String): io.reactivex.rxjava3.core.Completable =
        io.reactivex.rxjava3.core.Single.zip(
            io.reactivex.rxjava3.core.Single.just(batteryState),
            io.reactivex.rxjava3.core.Single.just(remoteId),
            batteryStateEncryptionMapper
        )
        .flatMapCompletable { cloud.saveState(it) }

    /**
     * Subscribes immediately. Errors are only logged, and the broadcast fires only after the cache
     * write succeeds.
     */
    fun syncDeviceState(deviceId: String) {
        loadDeviceState(deviceId)
            .subscribeOn(ioScheduler)
            .observeOn(ioScheduler)
            .subscribe({
                notifyDeviceStateUpdated(deviceId)
            }, {
                DebugLog.logError("EM4-CCSM Listener: ${it.message}", it)
            })
            .addTo(disposables)
    }

    /**
     * Any result other than LoadedBatteryState becomes a CloudReadException, so the cache is left
     * untouched and the caller's error path runs. The cache is written before completion, so an
     * onComplete broadcast already sees the new state.
     */
    private fun loadDeviceState(targetDeviceId: String): io.reactivex.rxjava3.core.Completable =
        cloud.fetchState(targetDeviceId)
            .flatMap {
                if (it is CloudReadResult.LoadedBatteryState) {
                    io.reactivex.rxjava3.core.Single.just(it.state)
                } else {
                    io.reactivex.rxjava3.core.Single.error(CloudReadException())
                }
            }
            .map(batteryStateDecryptionMapper)
            .flatMapCompletable {
                stateCache[targetDeviceId] = it
                io.reactivex.rxjava3.core.Completable.complete()
            }

    private fun notifyDeviceStateUpdated(deviceId: String) {
        broadcastStateChanged(deviceId)
        DebugLog.log("EM4-CCSM Listener: Updated state for ${deviceId.lastFourChars()}")
    }

    /**
     * Currently does the same as notifyDeviceStateUpdated. It is kept separate for the
     * single-document listener.
     */
    private fun notifyRequestStateUpdated(deviceId: String) {
        broadcastStateChanged(deviceId)
        DebugLog.log("EM4-CCSM Listener: Updated state for ${deviceId.lastFourChars()}")
    }

    private fun broadcastStateChanged(deviceId: String) = context.sendBroadcast(
        Intent(broadcasts.batteryStateChanged)
            .putExtra(broadcasts.deviceId, deviceId))

    private fun broadcastStateRemoved(deviceId: String) = context.sendBroadcast(
        Intent(broadcasts.batteryStateRemoved)
            .putExtra(broadcasts.deviceId, deviceId))

    companion object
}
