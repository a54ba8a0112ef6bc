/*
 * Acts as the single entry point the app uses to move its cloud data: device info, battery states,
 * battery logs, summaries, monitor configs and cloud requests, each handed to its own sync
 * component. Upload methods check per-record timestamp maps and return an already-completed
 * Completable when a record was sent too recently; the time is recorded only after the upload
 * succeeds. Listening is started and stopped on the sync components in pairs, and clearLocalStates
 * ends the device-info and battery-state listeners before new ones start. Sign-out clears local
 * caches and timestamp maps at once, then removes this device and its wearables from the cloud
 * before signing out and broadcasting.
 */
package app.cloudsync

import android.content.Context
import android.content.Intent
import battery.BatteryLog
import battery.BatteryState
import app.summary.EnergySummary
import app.battery.repository.CloudDeviceRepository
import app.battery.repository.ConnectedDeviceRepository
import app.billing.BillingService
import app.billing3.Feature
import app.cloud.events.AuthProvider
import app.cloud.events.CloudEvents
import app.cloud.sync.FirebaseCloudStore
import request.CloudRequest
import app.cloudrequest.CloudRequestFactory
import app.devices2.DeviceSignInStore
import app.devices2.LocalDeviceIdResolver
import app.device.RemoteDevice
import app.ext.addTo
import app.ext.disposeIfActive
import app.ext.lastFourChars
import app.util.runSafely
import app.logging.DebugLog
import app.remoteconfig.RemoteConfigManager
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.sync2.BatteryLogSync
import app.sync2.BatteryStateSync
import app.sync2.DeviceInfoSync
import app.sync2.MonitorConfigSync
import app.sync2.RequestSync
import app.sync2.SummarySync
import app.time.Clock
import auth2.GoogleSignInService
import cloud.CloudIntentKeys
import com.belverel.galsalia.config.MonitorConfig
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong

/**
 * Coordinates cloud synchronization of devices, battery states, battery logs, summaries and cloud requests
 * through dedicated sync managers, rate limiting uploads per record.
 */
