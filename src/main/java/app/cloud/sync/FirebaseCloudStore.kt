/*
 * Stores battery state, logs, monitor configs, device info, summaries and requests for the
 * signed-in account in Firebase. Each record is split into a byte blob in Cloud Storage and a
 * metadata document in Firestore, both under the same account path. Writes go blob first: upload
 * puts the bytes, and only on success does a per-type handler write the Firestore document,
 * recording the blob path as filename, and complete the Completable. Deletes run the other way:
 * the document is removed first, then a nested DeleteRemote handler removes the blob. Reads return
 * Single<CloudReadResult> built by handler factories passed to fetch and fetchAll.
 */
package app.cloud.sync

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import app.billing.BillingService
import app.billing3.ProductCatalog
import app.cloud.result.CloudReadResult
import app.devices2.LocalDeviceIdResolver
import app.sync.model.SecureBatteryState
import app.sync.model.SecureRequest
import auth2.GoogleSignInService
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import app.logging.DebugLog
import app.sync.model.SecureBatteryLog
import app.sync.model.SecureDeviceInfo
import app.sync.model.SecureMonitorConfig
import app.sync.model.SecureSummaryRecord
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.UploadTask
import com.belverel.galsalia.cloud.database.exception.CancellationException

/**
 * Paths are rebuilt from authRepository on every call, so each operation targets whichever user is
 * signed in at the moment it builds its path.
 */