class CloudSyncManager(
    private val context: Context,
    private val authRepository: GoogleSignInService,
    private val cloud: FirebaseCloudStore,
    private val batteryStateSyncManager: BatteryStateSync,
    private val batteryLogSyncManager: BatteryLogSync,
    private val deviceInfoSyncManager: DeviceInfoSync,
    private val summarySyncManager: SummarySync,
    private val requestCloudSyncManager: RequestSync,
    private val monitorConfigSyncManager: MonitorConfigSync,
    private val monitorSyncManager: MonitorConfigSync,
    private val cloudDeviceRepository: CloudDeviceRepository,
    private val localDeviceIdResolver: LocalDeviceIdResolver,
    private val remoteConfig: RemoteConfigManager,
    private val connectedWearablesRepository: ConnectedDeviceRepository,
    private val cloudPreferences: DeviceSignInStore,
    private val billingRepository: BillingService,
    private val analytics: AuthProvider,
    private val broadcasts: CloudIntentKeys,
    private val requests: CloudRequestFactory
) : NotificationSender {

    /**
     * Shared by updateMonitorConfig and deleteDeviceData for both subscribing and observing, so
     * their callbacks never run on the caller's thread.
     */
    private val ioScheduler = Schedulers.io()
    /**
     * Holds the subscriptions from updateMonitorConfig and deleteDeviceData. It is a var because
     * disposeSubscriptions swaps in a fresh composite after disposing the old one.
     */
    private var disposables = CompositeDisposable()
    /**
     * Last successful device-info upload time per device id, taken from Clock.now(). A missing key
     * always lets the next upload through. These maps live only in memory and are emptied by
     * clearAllAndSignOut.
     */
    private val deviceUploadTimes = mutableMapOf<String, Long>()
    /**
     * Keyed by batteryState.deviceId, not by the remoteId passed to uploadBatteryState.
     */
    private val batteryStateUploadTimes = mutableMapOf<String, Long>()
    /**
     * Keyed only by the deviceId argument of uploadBatteryLog, so logs sent with different
     * wearableId values under one deviceId share a single limit.
     */
    private val logUploadTimes = mutableMapOf<String, Long>()
    private val monitorUploadTimes = mutableMapOf<String, Long>()
    /**
     * Keyed by summaryId, and shared by uploadSummaries and uploadSummary.
     */
    private val summaryUploadTimes = mutableMapOf<String, Long>()
    /**
     * Resolved anew on every read, so removeAllFromCloudInternal and sendNotificationAsync always
     * build keys from the current resolver result.
     */
    private val localDeviceId: String
        get() = localDeviceIdResolver.resolve()
    private val rateLimit: Long
        get() {
            // Example: a remote setting of 60 seconds gives 60000 ms; with a multiplier of 2.5 a
            // non-subscriber waits (60000 * 2.5).roundToLong() = 150000 ms between uploads of the
            // same record.
            val rateLimit = TimeUnit.SECONDS.toMillis(remoteConfig.cloudUploadRateLimitSeconds)
            // Re-evaluated on each read, so a purchase or a remote-config change affects the very
            // next rate-limit check.
            return if (!billingRepository.isPurchased(Feature.AdditionalCloudDevices)) {
                val multiplier = remoteConfig.nonsubscriberCloudUploadRateLimitMultiplier
                (rateLimit * multiplier).roundToLong()
            } else {
                rateLimit
            }
        }
    /**
     * Gates sendNotificationAsync; read on each call rather than cached.
     */
    private val isCloudNotificationForwarding: Boolean
        get() = billingRepository.isPurchased(Feature.CloudNotificationForwarding)

    /////////////////////// Dispose Subscriptions \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
    fun disposeSubscriptions() {
        // A disposed CompositeDisposable disposes anything added later at once, so a new one is
        // needed for later addTo calls to keep working.
        disposables.disposeIfActive()
        disposables = CompositeDisposable()
    }

    /**
     * Blocks the calling thread for up to 30 s per delete and turns every error into completion.
     * removeAllFromCloudInternal chains these one after another, so a full sign-out can take
     * several such waits.
     */
    private fun Completable.awaitLogged() {
        // Firestore completes a delete only once the server acknowledges it, so an offline
        // delete gives up after 30 s instead of holding sign-out.
        timeout(30, TimeUnit.SECONDS)
            .doOnError { e -> DebugLog.logError("EM4-CCSM: Cloud delete failed ${e.message}", e) }
            .onErrorComplete()
            .blockingAwait()
    }

    /**
     * Fire-and-forget: the returned disposable is not kept, so disposeSubscriptions cannot cancel
     * these deletes, and errors are only logged.
     */
    private fun Completable.subscribeLogged() {
        subscribe({}, { e -> DebugLog.logError("EM4-CCSM: Cloud delete failed ${e.message}", e) })
    }

    /////////////////////// Build Device IDs \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
    fun hashDeviceId(deviceId: String): String {
        // The result comes entirely from the request sync component; nothing is computed here.
        return requestCloudSyncManager.requestDeviceRequestId(deviceId)
    }

    ///////////////////////// Remove Devices \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
    private fun removeAllFromCloudInternal(): Completable =
        Completable.create { emitter ->
            DebugLog.log("EM4-CCSM: Removing ${lastFourChars(localDeviceId)} from cloud")
            // Request removal of all records of this device from cloud
            runSafely {
                // Each delete is awaited before the next step, and the emitter completes whatever
                // their outcome; a failed delete is only logged.
                cloud.deleteDeviceInfo(localDeviceId).awaitLogged()
            }
            // The same five record kinds are deleted for every key, here for this device and below
            // for each wearable.
            runSafely {
                cloud.deleteState(localDeviceId).awaitLogged()
            }
            runSafely {
                cloud.deleteLog(localDeviceId).awaitLogged()
            }
            runSafely {
                cloud.deleteMonitorConfig(localDeviceId).awaitLogged()
            }
            runSafely {
                cloud.deleteSummaries(localDeviceId).awaitLogged()
            }
            // Clears expired requests on the request sync component as part of the same removal.
            runSafely {
                clearCloudState()
            }

            // request removal of all wearables
            try {
                // Blocks until the wearable list arrives; if fetching it throws, the catch below
                // logs and the rest of the cleanup still runs.
                val wearables = connectedWearablesRepository.getDevices().blockingGet()
                wearables.forEach {
                    // Wearable records sit under a composite key, for example local id "abc" and
                    // wearable "w1" give "abc:w1".
                    val wearableKey = "$localDeviceId:${it.deviceId}"
                    DebugLog.log("EM4-CCSM: Removing ${lastFourChars(wearableKey)} from cloud")
                    runSafely {
                        cloud.deleteDeviceInfo(wearableKey).awaitLogged()
                    }
                    runSafely {
                        cloud.deleteState(wearableKey).awaitLogged()
                    }
                    runSafely {
                        cloud.deleteLog(wearableKey).awaitLogged()
                    }
                    runSafely {
                        cloud.deleteMonitorConfig(wearableKey).awaitLogged()
                    }
                    runSafely {
                        cloud.deleteSummaries(wearableKey).awaitLogged()
                    }
                }
            } catch (_: Exception) {
                DebugLog.log("EM4-CCSM: No wearables to remove")
            }

            // Started without waiting, so the emitter can complete before the local repository is
            // cleared.
            cloudDeviceRepository.clear().subscribe()
            DebugLog.log("Removing data from cloud and local")
            clearLocalStates()
            // Completes after the local cleanup, so callers chained with andThen, such as
            // clearAllAndSignOut, run after every cloud delete has finished or timed out.
            emitter.onComplete()
        }

    /**
     * Unlike removeAllFromCloudInternal, the deletes here are only started, not awaited: the
     * returned Completable completes at once and never reports their outcome.
     */
    fun removeDeviceFromCloud(deviceId: String): Completable =
        Completable.create { emitter ->
            val wearableKey = "$localDeviceId:$deviceId"
            DebugLog.log("EM4-CCSM: Removing ${lastFourChars(wearableKey)} from cloud")
            runSafely {
                cloud.deleteDeviceInfo(wearableKey).subscribeLogged()
            }
            runSafely {
                cloud.deleteState(wearableKey).subscribeLogged()
            }
            runSafely {
                cloud.deleteLog(wearableKey).subscribeLogged()
            }
            runSafely {
                cloud.deleteMonitorConfig(wearableKey).subscribeLogged()
            }
            runSafely {
                cloud.deleteSummaries(wearableKey).subscribeLogged()
            }
            emitter.onComplete()
        }

    fun notifyDeviceModified(modifiedDeviceId: String) {
        requestCloudSyncManager.requestModifiedDeviceStates(modifiedDeviceId)
    }

    fun flushRequests() {
        requestCloudSyncManager.startListening()
    }

    fun resetWearables() {
        requestCloudSyncManager.requestAllDeviceStates()
    }

    fun resetCloudCache() {
        requestCloudSyncManager.postAllRequests()
    }

    /**
     * Posts a restart-monitors request for the device and returns whatever string postRequest
     * gives back.
     */
    fun encodeDeviceId(deviceId: String): String =
        requestCloudSyncManager.postRequest(requests.buildRestartMonitorsRequest(deviceId))

    /**
     * Same pattern as encodeDeviceId, with a vibrate request.
     */
    fun encodeDeviceKey(deviceId: String): String =
        requestCloudSyncManager.postRequest(requests.buildVibrateRequest(deviceId))

    fun encodeRequest(request: CloudRequest): String =
        requestCloudSyncManager.postRequest(request)

    /**
     * Called from removeAllFromCloudInternal as well as directly.
     */
    fun clearCloudState() {
        requestCloudSyncManager.clearExpiredRequests()
    }

    //////////////////////// Update Records \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
    fun updateMonitorConfig(deviceId: String, monitorConfig: MonitorConfig, updateRequest: CloudRequest) {
        // The request is posted only after the config write completes; if the write fails, nothing
        // is posted and the error reaches the logging callback below.
        val updateObservable =
            monitorSyncManager.writeMonitorConfig(deviceId, monitorConfig).andThen { emitter ->
                // Submit the update request once the config is written
                requestCloudSyncManager.postRequest(updateRequest)
                emitter.onComplete()
            }.subscribeOn(ioScheduler).observeOn(ioScheduler)
        val disposable = updateObservable.subscribe({
            DebugLog.log("EM4-CCSM Listener: Updated config for ${lastFourChars(deviceId)}")
        }, { e ->
            DebugLog.logError("EM4-CCSM Listener: ${e.message}", e)
        })
        // Tracked so that disposeSubscriptions cancels a write that is still running.
        disposable.addTo(disposables)
    }

    override fun sendNotificationAsync(message: String, deviceId: String?) {
        // Without the CloudNotificationForwarding purchase the message is dropped silently and no
        // analytics event is sent.
        if (!isCloudNotificationForwarding) {
            return
        }
        analytics.track(CloudEvents.notificationForwarded())
        // A null deviceId targets this device itself; otherwise the wearable composite key is
        // used, for example "abc:w1".
        val key = if (deviceId == null) localDeviceId else "$localDeviceId:$deviceId"
        requestCloudSyncManager.postRequest(requests.buildNotifyRequest(key, message))
    }

    override fun isReady(): Boolean = authRepository.isSignedIn()

    //////////////////////// Upload Records \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

    fun pushMonitorConfig(deviceId: String, monitorConfig: MonitorConfig) =
        monitorSyncManager.writeMonitorConfig(deviceId, monitorConfig)

    /**
     * The rate-limit decision is made when this method is called, not on subscribe. Example: last
     * upload at 1000000, now 1050000, limit 60000: 50000 is not above 60000, so nothing is sent.
     * force skips the check, and the time is stored only if the upload succeeds.
     */
    fun uploadDeviceInfo(deviceInfo: RemoteDevice, force: Boolean = false) =
        if (force || !deviceUploadTimes.containsKey(deviceInfo.id) ||
            Clock.now() - deviceUploadTimes[deviceInfo.id]!! > rateLimit
        ) {
            deviceInfoSyncManager.uploadDevice(deviceInfo).andThen { emitter ->
                deviceUploadTimes[deviceInfo.id] = Clock.now()
                emitter.onComplete()
            }
        } else {
            analytics.track(CloudEvents.deviceInfoUploadRateLimited())
            DebugLog.log("EM4-CCSM: Upload rate limited for ${lastFourChars(deviceInfo.id)} info")
            Completable.complete()
        }

    /**
     * An empty list completes at once without analytics or logging.
     */
    fun uploadDevicesInfo(deviceInfo: List<RemoteDevice>): Completable {
        if (deviceInfo.isEmpty()) {
            return Completable.complete()
        }
        // Keeps devices never uploaded or last uploaded more than rateLimit ago; the filtered-out
        // devices are only counted, not retried later.
        val updateDevices = deviceInfo.filter { device ->
            return@filter device.id.let { deviceId ->
                !deviceUploadTimes.containsKey(deviceId) ||
                        Clock.now() - deviceUploadTimes[deviceId]!! > rateLimit
            }
        }
        // One analytics event per batch, however many devices were filtered out.
        if (updateDevices.size < deviceInfo.size) {
            analytics.track(CloudEvents.deviceInfoUploadRateLimited())
        }
        if (updateDevices.isEmpty()) {
            return Completable.complete()
        }
        DebugLog.log("EM4-CCSM: Upload rate limited for ${updateDevices.size}/${deviceInfo.size} devices")
        // All kept devices go up in one call, and each gets a timestamp only after the whole batch
        // succeeds; a failed batch leaves their old timestamps in place.
        return deviceInfoSyncManager.uploadDevices(updateDevices).andThen { emitter ->
            updateDevices.forEach { device ->
                deviceUploadTimes[device.id] = Clock.now()
            }
            emitter.onComplete()
        }
    }

    /**
     * Has no force flag, so a log that falls inside the rate-limit window is never sent by this
     * call.
     */
    fun uploadBatteryLog(log: BatteryLog, deviceId: String, wearableId: String? = null) =
        if (!logUploadTimes.containsKey(deviceId) ||
            Clock.now() - logUploadTimes[deviceId]!! > rateLimit
        ) {
            batteryLogSyncManager.uploadBatteryLog(log, deviceId, wearableId).andThen { emitter ->
                logUploadTimes[deviceId] = Clock.now()
                emitter.onComplete()
            }
        } else {
            analytics.track(CloudEvents.logUploadRateLimited())
            DebugLog.log("EM4-CCSM: Upload rate limited for ${lastFourChars(deviceId)} log")
            Completable.complete()
        }

    fun refreshSummaries(deviceId: String): Completable =
        summarySyncManager.startInitialSync(deviceId)

    fun uploadSummaries(summaries: List<EnergySummary>): Completable {
        if (summaries.isEmpty()) {
            return Completable.complete()
        }
        // Same filter rule as uploadDevicesInfo, applied per summaryId.
        val updatedSummaries = summaries.filter { summary ->
            !summaryUploadTimes.containsKey(summary.summaryId) ||
                    Clock.now() - summaryUploadTimes[summary.summaryId]!! > rateLimit
        }
        if (updatedSummaries.size < summaries.size) {
            analytics.track(CloudEvents.summaryUploadRateLimited())
        }
        if (updatedSummaries.isEmpty()) {
            return Completable.complete()
        }
        DebugLog.log("EM4-CCSM: Upload rate limited for ${updatedSummaries.size}/${summaries.size} summaries")
        // On success every uploaded summary gets the same completion-time timestamp, which also
        // limits later single uploadSummary calls.
        return summarySyncManager.updateSummaries(updatedSummaries).andThen { emitter ->
            updatedSummaries.forEach { summary ->
                summaryUploadTimes[summary.summaryId] = Clock.now()
            }
            emitter.onComplete()
        }
    }

    /**
     * Single-summary counterpart of uploadSummaries, sharing summaryUploadTimes; force bypasses
     * the check but still refreshes the timestamp on success.
     */
    fun uploadSummary(
        summary: EnergySummary,
        force: Boolean = false
    ) = if (force || !summaryUploadTimes.containsKey(summary.summaryId) ||
        Clock.now() - summaryUploadTimes[summary.summaryId]!! > rateLimit
    ) {
        summarySyncManager.updateSummary(summary).andThen { emitter ->
            summaryUploadTimes[summary.summaryId] = Clock.now()
            emitter.onComplete()
        }
    } else {
        analytics.track(CloudEvents.summaryUploadRateLimited())
        DebugLog.log("EM4-CCSM: Upload rate limited for summary ${lastFourChars(summary.summaryId)}")
        Completable.complete()
    }

    /**
     * The remoteId does not take part in rate limiting; only batteryState.deviceId does.
     */
    fun uploadBatteryState(batteryState: BatteryState, remoteId: String) =
        if (!batteryStateUploadTimes.containsKey(batteryState.deviceId) ||
            Clock.now() - batteryStateUploadTimes[batteryState.deviceId]!! > rateLimit
        ) {
            batteryStateSyncManager.saveBatteryState(batteryState, remoteId).andThen { emitter ->
                batteryStateUploadTimes[batteryState.deviceId] = Clock.now()
                emitter.onComplete()
            }
        } else {
            analytics.track(CloudEvents.stateUploadRateLimited())
            DebugLog.log("EM4-CCSM: Upload rate limited for ${lastFourChars(batteryState.deviceId)} state")
            Completable.complete()
        }

    /**
     * Everything before the return runs as soon as this method is called, even if the returned
     * Completable is never subscribed; cloud removal, sign-out and the callback run only on
     * subscribe.
     */
    fun clearAllAndSignOut(onSignedOut: (() -> Unit)? = null): Completable {
        // Clear all cloud device records and state + sign out
        batteryStateSyncManager.clearCache()
        deviceUploadTimes.clear()
        batteryStateUploadTimes.clear()
        summaryUploadTimes.clear()
        logUploadTimes.clear()
        monitorUploadTimes.clear()
        cloudPreferences.clearDevices()
        // Cancels pending config writes and device-data deletes before the cloud removal starts.
        disposeSubscriptions()
        clearLocalStates()
        clearRequests()
        clearBatteryLogs()

        // Sign-out comes after removal, so the cloud deletes run while still signed in; since
        // removal always completes, sign-out follows even when deletes failed.
        return removeAllFromCloudInternal().andThen { emitter ->
            authRepository.signOut()
            sendRefreshBroadcast()
            onSignedOut?.invoke()
            emitter.onComplete()
        }
    }

    private fun sendRefreshBroadcast() {
        // Tells other components of the app that the user signed out.
        context.sendBroadcast(Intent(broadcasts.signedOut))
    }

    fun clearRequests() {
        requestCloudSyncManager.stopListening()
    }

    fun clearBatteryLogs() {
        batteryLogSyncManager.stopListening()
    }

    /**
     * Returns the battery-state sync component's stateCache as it is.
     */
    fun getBatteryStates(): Map<String, BatteryState> = batteryStateSyncManager.stateCache

    fun syncBatteryState(deviceId: String) {
        batteryStateSyncManager.syncDeviceState(deviceId)
    }

    /**
     * Stops the device-info and battery-state listeners; both subscribe methods call this first.
     */
    fun clearLocalStates() {
        deviceInfoSyncManager.stopListening()
        batteryStateSyncManager.stopListening()
    }

    ////////////////////// Get Records \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
    fun getBatteryLogs(deviceId: String) = batteryLogSyncManager.downloadBatteryLogs(deviceId)

    fun observeDevice(deviceId: String): Completable =
        deviceInfoSyncManager.checkDevice(deviceId)

    fun observeDevices(): Completable {
        return deviceInfoSyncManager.importAllDevices()
    }

    fun observeBatteryStates(): Completable {
        return batteryStateSyncManager.syncAllStates()
    }

    fun getMonitorConfig(deviceId: String) = monitorConfigSyncManager.getMonitorConfig(deviceId)

    /**
     * Stops any current listeners, then listens for every device's info and battery state.
     */
    fun subscribeToStateUpdates() {
        DebugLog.log("EM4-CCSM Listener: Subscribing to state updates:")
        clearLocalStates()
        deviceInfoSyncManager.startListening()
        batteryStateSyncManager.startBatteryListener()
    }

    /**
     * Like subscribeToStateUpdates, but limited to one device, so calling it replaces an
     * all-device subscription.
     */
    fun subscribeToDeviceStates(deviceId: String) {
        DebugLog.log("EM4-CCSM Listener: Subscribing to state updates for ${lastFourChars(deviceId)}")
        clearLocalStates()
        deviceInfoSyncManager.startListeningDevice(deviceId)
        batteryStateSyncManager.startDeviceListener(deviceId)
    }

    fun requestDeviceInfo(deviceId: String) {
        requestCloudSyncManager.requestDeviceStates(deviceId)
    }

    fun deleteSummary(summaryId: String): Completable {
        return summarySyncManager.removeSummaryFromCloud(summaryId)
    }

    /**
     * Removes the device locally right away, then starts four cloud deletes in parallel on the io
     * scheduler; the method returns before they finish.
     */
    fun deleteDeviceData(deviceId: String) {
        deviceInfoSyncManager.removeDevice(deviceId)
        cloud.deleteDeviceInfo(deviceId).subscribeOn(ioScheduler).observeOn(ioScheduler)
            .subscribe({
                DebugLog.log("EM4-CCSM: Deleted device info ${lastFourChars(deviceId)}")
            }, { e ->
                DebugLog.logError("EM4-CCSM: Delete device info failed ${e.message}", e)
            }).addTo(disposables)
        cloud.deleteState(deviceId).subscribeOn(ioScheduler).observeOn(ioScheduler)
            .subscribe({
                DebugLog.log("EM4-CCSM: Deleted battery states for ${lastFourChars(deviceId)}")
            }, { e ->
                DebugLog.logError("EM4-CCSM: Delete battery states failed ${e.message}", e)
            }).addTo(disposables)
        cloud.deleteLog(deviceId).subscribeOn(ioScheduler).observeOn(ioScheduler)
            .subscribe({
                DebugLog.log("EM4-CCSM: Deleted battery logs for ${lastFourChars(deviceId)}")
            }, { e ->
                DebugLog.logError("EM4-CCSM: Delete battery logs failed ${e.message}", e)
            }).addTo(disposables)
        cloud.deleteSummaries(deviceId).subscribeOn(ioScheduler).observeOn(ioScheduler)
            .subscribe({
                DebugLog.log("EM4-CCSM: Deleted battery logs for ${lastFourChars(deviceId)}")
            }, { e ->
                DebugLog.logError("EM4-CCSM: Delete battery logs failed ${e.message}", e)
            }).addTo(disposables)
    }

    fun getBroadcasts(): CloudIntentKeys = broadcasts

    fun getRequests(): CloudRequestFactory = requests

    /**
     * Passed straight to the cloud store; nothing happens until the caller subscribes.
     */
    fun deleteRequest(requestId: String): Completable = cloud.deleteRequest(requestId)

    /**
     * Starts a sync for the device's monitor config and returns nothing; the config is read
     * through getMonitorConfig.
     */
    fun fetchMonitorConfig(deviceId: String) {
        monitorConfigSyncManager.syncDeviceConfig(deviceId)
    }
}