class FirebaseCloudStore(
    private val applicationId: String,
    private val authRepository: GoogleSignInService,
    val localDeviceIdResolver: LocalDeviceIdResolver,
    val billingRepository: BillingService
) {
    /**
     * The Firestore instance is taken once, while storageRoot asks FirebaseStorage for its root
     * reference on every access.
     */
    private val firestore = FirebaseFirestore.getInstance()

    val storageRoot: StorageReference get() = FirebaseStorage.getInstance().reference

    /**
     * Storage prefix for every blob, using the same segments as account() so that a blob and its
     * metadata document sit under matching paths; with no signed-in user the uid segment is empty.
     */
    val accountPath: String get() = "appdata/$applicationId/account/${authRepository.getCurrentUser()?.uid ?: ""}"

    /**
     * Builds the collection appdata/{applicationId}/account/{uid}/{name}. A reference obtained
     * before a sign-in change keeps pointing at the previous user.
     */
    private fun account(name: String): CollectionReference = firestore.collection("appdata").document(applicationId)
        .collection("account").document(authRepository.getCurrentUser()?.uid ?: "").collection(name)

    /**
     * These collection names match the storage folder names passed to upload and the DeleteRemote
     * classes; renaming only one side would separate blobs from their documents.
     */
    fun requestsCollection() = account("request")
    fun summariesCollection() = account("summary")
    fun logCollection() = account("log")
    fun statesCollection() = account("state")
    fun devicesCollection() = account("devices")
    fun monitorConfigCollection() = account("monitor_config")

    /**
     * Attaches cancellation and failure listeners, mapping cancellation to CancellationException.
     * Callers pass tryOnError, which drops an error that arrives after the emitter has finished or
     * been disposed instead of sending it to the RxJava global error handler.
     */
    private fun <T> Task<T>.failTo(fail: (Throwable) -> Boolean) =
        addOnCanceledListener { fail(CancellationException()) }.addOnFailureListener { fail(it) }

    /**
     * Puts bytes at accountPath/folder/id; for folder "log" and id "d1" that is
     * appdata/{applicationId}/account/{uid}/log/d1. The then factory receives this full path and
     * the emitter and returns the success listener, which is then responsible for completing the
     * Completable.
     */
    private fun upload(folder: String, id: String, bytes: ByteArray, then: (String, CompletableEmitter) -> (UploadTask.TaskSnapshot) -> Unit) =
        Completable.create { e -> "$accountPath/$folder/$id".let { storageRoot.child(it).putBytes(bytes).addOnSuccessListener(then(it, e)).failTo(e::tryOnError) } }

    /**
     * Reads one document by id; the factory turns the snapshot into a CloudReadResult. Firebase
     * Task listeners run on the main thread by default, so results are moved to the computation
     * scheduler. This success listener is not wrapped by failingTo.
     */
    private fun fetch(collection: CollectionReference, id: String, then: (SingleEmitter<CloudReadResult>) -> (DocumentSnapshot) -> Unit) =
        Single.create<CloudReadResult> { e -> collection.document(id).get().addOnSuccessListener(then(e)).failTo(e::tryOnError) }
            .observeOn(Schedulers.computation())

    /**
     * Runs a query and hands the whole snapshot to the handler. Unlike fetch, the listener is
     * wrapped by failingTo, so a NullPointerException from a missing field becomes an error. There
     * is no observeOn here, so downstream work runs on the listener thread.
     */
    private fun fetchAll(collection: Query, then: (SingleEmitter<CloudReadResult>) -> (QuerySnapshot) -> Unit) =
        Single.create<CloudReadResult> { e -> collection.get().addOnSuccessListener(failingTo(e, then(e))).failTo(e::tryOnError) }

    /**
     * Removes the Firestore document; only after that succeeds does the listener from then run,
     * which for the DeleteRemote handlers removes the matching blob and completes.
     */
    private fun delete(collection: CollectionReference, id: String, then: (CompletableEmitter) -> (Void?) -> Unit) =
        Completable.create { e -> collection.document(id).delete().addOnSuccessListener(then(e)).failTo(e::tryOnError) }

    /**
     * saveState and createRequest pass handler objects directly as the success listener, while the
     * other savers pass a bound upload method.
     */
    fun saveState(state: SecureBatteryState) = upload("state", state.deviceId, state.deviceState) { f, e -> StateUploadHandler(f, state, this, e) }
    /**
     * Log, monitor config and device info are keyed by deviceId, so each device has at most one of
     * each, and saving again overwrites both the blob and the document.
     */
    fun saveLog(log: SecureBatteryLog) = upload("log", log.deviceId, log.log) { f, e -> LogUpload(f, log, this, e)::upload }
    fun saveMonitorConfig(config: SecureMonitorConfig) = upload("monitor_config", config.deviceId, config.config) { f, e -> MonitorConfigUpload(f, config, this, e)::upload }
    fun uploadDeviceInfo(info: SecureDeviceInfo) = upload("devices", info.deviceId, info.deviceInfo) { f, e -> DeviceInfoUpload(f, info, this, e)::upload }
    /**
     * Summaries are keyed by summaryId, so one device can hold many; the device_id field links
     * them back to it.
     */
    fun saveSummary(summary: SecureSummaryRecord) = upload("summary", summary.summaryId, summary.payload) { f, e -> SummaryUpload(f, summary, this, e)::upload }
    fun createRequest(request: SecureRequest) = upload("request", request.requestId, request.payload) { f, e -> RequestUploadHandler(f, request, this, e) }

    /**
     * Each downloader gets the store, the id and the emitter and decides which CloudReadResult to
     * emit.
     */
    fun fetchState(deviceId: String) = fetch(statesCollection(), deviceId) { StateDownloader(this, deviceId, it) }
    fun fetchLog(deviceId: String) = fetch(logCollection(), deviceId) { LogDownloader(this, deviceId, it) }
    fun fetchMonitorConfig(deviceId: String) = fetch(monitorConfigCollection(), deviceId) { MonitorConfigDownloader(this, deviceId, it) }
    fun readDevice(deviceId: String) = fetch(devicesCollection(), deviceId) { DeviceInfoDownloader(this, deviceId, it) }
    fun fetchRequest(requestId: String) = fetch(requestsCollection(), requestId) { RequestDownloadHandler(this, requestId, it) }

    /**
     * Two-step read: the metadata document first, then the blob at summary/{summaryId}. getBytes
     * caps the download at 20971520 bytes (20 × 1024 × 1024), and a larger blob fails the Single.
     * A null required field hits a !!, and failingTo turns the resulting NullPointerException into
     * an error; a missing compressed flag reads as false. The deleted flag is not consulted here.
     */
    fun fetchSummary(summaryId: String) = fetch(summariesCollection(), summaryId) { e ->
        { doc ->
            storageRoot.child("$accountPath/summary/$summaryId").getBytes(20971520L).addOnSuccessListener(failingTo<ByteArray>(e) { bytes ->
                e.onSuccess(CloudReadResult.SummaryFound(SecureSummaryRecord(summaryId, doc.getString("device_id")!!,
                    doc.getLong("json_version")!!, doc.getLong("security_version")!!, doc.getDate("date_updated")!!,
                    doc.getDate("date_created")!!, bytes, doc.getBoolean("compressed") ?: false)))
            }).failTo(e::tryOnError)
        }
    }

    /**
     * Only summaries whose device_id equals the given id are returned; the query does not filter
     * on the deleted flag.
     */
    fun fetchSummaryRefs(deviceId: String) = fetchAll(summariesCollection().whereEqualTo("device_id", deviceId)) { SummaryListHandler(it) }
    /**
     * These list reads return every document in the collection for the current account.
     */
    fun fetchAllStates() = fetchAll(statesCollection()) { DeviceStateListMapper(it, this) }
    fun readDevices() = fetchAll(devicesCollection()) { DeviceListMapper(this, it) }
    fun fetchAllRequests() = fetchAll(requestsCollection()) { RequestListHandler(it) }

    /**
     * If the document delete fails, the blob handler never runs and the Completable errors with
     * the document still in place.
     */
    fun deleteState(deviceId: String) = delete(statesCollection(), deviceId) { DeleteRemoteState(this, deviceId, it)::deleteRemote }
    fun deleteLog(deviceId: String) = delete(logCollection(), deviceId) { DeleteRemoteLog(this, deviceId, it)::deleteRemote }
    fun deleteDeviceInfo(deviceId: String) = delete(devicesCollection(), deviceId) { DeleteRemoteDeviceInfo(this, deviceId, it)::deleteRemote }
    fun deleteMonitorConfig(deviceId: String) = delete(monitorConfigCollection(), deviceId) { DeleteRemoteMonitorConfig(this, deviceId, it)::deleteRemote }
    fun deleteRequest(requestId: String) = delete(requestsCollection(), requestId) { DeleteRemoteRequest(this, requestId, it)::deleteRemote }

    /**
     * Soft delete: only the deleted flag changes, and the document and its blob stay. A later
     * saveSummary with the same id writes deleted as false again. Firestore update fails if the
     * document does not exist.
     */
    fun deleteSummary(summaryId: String): Completable = Completable.create { e ->
        summariesCollection().document(summaryId).update("deleted", true).addOnSuccessListener { e.onComplete() }.failTo(e::tryOnError)
    }

    /**
     * Finds every summary of the device and deletes each one through delete with SummaryDeleter.
     * merge completes once all of them finish and errors on the first failure. With no matching
     * documents, the merge of an empty list completes at once. Unlike deleteSummary, this removes
     * the documents rather than flagging them.
     */
    fun deleteSummaries(deviceId: String): Completable = Completable.create { e ->
        summariesCollection().whereEqualTo("device_id", deviceId).get().addOnSuccessListener { snapshot ->
            Completable.merge(snapshot.map { doc -> delete(summariesCollection(), doc.id) { SummaryDeleter(this, doc.id, it) } })
                .subscribe(e::onComplete) { e.tryOnError(it) }
        }.failTo(e::tryOnError)
    }

    /**
     * Success listener for a summary blob upload: it writes the metadata document and completes
     * the emitter only once Firestore accepts the write.
     */
    class SummaryUpload(
        private val filename: String,
        private val summary: SecureSummaryRecord,
        private val cloud: FirebaseCloudStore,
        private val completable: CompletableEmitter
    ) {
        private class SummaryUploadSuccess(
            private val summary: SecureSummaryRecord,
            private val completable: CompletableEmitter
        ) : OnSuccessListener<Void?> {
            /**
             * Runs only after the set call succeeds, so completion means both the blob and the
             * document are stored.
             */
            override fun onSuccess(unused: Void?) {
                DebugLog.log("Summary created/updated on cloud: ${summary.summaryId}")
                completable.onComplete()
            }
        }

        /**
         * The snapshot is not read; filename holds the full storage path built in upload, not a
         * bare file name.
         */
        fun upload(snapshot: UploadTask.TaskSnapshot?) {
            DebugLog.log("Uploading file: $filename")
            // set replaces the whole document, so fields not listed here are dropped. Forcing
            // deleted to false undoes any earlier soft delete of the same summaryId.
            val values = hashMapOf(
                "summary_id" to summary.summaryId,
                "device_id" to summary.deviceId,
                "json_version" to summary.jsonVersion,
                "security_version" to summary.securityVersion,
                "filename" to filename,
                "date_updated" to summary.dateUpdated,
                "date_created" to summary.dateCreated,
                "compressed" to summary.isCompressed,
                "deleted" to false
            )
            cloud.summariesCollection()
                .document(summary.summaryId)
                .set(values)
                .addOnSuccessListener(SummaryUploadSuccess(summary, completable))
                .addOnCanceledListener {
                    // A cancelled write is logged and surfaced as CancellationException;
                    // tryOnError ignores it if the emitter has already ended.
                    DebugLog.log("Summary create/update cancelled")
                    completable.tryOnError(CancellationException())
                }
                .addOnFailureListener { exception: Exception ->
                    DebugLog.logError("Summary create/update failed: ${exception.message}", exception)
                    completable.tryOnError(exception)
                }
        }
    }

    /**
     * Same two-step shape as SummaryUpload, keyed by deviceId; the document records app_version
     * instead of json_version and has no date_created or deleted field.
     */
    class MonitorConfigUpload(
        private val filename: String,
        private val config: SecureMonitorConfig,
        private val cloud: FirebaseCloudStore,
        private val completable: CompletableEmitter
    ) {
        private class MonitorConfigUploadSuccess(
            private val config: SecureMonitorConfig, private val completable: CompletableEmitter
        ) : OnSuccessListener<Void?> {
            override fun onSuccess(unused: Void?) {
                DebugLog.log("Monitor config created/updated on cloud: ${config.deviceId}")
                completable.onComplete()
            }
        }

        /**
         * Runs as the blob upload's success listener; the blob already exists when this document
         * write starts.
         */
        fun upload(snapshot: UploadTask.TaskSnapshot?) {
            DebugLog.log("Uploading file: $filename")
            val values = hashMapOf(
                "device_id" to config.deviceId,
                "app_version" to config.appVersion,
                "security_version" to config.securityVersion,
                "filename" to filename,
                "date_updated" to config.dateUpdated,
                "compressed" to config.isCompressed
            )
            cloud.monitorConfigCollection()
                .document(config.deviceId)
                .set(values)
                .addOnSuccessListener(MonitorConfigUploadSuccess(config, completable))
                .addOnCanceledListener {
                    DebugLog.log("Monitor config create/update cancelled")
                    completable.tryOnError(CancellationException())
                }
                .addOnFailureListener { exception: Exception ->
                    DebugLog.logError(
                        "Monitor config create/update failed: ${exception.message}",
                        exception
                    )
                    completable.tryOnError(exception)
                }
        }
    }

    /**
     * Same shape, keyed by deviceId, and it also stores quota: the device limit that
     * ProductCatalog returns for the current productId2.
     */
    class DeviceInfoUpload(
        private val filename: String,
        private val info: SecureDeviceInfo,
        private val cloud: FirebaseCloudStore,
        private val completable: CompletableEmitter
    ) {
        private class DeviceInfoUploadSuccess(
            private val info: SecureDeviceInfo, private val completable: CompletableEmitter
        ) : OnSuccessListener<Void?> {
            override fun onSuccess(unused: Void?) {
                DebugLog.log("Device info created/updated on cloud: ${info.deviceId}")
                completable.onComplete()
            }
        }

        fun upload(snapshot: UploadTask.TaskSnapshot?) {
            DebugLog.log("Uploading file: $filename")
            // quota is computed when the upload runs, so the stored value changes only when device
            // info is uploaded again.
            val values = hashMapOf(
                "device_id" to info.deviceId,
                "json_version" to info.jsonVersion,
                "security_version" to info.securityVersion,
                "filename" to filename,
                "date_updated" to info.dateUpdated,
                "date_created" to info.dateCreated,
                "compressed" to info.isCompressed,
                "quota" to ProductCatalog.getDeviceLimit(cloud.billingRepository.productId2)
            )
            cloud.devicesCollection()
                .document(info.deviceId)
                .set(values)
                .addOnSuccessListener(DeviceInfoUploadSuccess(info, completable))
                .addOnCanceledListener {
                    DebugLog.log("Device info create/update cancelled")
                    completable.tryOnError(CancellationException())
                }
                .addOnFailureListener { exception: Exception ->
                    DebugLog.logError(
                        "Device info create/update failed: ${exception.message}",
                        exception
                    )
                    completable.tryOnError(exception)
                }
        }
    }

    /**
     * Same shape, keyed by deviceId, with no date_created field.
     */
    class LogUpload(
        private val filename: String,
        private val log: SecureBatteryLog,
        private val cloud: FirebaseCloudStore,
        private val completable: CompletableEmitter
    ) {
        private class LogUploadSuccess(
            private val log: SecureBatteryLog, private val completable: CompletableEmitter
        ) : OnSuccessListener<Void?> {
            override fun onSuccess(unused: Void?) {
                DebugLog.log("Log created/updated on cloud: ${log.deviceId}")
                completable.onComplete()
            }
        }

        fun upload(snapshot: UploadTask.TaskSnapshot?) {
            DebugLog.log("Uploading file: $filename")
            val values = hashMapOf(
                "device_id" to log.deviceId,
                "json_version" to log.jsonVersion,
                "security_version" to log.securityVersion,
                "filename" to filename,
                "date_updated" to log.dateUpdated,
                "compressed" to log.isCompressed
            )
            cloud.logCollection()
                .document(log.deviceId)
                .set(values)
                .addOnSuccessListener(LogUploadSuccess(log, completable))
                .addOnCanceledListener {
                    DebugLog.log("Log create/update cancelled")
                    completable.tryOnError(CancellationException())
                }
                .addOnFailureListener { exception: Exception ->
                    DebugLog.logError("Log create/update failed: ${exception.message}", exception)
                    completable.tryOnError(exception)
                }
        }
    }

    /**
     * Runs after the log document has been deleted. filename receives the device id passed to
     * deleteLog, and the blob path is rebuilt from the current accountPath, matching what upload
     * wrote for the same user.
     */
    class DeleteRemoteLog(
        private val cloud: FirebaseCloudStore,
        private val filename: String,
        private val completable: CompletableEmitter
    ) {

        private class DeleteRemoteLogSuccess(
            private val completable: CompletableEmitter
        ) : OnSuccessListener<Void?> {
            override fun onSuccess(unused: Void?) {
                DebugLog.log("Deleted log from remote storage")
                // The isDisposed check skips completion when the subscriber has already gone away.
                if (!completable.isDisposed) {
                    completable.onComplete()
                }
            }
        }

        /**
         * unused is the Void result of the document delete.
         */
        fun deleteRemote(unused: Void?) {
            DebugLog.log("Deleted remote log database record")
            val fileRef = cloud.accountPath + "/log/" + filename
            cloud.storageRoot
                .child(fileRef)
                .delete()
                .addOnSuccessListener(DeleteRemoteLogSuccess(completable))
                .addOnCanceledListener {
                    // Cancellation of the blob delete still ends as an error, unlike a plain
                    // failure.
                    DebugLog.log("Failed to delete log from remote storage - cancelled")
                    completable.tryOnError(CancellationException())
                }
                .addOnFailureListener { e: Exception ->
                    DebugLog.log("Failed to delete log from remote storage. Error")
                    // A failed file delete still completes the operation
                    if (!completable.isDisposed) {
                        completable.onComplete()
                    }
                }
        }
    }

    /**
     * Same handler as DeleteRemoteLog for state blobs, using the state folder and the device id
     * passed to deleteState.
     */
    class DeleteRemoteState(
        private val cloud: FirebaseCloudStore,
        private val filename: String,
        private val completable: CompletableEmitter
    ) {

        private class DeleteRemoteStateSuccess(
            private val completable: CompletableEmitter
        ) : OnSuccessListener<Void?> {
            override fun onSuccess(unused: Void?) {
                DebugLog.log("Deleted state from remote storage")
                if (!completable.isDisposed) {
                    completable.onComplete()
                }
            }
        }

        /**
         * Called after the state document is gone; its log message does not describe the step.
         */
        fun deleteRemote(unused: Void?) {
            DebugLog.log("Updated remote battery state")
            val fileRef = cloud.accountPath + "/state/" + filename
            cloud.storageRoot
                .child(fileRef)
                .delete()
                .addOnSuccessListener(DeleteRemoteStateSuccess(completable))
                .addOnCanceledListener {
                    DebugLog.log("Failed to delete state from remote storage - cancelled")
                    completable.tryOnError(CancellationException())
                }
                .addOnFailureListener { e: Exception ->
                    DebugLog.log("Failed to delete state from remote storage. Error")
                    // A failed blob delete, such as one for an object that no longer exists, is
                    // logged and treated as success, so the document removal is reported as done.
                    if (!completable.isDisposed) {
                        completable.onComplete()
                    }
                }
        }
    }

    /**
     * Same pattern for device info blobs under the devices folder.
     */
    class DeleteRemoteDeviceInfo(
        private val cloud: FirebaseCloudStore,
        private val filename: String,
        private val completable: CompletableEmitter
    ) {
        private class DeleteRemoteDeviceInfoSuccess(
            private val completable: CompletableEmitter
        ) : OnSuccessListener<Void?> {
            override fun onSuccess(unused: Void?) {
                DebugLog.log("Deleted device info from remote storage")
                if (!completable.isDisposed) {
                    completable.onComplete()
                }
            }
        }

        fun deleteRemote(unused: Void?) {
            DebugLog.log("Deleted remote device info")
            val fileRef = cloud.accountPath + "/devices/" + filename
            cloud.storageRoot
                .child(fileRef)
                .delete()
                .addOnSuccessListener(DeleteRemoteDeviceInfoSuccess(completable))
                .addOnCanceledListener {
                    DebugLog.log("Failed to delete device info from remote storage - cancelled")
                    completable.tryOnError(CancellationException())
                }
                .addOnFailureListener { e: Exception ->
                    DebugLog.log("Failed to delete device info from remote storage. Error")
                    // As with the other handlers, a storage failure still completes, while
                    // cancellation errors.
                    if (!completable.isDisposed) {
                        completable.onComplete()
                    }
                }
        }
    }

    /**
     * Same pattern for monitor config blobs under the monitor_config folder.
     */
    class DeleteRemoteMonitorConfig(
        private val cloud: FirebaseCloudStore,
        private val filename: String,
        private val completable: CompletableEmitter
    ) {
        private class DeleteRemoteMonitorConfigSuccess(
            private val completable: CompletableEmitter
        ) : OnSuccessListener<Void?> {
            override fun onSuccess(unused: Void?) {
                DebugLog.log("Deleted monitor config from remote storage")
                if (!completable.isDisposed) {
                    completable.onComplete()
                }
            }
        }

        fun deleteRemote(unused: Void?) {
            DebugLog.log("Deleted monitor config")
            val fileRef = cloud.accountPath + "/monitor_config/" + filename
            cloud.storageRoot
                .child(fileRef)
                .delete()
                .addOnSuccessListener(DeleteRemoteMonitorConfigSuccess(completable))
                .addOnCanceledListener {
                    DebugLog.log("Failed to delete monitor config from remote storage - cancelled")
                    completable.tryOnError(CancellationException())
                }
                .addOnFailureListener { e: Exception ->
                    DebugLog.log("Failed to delete monitor config from remote storage. Error $e")
                    if (!completable.isDisposed) {
                        completable.onComplete()
                    }
                }
        }
    }

    /**
     * Same pattern for request blobs, with filename holding the request id passed to
     * deleteRequest.
     */
    class DeleteRemoteRequest(
        private val cloud: FirebaseCloudStore,
        private val filename: String,
        private val completable: CompletableEmitter
    ) {

        private class DeleteRemoteRequestSuccess(
            private val completable: CompletableEmitter
        ) : OnSuccessListener<Void?> {
            override fun onSuccess(unused: Void?) {
                DebugLog.log("Deleted request from remote storage")
                if (!completable.isDisposed) {
                    completable.onComplete()
                }
            }
        }

        fun deleteRemote(unused: Void?) {
            DebugLog.log("Deleted request from database")
            // The request folder and id mirror the path createRequest uploaded to, so the same
            // blob is removed.
            val fileRef = cloud.accountPath + "/request/" + filename
            cloud.storageRoot
                .child(fileRef)
                .delete()
                .addOnSuccessListener(DeleteRemoteRequestSuccess(completable))
                .addOnCanceledListener {
                    DebugLog.log("Failed to delete request from remote storage - cancelled")
                    completable.tryOnError(CancellationException())
                }
                .addOnFailureListener { e: Exception ->
                    DebugLog.log("Failed to delete request from remote storage. Error")
                    // A failed request blob delete still completes the Completable, as in the
                    // other DeleteRemote handlers.
                    if (!completable.isDisposed) {
                        completable.onComplete()
                    }
                }
        }
    }
}

/**
 * Wraps a success listener so that a required field found missing (a `!!` on null) reaches the
 * emitter as an error instead of throwing on the main thread.
 */
internal fun <T> failingTo(emitter: SingleEmitter<*>, listener: (T) -> Unit): (T) -> Unit =
    { try { listener(it) } catch (ex: NullPointerException) { emitter.tryOnError(ex) } }
