/*
 * Keeps per-account device data in Firebase. Each blob (device info, battery log, state, monitor
 * config, request or summary) is stored as a Cloud Storage file plus a Firestore document under
 * the same account path, and the document's "filename" field holds the file's path. Every public
 * method logs, then returns a deferred Completable or Single. On subscription that builds a
 * create() around a private chain: uploads write the file first and the document only after that
 * succeeds, single reads fetch the document and then download the file it names, and listings
 * return document ids. Task listeners turn success into onComplete or onSuccess, cancellation into
 * a CancellationException, and failure mostly into the task's own exception. The signed-in uid is
 * read again whenever a path or collection is built, so the account used is the one signed in at
 * subscription time.
 */
package app.cloud.sync

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.schedulers.Schedulers
import app.billing.BillingService
import app.devices2.LocalDeviceIdResolver
import app.ext.lastFourChars
import app.logging.DebugLog
import app.sync.model.SecureBatteryLog
import app.sync.model.SecureBatteryState
import app.sync.model.SecureDeviceInfo
import app.sync.model.SecureMonitorConfig
import app.sync.model.SecureRequest
import app.sync.model.SecureSummaryRecord
import app.cloud.result.CloudReadResult
import auth2.GoogleSignInService
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.belverel.galsalia.cloud.database.exception.CancellationException
import com.belverel.galsalia.cloud.sync.exception.SyncException

/**
 * applicationId becomes the second segment and the current uid the fourth segment of every Storage
 * path and Firestore document path this class builds; neither is cached, so both are applied on
 * each call.
 */
class CloudSyncService(
	private val applicationId: String,
	private val authRepository: GoogleSignInService,
	private val localDeviceIdResolver: LocalDeviceIdResolver,
	private val billingRepository: BillingService
) {

	/**
	 * Both handles come from the default Firebase app once, at construction, and are shared by
	 * every operation of this instance.
	 */
	private val firestore: FirebaseFirestore = Firebase.firestore
	private val storage: FirebaseStorage = FirebaseStorage.getInstance()

	/**
	 * Built on first use and then reused; every file path is resolved as a child of this root
	 * reference.
	 */
	private val storageRoot: StorageReference by lazy { storage.reference }

	/**
	 * With no signed-in user the uid falls back to an empty string; because it is looked up on
	 * every call, a sign-in or account switch takes effect the next time a path is built.
	 */
	private fun currentUserId(): String {
		return authRepository.currentUser()?.uid ?: ""
	}

	// Storage path of the signed-in account; files of every kind live below it
	private fun accountPrefix(): String {
		// With applicationId "app1" and uid "u42" this yields "appdata/app1/account/u42"; the
		// upload methods then append the kind and key, for example
		// "appdata/app1/account/u42/devices/d7".
		return "appdata/$applicationId/account/${currentUserId()}"
	}

	/**
	 * Uses the same segments as accountPrefix, so for device "d7" the Firestore document
	 * appdata/app1/account/u42/devices/d7 and the Storage file of that name mirror each other.
	 */
	private fun accountDocument(): DocumentReference {
		return firestore.collection("appdata")
			.document(applicationId)
			.collection("account")
			.document(currentUserId())
	}

	/**
	 * Each collection getter builds a fresh reference on every access, so it always points at the
	 * account of the user signed in at that moment.
	 */
	val requestsCollection: CollectionReference
		get() {
			return accountDocument().collection("request")
		}

	val summariesCollection: CollectionReference
		get() {
			return accountDocument().collection("summary")
		}

	val logCollection: CollectionReference
		get() {
			return accountDocument().collection("log")
		}

	val statesCollection: CollectionReference
		get() {
			return accountDocument().collection("state")
		}

	val devicesCollection: CollectionReference
		get() {
			return accountDocument().collection("devices")
		}

	val monitorConfigCollection: CollectionReference
		get() {
			return accountDocument().collection("monitor_config")
		}

	/**
	 * Completable.create delays the upload until subscription; each subscriber starts its own
	 * Storage write, so subscribing twice uploads twice.
	 */
	private fun deferDeviceInfoUpload(service: CloudSyncService, data: SecureDeviceInfo): CompletableSource {
		return Completable.create { completable ->
			uploadDeviceInfo(service, data, completable)
		}
	}

	/**
	 * The path is keyed by deviceId, so each device has one info file, and a later upload for the
	 * same device replaces its bytes.
	 */
	private fun uploadDeviceInfo(service: CloudSyncService, data: SecureDeviceInfo, completable: CompletableEmitter) {
		val path = "${service.accountPrefix()}/devices/${data.deviceId}"
		service.storageRoot.child(path)
			.putBytes(data.deviceInfo)
			.addOnSuccessListener { onDeviceInfoUploaded(path, data, service, completable) }
			.addOnCanceledListener { onDeviceInfoUploadCancelled(completable) }
			.addOnFailureListener { e -> onDeviceInfoUploadFailed(completable, e) }
	}

	/**
	 * Runs only after the file write succeeded. set() replaces the whole document, and only
	 * success and failure are observed here; if this write fails, the uploaded file stays in
	 * Storage and the error is still emitted.
	 */
	private fun onDeviceInfoUploaded(path: String, data: SecureDeviceInfo, service: CloudSyncService, completable: CompletableEmitter) {
		DebugLog.debug("Device info uploaded")
		service.devicesCollection
			.document(data.deviceId)
			.set(
				mapOf(
					"filename" to path,
					"device_id" to data.deviceId
				)
			)
			.addOnSuccessListener {
				// Skips the completion signal when the subscriber has already disposed.
				if (!completable.isDisposed) {
					completable.onComplete()
				}
			}
			.addOnFailureListener { e -> completable.tryOnError(e) }
	}

	/**
	 * tryOnError delivers the error only while the emitter is live; after disposal it returns
	 * false and the error is dropped instead of being raised as undeliverable.
	 */
	private fun onDeviceInfoUploadCancelled(completable: CompletableEmitter) {
		DebugLog.debug("Device info upload cancelled")
		completable.tryOnError(CancellationException())
	}

	/**
	 * The Storage task's exception is passed downstream unchanged after logging.
	 */
	private fun onDeviceInfoUploadFailed(completable: CompletableEmitter, e: Exception) {
		DebugLog.error("Device info upload failed: ${e.message}", e)
		completable.tryOnError(e)
	}

	private fun deferLogUpload(service: CloudSyncService, data: SecureBatteryLog): CompletableSource {
		return Completable.create { completable ->
			uploadLog(service, data, completable)
		}
	}

	/**
	 * Keyed by deviceId, so each device keeps a single log file, and every saveLog overwrites the
	 * previous one.
	 */
	private fun uploadLog(service: CloudSyncService, data: SecureBatteryLog, completable: CompletableEmitter) {
		val path = "${service.accountPrefix()}/log/${data.deviceId}"
		service.storageRoot.child(path)
			.putBytes(data.log)
			.addOnSuccessListener { onLogUploaded(path, data, service, completable) }
			.addOnCanceledListener { onLogUploadCancelled(completable) }
			.addOnFailureListener { e -> onLogUploadFailure(completable, e) }
	}

	/**
	 * The document stores only the path and device id; onLogFetched later follows that "filename"
	 * to download the bytes.
	 */
	private fun onLogUploaded(path: String, data: SecureBatteryLog, service: CloudSyncService, completable: CompletableEmitter) {
		DebugLog.debug("Log uploaded")
		service.logCollection
			.document(data.deviceId)
			.set(
				mapOf(
					"filename" to path,
					"device_id" to data.deviceId
				)
			)
			.addOnSuccessListener {
				if (!completable.isDisposed) {
					completable.onComplete()
				}
			}
			.addOnFailureListener { e -> completable.tryOnError(e) }
	}

	private fun onLogUploadCancelled(completable: CompletableEmitter) {
		DebugLog.debug("Log upload cancelled")
		completable.tryOnError(CancellationException())
	}

	private fun onLogUploadFailure(completable: CompletableEmitter, e: Exception) {
		DebugLog.error("Log upload failed: ${e.message}", e)
		completable.tryOnError(e)
	}

	private fun deferSummaryUpload(service: CloudSyncService, data: SecureSummaryRecord): CompletableSource {
		return Completable.create { completable ->
			uploadSummary(service, data, completable)
		}
	}

	/**
	 * Unlike the other kinds, summaries are keyed by summaryId, so one device can own many summary
	 * files.
	 */
	private fun uploadSummary(service: CloudSyncService, data: SecureSummaryRecord, completable: CompletableEmitter) {
		val path = "${service.accountPrefix()}/summary/${data.summaryId}"
		service.storageRoot.child(path)
			.putBytes(data.payload)
			.addOnSuccessListener { onSummaryUploaded(path, data, service, completable) }
			.addOnCanceledListener { onSummaryUploadCancelled(completable) }
			.addOnFailureListener { e -> onSummaryUploadFailed(completable, e) }
	}

	/**
	 * Writes every field that lookupSummary later reads back. Because set() replaces the document,
	 * re-uploading a summary also drops any "deleted" flag left by markSummaryDeleted.
	 */
	private fun onSummaryUploaded(path: String, data: SecureSummaryRecord, service: CloudSyncService, completable: CompletableEmitter) {
		DebugLog.debug("Summary uploaded")
		service.summariesCollection
			.document(data.summaryId)
			.set(
				mapOf(
					"filename" to path,
					"summary_id" to data.summaryId,
					"device_id" to data.deviceId,
					"json_version" to data.jsonVersion,
					"security_version" to data.securityVersion,
					"date_updated" to data.dateUpdated,
					"date_created" to data.dateCreated,
					"compressed" to data.compressed
				)
			)
			.addOnSuccessListener {
				if (!completable.isDisposed) {
					completable.onComplete()
				}
			}
			.addOnFailureListener { e -> completable.tryOnError(e) }
	}

	private fun onSummaryUploadCancelled(completable: CompletableEmitter) {
		DebugLog.debug("Summary upload cancelled")
		completable.tryOnError(CancellationException())
	}

	private fun onSummaryUploadFailed(completable: CompletableEmitter, e: Exception) {
		DebugLog.error("Summary upload failed: ${e.message}", e)
		completable.tryOnError(e)
	}

	private fun deferSummaryDelete(service: CloudSyncService, summaryId: String): CompletableSource {
		return Completable.create { completable ->
			markSummaryDeleted(service, summaryId, completable)
		}
	}

	/**
	 * A soft delete that only sets "deleted" to true; the file and the document both stay.
	 * update() fails when the document does not exist. Neither fetchSummaryRefs nor fetchSummary
	 * reads this flag, so a marked summary is still listed and returned.
	 */
	private fun markSummaryDeleted(service: CloudSyncService, summaryId: String, completable: CompletableEmitter) {
		service.summariesCollection
			.document(summaryId)
			.update("deleted", true)
			.addOnSuccessListener { onSummaryMarkedDeleted(service, summaryId, completable) }
			.addOnCanceledListener { onSummaryDeleteCancelled(completable) }
			.addOnFailureListener { e -> onSummaryDeleteFailed(completable, e) }
	}

	private fun onSummaryMarkedDeleted(service: CloudSyncService, summaryId: String, completable: CompletableEmitter) {
		DebugLog.debug("Summary marked for deletion")
		if (!completable.isDisposed) {
			completable.onComplete()
		}
	}

	private fun onSummaryDeleteCancelled(completable: CompletableEmitter) {
		DebugLog.debug("Summary lookup cancelled")
		completable.tryOnError(CancellationException())
	}

	private fun onSummaryDeleteFailed(completable: CompletableEmitter, e: Exception) {
		DebugLog.error("Summary lookup failed: ${e.message}", e)
		completable.tryOnError(e)
	}

	private fun deferLogDelete(service: CloudSyncService, deviceId: String): CompletableSource {
		return Completable.create { completable ->
			removeLog(service, deviceId, completable)
		}
	}

	/**
	 * Removes only the Firestore document; the Storage file under ".../log/<deviceId>" remains
	 * until a later saveLog overwrites it. Firestore reports success for deleting a document that
	 * is already absent.
	 */
	private fun removeLog(service: CloudSyncService, deviceId: String, completable: CompletableEmitter) {
		service.logCollection
			.document(deviceId)
			.delete()
			.addOnSuccessListener { onLogDeleted(service, deviceId, completable) }
			.addOnCanceledListener { onLogDeleteCancelled(completable) }
			.addOnFailureListener { e -> onLogDeleteFailed(completable, e) }
	}

	private fun onLogDeleted(service: CloudSyncService, deviceId: String, completable: CompletableEmitter) {
		DebugLog.debug("Log document deleted")
		if (!completable.isDisposed) {
			completable.onComplete()
		}
	}

	private fun onLogDeleteCancelled(completable: CompletableEmitter) {
		DebugLog.debug("Log lookup cancelled")
		completable.tryOnError(CancellationException())
	}

	private fun onLogDeleteFailed(completable: CompletableEmitter, e: Exception) {
		DebugLog.error("Log lookup failed: ${e.message}", e)
		completable.tryOnError(e)
	}

	/**
	 * observeOn only moves the completion or error signal onto the computation scheduler; the
	 * blocking awaits inside removeSummaries still run on whatever thread subscribes. Tasks.await
	 * throws on the Android main thread, so callers need a background subscribeOn.
	 */
	private fun deferSummarySetDelete(service: CloudSyncService, deviceId: String): CompletableSource {
		return Completable.create { completable ->
			removeSummaries(service, deviceId, completable)
		}.observeOn(Schedulers.computation())
	}

	// Runs blocking on the subscribing scheduler: removes every summary file and document of the device
	private fun removeSummaries(service: CloudSyncService, deviceId: String, completable: CompletableEmitter) {
		// This outer try also catches the non-null assertions on each document's fields, not just
		// the query failure.
		try {
			val snapshot = Tasks.await(
				service.summariesCollection
					.whereEqualTo("device_id", deviceId)
					.get()
			)
			DebugLog.debug("Summaries for $deviceId found in cloud db")
			// When no summary has this device_id, the operation completes without touching
			// Storage.
			if (snapshot.isEmpty) {
				if (!completable.isDisposed) {
					completable.onComplete()
				}
				return
			}
			// mapNotNull is used only to run a per-item try; the resulting list is discarded.
			snapshot.documents.mapNotNull { document ->
				val summaryId = document.getString("summary_id")!!
				val filename = document.getString("filename")!!
				try {
					// The file is deleted before its document. If the file delete fails, the
					// document survives and a later run will find it again. If the document delete
					// fails afterwards, the document is left naming a file that is already gone.
					Tasks.await(service.storageRoot.child(filename).delete())
					Tasks.await(service.summariesCollection.document(summaryId).delete())
					DebugLog.debug("Deleted data for ${lastFourChars(filename)}")
					Unit
				} catch (e: Exception) {
					DebugLog.error("Summary download failed: ${e.message}", e)
					null
				}
			}
			// Reached after every document has been tried, whether or not each one was removed.
			if (!completable.isDisposed) {
				completable.onComplete()
			}
		} catch (e: Exception) {
			DebugLog.error("Summary lookup failed: ${e.message}", e)
			completable.onError(e)
		}
	}

	private fun deferSummaryFetchRefs(service: CloudSyncService, deviceId: String): SingleSource<CloudReadResult> {
		return Single.create<CloudReadResult> { single ->
			lookupSummaryRefs(service, deviceId, single)
		}
	}

	/**
	 * The query matches on the stored device_id field. The emitted ids are document ids, and
	 * onSummaryUploaded uses summaryId as the document id, so these are summary ids. A device with
	 * no summaries yields an empty SummaryList rather than NotFound.
	 */
	private fun lookupSummaryRefs(service: CloudSyncService, deviceId: String, single: SingleEmitter<CloudReadResult>) {
		service.summariesCollection
			.whereEqualTo("device_id", deviceId)
			.get()
			.addOnSuccessListener { snapshot -> onSummaryRefsFetched(single, snapshot) }
			.addOnCanceledListener { onSummaryLookupCancelled(single) }
			.addOnFailureListener { e -> onSummaryLookupFailed(single, e) }
	}

	private fun onSummaryRefsFetched(single: SingleEmitter<CloudReadResult>, snapshot: QuerySnapshot) {
		DebugLog.debug("Summary references fetched")
		if (!single.isDisposed) {
			single.onSuccess(CloudReadResult.SummaryList(snapshot.documents.map { it.id }))
		}
	}

	private fun onSummaryLookupCancelled(single: SingleEmitter<CloudReadResult>) {
		DebugLog.debug("Summary lookup cancelled")
		single.tryOnError(CancellationException())
	}

	private fun onSummaryLookupFailed(single: SingleEmitter<CloudReadResult>, e: Exception) {
		DebugLog.error("Summary lookup failed: ${e.message}", e)
		single.tryOnError(e)
	}

	private fun deferAllDeviceFetch(service: CloudSyncService): SingleSource<CloudReadResult> {
		return Single.create<CloudReadResult> { single ->
			lookupDevices(service, single)
		}
	}

	/**
	 * Lists every device document in the account; onDeviceInfoUploaded keys documents by deviceId,
	 * so the ids are device ids.
	 */
	private fun lookupDevices(service: CloudSyncService, single: SingleEmitter<CloudReadResult>) {
		service.devicesCollection
			.get()
			.addOnSuccessListener { snapshot -> onDevicesFetched(service, single, snapshot) }
			.addOnCanceledListener { onSLLookupCancelled(single) }
			.addOnFailureListener { e -> onSLLookupFailed(single, e) }
	}

	private fun onDevicesFetched(service: CloudSyncService, single: SingleEmitter<CloudReadResult>, snapshot: QuerySnapshot) {
		DebugLog.debug("Device references fetched")
		if (!single.isDisposed) {
			single.onSuccess(CloudReadResult.LoadedDevices(snapshot.documents.map { it.id }))
		}
	}

	private fun onSLLookupCancelled(single: SingleEmitter<CloudReadResult>) {
		DebugLog.debug("SL lookup cancelled")
		single.tryOnError(CancellationException())
	}

	private fun onSLLookupFailed(single: SingleEmitter<CloudReadResult>, e: Exception) {
		DebugLog.error("SL lookup failed: ${e.message}", e)
		single.tryOnError(e)
	}

	/**
	 * Task listeners registered without an executor run on the Android main thread; observeOn
	 * moves the resulting signal onto the computation scheduler for downstream work.
	 */
	private fun deferDeviceInfoFetch(service: CloudSyncService, deviceId: String): SingleSource<CloudReadResult> {
		return Single.create<CloudReadResult> { single ->
			lookupDeviceInfo(service, deviceId, single)
		}.observeOn(Schedulers.computation())
	}

	/**
	 * This is a two-step read: the document gives the file path, and onDeviceInfoFetched then
	 * downloads that file.
	 */
	private fun lookupDeviceInfo(service: CloudSyncService, deviceId: String, single: SingleEmitter<CloudReadResult>) {
		service.devicesCollection
			.document(deviceId)
			.get()
			.addOnSuccessListener { snapshot -> onDeviceInfoFetched(service, deviceId, single, snapshot) }
			.addOnCanceledListener { onDeviceInfoLookupCancelled(single) }
			.addOnFailureListener { e -> onDeviceInfoLookupFailed(single, e) }
	}

	/**
	 * The result is NotFound when the document is missing or has no "filename"; a nonexistent
	 * snapshot also returns null for the field. The path is taken from the document as stored, not
	 * rebuilt from deviceId. getBytes(Long.MAX_VALUE) sets no practical size limit, so the whole
	 * file is held in memory, and the download has no cancel listener.
	 */
	private fun onDeviceInfoFetched(service: CloudSyncService, deviceId: String, single: SingleEmitter<CloudReadResult>, snapshot: DocumentSnapshot) {
		val filename = snapshot.getString("filename")
		if (!snapshot.exists() || filename == null) {
			if (!single.isDisposed) {
				single.onSuccess(CloudReadResult.NotFound)
			}
			return
		}
		service.storageRoot
			.child(filename)
			.getBytes(Long.MAX_VALUE)
			.addOnSuccessListener { data ->
				DebugLog.debug("Device info found in cloud DB")
				if (!single.isDisposed) {
					single.onSuccess(
						CloudReadResult.LoadedDeviceInfo(
							SecureDeviceInfo(
								filename = filename,
								deviceId = deviceId,
								deviceInfo = data
							)
						)
					)
				}
			}
			.addOnFailureListener { e ->
				DebugLog.error("Device info File download failed: ${e.message}", e)
				single.tryOnError(e)
			}
	}

	private fun onDeviceInfoLookupCancelled(single: SingleEmitter<CloudReadResult>) {
		DebugLog.debug("Device info lookup cancelled")
		single.tryOnError(CancellationException())
	}

	private fun onDeviceInfoLookupFailed(single: SingleEmitter<CloudReadResult>, e: Exception) {
		DebugLog.error("Device info lookup failed: ${e.message}", e)
		single.tryOnError(e)
	}

	private fun deferDeviceInfoDelete(service: CloudSyncService, deviceId: String): CompletableSource {
		return Completable.create { completable ->
			removeDeviceInfo(service, deviceId, completable)
		}
	}

	/**
	 * Deletes only the devices document; the uploaded info file stays in Storage, and
	 * fetchDeviceInfo will then report NotFound because the pointer is gone.
	 */
	private fun removeDeviceInfo(service: CloudSyncService, deviceId: String, completable: CompletableEmitter) {
		service.devicesCollection
			.document(deviceId)
			.delete()
			.addOnSuccessListener { onDeviceInfoDeleted(service, deviceId, completable) }
			.addOnCanceledListener { onDeviceInfoDeleteCancelled(completable) }
			.addOnFailureListener { e -> onDeviceInfoDeleteFailed(completable, e) }
	}

	private fun onDeviceInfoDeleted(service: CloudSyncService, deviceId: String, completable: CompletableEmitter) {
		DebugLog.debug("Device info document deleted")
		if (!completable.isDisposed) {
			completable.onComplete()
		}
	}

	private fun onDeviceInfoDeleteCancelled(completable: CompletableEmitter) {
		DebugLog.debug("Device info lookup cancelled")
		completable.tryOnError(CancellationException())
	}

	private fun onDeviceInfoDeleteFailed(completable: CompletableEmitter, e: Exception) {
		DebugLog.error("Device info lookup failed: ${e.message}", e)
		completable.tryOnError(e)
	}

	private fun deferStateFetch(service: CloudSyncService, deviceId: String): SingleSource<CloudReadResult> {
		return Single.create<CloudReadResult> { single ->
			lookupState(service, deviceId, single)
		}.observeOn(Schedulers.computation())
	}

	/**
	 * This is the same two-step read as for device info, against the state collection.
	 */
	private fun lookupState(service: CloudSyncService, deviceId: String, single: SingleEmitter<CloudReadResult>) {
		service.statesCollection
			.document(deviceId)
			.get()
			.addOnSuccessListener { snapshot -> onStateFetched(service, deviceId, single, snapshot) }
			.addOnCanceledListener { onStateLookupCancelled(single) }
			.addOnFailureListener { e -> onStateLookupFailed(single, e) }
	}

	/**
	 * The result is NotFound when the document or its filename field is absent; otherwise the
	 * downloaded bytes are wrapped together with the stored path and the requested deviceId.
	 */
	private fun onStateFetched(service: CloudSyncService, deviceId: String, single: SingleEmitter<CloudReadResult>, snapshot: DocumentSnapshot) {
		val filename = snapshot.getString("filename")
		if (!snapshot.exists() || filename == null) {
			if (!single.isDisposed) {
				single.onSuccess(CloudReadResult.NotFound)
			}
			return
		}
		service.storageRoot
			.child(filename)
			.getBytes(Long.MAX_VALUE)
			.addOnSuccessListener { data ->
				DebugLog.debug("Device state found in cloud DB")
				if (!single.isDisposed) {
					single.onSuccess(
						CloudReadResult.LoadedBatteryState(
							SecureBatteryState(
								filename = filename,
								deviceId = deviceId,
								deviceState = data
							)
						)
					)
				}
			}
			.addOnFailureListener { e ->
				DebugLog.error("State File download failed: ${e.message}", e)
				single.tryOnError(e)
			}
	}

	private fun onStateLookupCancelled(single: SingleEmitter<CloudReadResult>) {
		DebugLog.debug("State lookup cancelled")
		single.tryOnError(CancellationException())
	}

	private fun onStateLookupFailed(single: SingleEmitter<CloudReadResult>, e: Exception) {
		DebugLog.error("State lookup failed: ${e.message}", e)
		single.tryOnError(e)
	}

	private fun deferLogFetch(service: CloudSyncService, deviceId: String): SingleSource<CloudReadResult> {
		return Single.create<CloudReadResult> { single ->
			lookupLog(service, deviceId, single)
		}.observeOn(Schedulers.computation())
	}

	private fun lookupLog(service: CloudSyncService, deviceId: String, single: SingleEmitter<CloudReadResult>) {
		service.logCollection
			.document(deviceId)
			.get()
			.addOnSuccessListener { snapshot -> onLogFetched(service, deviceId, single, snapshot) }
			.addOnCanceledListener { onLogLookupCancelled(single) }
			.addOnFailureListener { e -> onLogLookupFailed(single, e) }
	}

	/**
	 * Emits a LoadedBatteryLog carrying the stored filename rather than a path rebuilt from
	 * deviceId.
	 */
	private fun onLogFetched(service: CloudSyncService, deviceId: String, single: SingleEmitter<CloudReadResult>, snapshot: DocumentSnapshot) {
		val filename = snapshot.getString("filename")
		if (!snapshot.exists() || filename == null) {
			if (!single.isDisposed) {
				single.onSuccess(CloudReadResult.NotFound)
			}
			return
		}
		service.storageRoot
			.child(filename)
			.getBytes(Long.MAX_VALUE)
			.addOnSuccessListener { data ->
				DebugLog.debug("Log found in cloud DB")
				if (!single.isDisposed) {
					single.onSuccess(
						CloudReadResult.LoadedBatteryLog(
							SecureBatteryLog(
								filename = filename,
								deviceId = deviceId,
								log = data
							)
						)
					)
				}
			}
			.addOnFailureListener { e ->
				DebugLog.error("Log File download failed: ${e.message}", e)
				single.tryOnError(e)
			}
	}

	private fun onLogLookupCancelled(single: SingleEmitter<CloudReadResult>) {
		DebugLog.debug("Log lookup cancelled")
		single.tryOnError(CancellationException())
	}

	private fun onLogLookupFailed(single: SingleEmitter<CloudReadResult>, e: Exception) {
		DebugLog.error("Log lookup failed: ${e.message}", e)
		single.tryOnError(e)
	}

	private fun deferStateUpload(service: CloudSyncService, data: SecureBatteryState): CompletableSource {
		return Completable.create { completable ->
			uploadState(service, data, completable)
		}
	}

	/**
	 * Keyed by deviceId, so there is one state per device; fetchAllStates later lists these
	 * document ids.
	 */
	private fun uploadState(service: CloudSyncService, data: SecureBatteryState, completable: CompletableEmitter) {
		val path = "${service.accountPrefix()}/state/${data.deviceId}"
		service.storageRoot.child(path)
			.putBytes(data.deviceState)
			.addOnSuccessListener { onStateUploaded(path, data, service, completable) }
			.addOnCanceledListener { onStateUploadCancelled(completable) }
			.addOnFailureListener { e -> onStateUploadFailed(completable, e) }
	}

	private fun onStateUploaded(path: String, data: SecureBatteryState, service: CloudSyncService, completable: CompletableEmitter) {
		DebugLog.debug("State uploaded")
		service.statesCollection
			.document(data.deviceId)
			.set(
				mapOf(
					"filename" to path,
					"device_id" to data.deviceId
				)
			)
			.addOnSuccessListener {
				if (!completable.isDisposed) {
					completable.onComplete()
				}
			}
			.addOnFailureListener { e -> completable.tryOnError(e) }
	}

	private fun onStateUploadCancelled(completable: CompletableEmitter) {
		DebugLog.debug("State Upload cancelled")
		completable.tryOnError(CancellationException())
	}

	private fun onStateUploadFailed(completable: CompletableEmitter, e: Exception) {
		DebugLog.error("State Upload failed: ${e.message}", e)
		completable.tryOnError(e)
	}

	private fun deferStateDelete(service: CloudSyncService, deviceId: String): CompletableSource {
		return Completable.create { completable ->
			removeState(service, deviceId, completable)
		}
	}

	/**
	 * Only the state document is removed. The Storage file is left, and fetchState then returns
	 * NotFound for this device.
	 */
	private fun removeState(service: CloudSyncService, deviceId: String, completable: CompletableEmitter) {
		service.statesCollection
			.document(deviceId)
			.delete()
			.addOnSuccessListener { onStateDeleted(service, deviceId, completable) }
			.addOnCanceledListener { onStateDeleteCancelled(completable) }
			.addOnFailureListener { e -> onStateDeleteFailed(completable, e) }
	}

	private fun onStateDeleted(service: CloudSyncService, deviceId: String, completable: CompletableEmitter) {
		DebugLog.debug("State document deleted")
		if (!completable.isDisposed) {
			completable.onComplete()
		}
	}

	private fun onStateDeleteCancelled(completable: CompletableEmitter) {
		DebugLog.debug("State lookup cancelled")
		completable.tryOnError(CancellationException())
	}

	private fun onStateDeleteFailed(completable: CompletableEmitter, e: Exception) {
		DebugLog.error("State lookup failed: ${e.message}", e)
		completable.tryOnError(e)
	}

	private fun deferAllStateFetch(service: CloudSyncService): SingleSource<CloudReadResult> {
		return Single.create<CloudReadResult> { single ->
			lookupStates(service, single)
		}
	}

	/**
	 * There is no filter, so every state document of the account is listed and only the ids are
	 * emitted, with no file downloads.
	 */
	private fun lookupStates(service: CloudSyncService, single: SingleEmitter<CloudReadResult>) {
		service.statesCollection
			.get()
			.addOnSuccessListener { snapshot -> onStatesFetched(single, service, snapshot) }
			.addOnCanceledListener { onStatesLookupCancelled(single) }
			.addOnFailureListener { e -> onStatesLookupFailed(single, e) }
	}

	private fun onStatesFetched(single: SingleEmitter<CloudReadResult>, service: CloudSyncService, snapshot: QuerySnapshot) {
		DebugLog.debug("State references fetched")
		if (!single.isDisposed) {
			single.onSuccess(CloudReadResult.LoadedDeviceStates(snapshot.documents.map { it.id }))
		}
	}

	private fun onStatesLookupCancelled(single: SingleEmitter<CloudReadResult>) {
		DebugLog.debug("States lookup cancelled")
		single.tryOnError(CancellationException())
	}

	private fun onStatesLookupFailed(single: SingleEmitter<CloudReadResult>, e: Exception) {
		DebugLog.error("States lookup failed: ${e.message}", e)
		single.tryOnError(e)
	}

	private fun deferRequestCreation(service: CloudSyncService, request: SecureRequest): CompletableSource {
		return Completable.create { completable ->
			uploadRequest(service, request, completable)
		}
	}

	/**
	 * Keyed by requestId. set() in onRequestUploaded replaces the whole document, so creating a
	 * request again with the same id drops any "fulfilled" flag.
	 */
	private fun uploadRequest(service: CloudSyncService, request: SecureRequest, completable: CompletableEmitter) {
		val path = "${service.accountPrefix()}/request/${request.requestId}"
		service.storageRoot.child(path)
			.putBytes(request.payload)
			.addOnSuccessListener { onRequestUploaded(path, request, service, completable) }
			.addOnCanceledListener { onRequestUploadCancelled(completable) }
			.addOnFailureListener { e -> onRequestUploadFailed(completable, e) }
	}

	/**
	 * addressee_id is copied from the request as given; onRequestFetched reads it back, and a
	 * missing field becomes null there.
	 */
	private fun onRequestUploaded(path: String, request: SecureRequest, service: CloudSyncService, completable: CompletableEmitter) {
		DebugLog.debug("Request uploaded")
		service.requestsCollection
			.document(request.requestId)
			.set(
				mapOf(
					"filename" to path,
					"request_id" to request.requestId,
					"addressee_id" to request.addresseeId
				)
			)
			.addOnSuccessListener {
				if (!completable.isDisposed) {
					completable.onComplete()
				}
			}
			.addOnFailureListener { e -> completable.tryOnError(e) }
	}

	private fun onRequestUploadCancelled(completable: CompletableEmitter) {
		DebugLog.debug("Request upload cancelled")
		completable.tryOnError(CancellationException())
	}

	private fun onRequestUploadFailed(completable: CompletableEmitter, e: Exception) {
		DebugLog.error("Request upload failed: ${e.message}", e)
		completable.tryOnError(e)
	}

	private fun deferAllRequestFetch(service: CloudSyncService): SingleSource<CloudReadResult> {
		return Single.create<CloudReadResult> { single ->
			lookupAllRequests(service, single)
		}
	}

	/**
	 * Returns the ids of every request document in the account, with no filter on "fulfilled".
	 */
	private fun lookupAllRequests(service: CloudSyncService, single: SingleEmitter<CloudReadResult>) {
		service.requestsCollection
			.get()
			.addOnSuccessListener { snapshot -> onRequestsFetched(single, snapshot) }
			.addOnCanceledListener { onRequestLookupCancelled(single) }
			.addOnFailureListener { e -> onRequestLookupFailed(single, e) }
	}

	private fun onRequestsFetched(single: SingleEmitter<CloudReadResult>, snapshot: QuerySnapshot) {
		DebugLog.debug("Request references fetched")
		if (!single.isDisposed) {
			single.onSuccess(CloudReadResult.RequestList(snapshot.documents.map { it.id }))
		}
	}

	private fun onRequestLookupCancelled(single: SingleEmitter<CloudReadResult>) {
		DebugLog.debug("Request lookup cancelled")
		single.tryOnError(CancellationException())
	}

	private fun onRequestLookupFailed(single: SingleEmitter<CloudReadResult>, e: Exception) {
		DebugLog.error("Request lookup failed: ${e.message}", e)
		single.tryOnError(e)
	}

	private fun deferRequestDelete(service: CloudSyncService, requestId: String): CompletableSource {
		return Completable.create { completable ->
			removeRequest(service, requestId, completable)
		}
	}

	/**
	 * Only the request document is deleted; the payload file under ".../request/<requestId>"
	 * remains in Storage.
	 */
	private fun removeRequest(service: CloudSyncService, requestId: String, completable: CompletableEmitter) {
		service.requestsCollection
			.document(requestId)
			.delete()
			.addOnSuccessListener { onRequestDeleted(service, requestId, completable) }
			.addOnCanceledListener { onRequestDeleteCancelled(completable) }
			.addOnFailureListener { e -> onRequestDeleteFailed(completable, e) }
	}

	private fun onRequestDeleted(service: CloudSyncService, requestId: String, completable: CompletableEmitter) {
		DebugLog.debug("Request document deleted")
		if (!completable.isDisposed) {
			completable.onComplete()
		}
	}

	private fun onRequestDeleteCancelled(completable: CompletableEmitter) {
		DebugLog.debug("Request lookup cancelled")
		completable.tryOnError(CancellationException())
	}

	private fun onRequestDeleteFailed(completable: CompletableEmitter, e: Exception) {
		DebugLog.error("Request lookup failed: ${e.message}", e)
		completable.tryOnError(e)
	}

	private fun deferRequestFetch(service: CloudSyncService, requestId: String): SingleSource<CloudReadResult> {
		return Single.create<CloudReadResult> { single ->
			lookupRequest(service, requestId, single)
		}.observeOn(Schedulers.computation())
	}

	private fun lookupRequest(service: CloudSyncService, requestId: String, single: SingleEmitter<CloudReadResult>) {
		service.requestsCollection
			.document(requestId)
			.get()
			.addOnSuccessListener { snapshot -> onRequestFetched(service, requestId, single, snapshot) }
			.addOnCanceledListener { onRequestFetchCancelled(single) }
			.addOnFailureListener { e -> onRequestFetchFailed(single, e) }
	}

	/**
	 * The snapshot is captured by the download callback, so addresseeId is read from the document
	 * only after the bytes arrive. The "fulfilled" flag is not carried into the emitted
	 * SecureRequest.
	 */
	private fun onRequestFetched(service: CloudSyncService, requestId: String, single: SingleEmitter<CloudReadResult>, snapshot: DocumentSnapshot) {
		val filename = snapshot.getString("filename")
		if (!snapshot.exists() || filename == null) {
			if (!single.isDisposed) {
				single.onSuccess(CloudReadResult.NotFound)
			}
			return
		}
		service.storageRoot
			.child(filename)
			.getBytes(Long.MAX_VALUE)
			.addOnSuccessListener { data ->
				DebugLog.debug("Request found in cloud DB")
				if (!single.isDisposed) {
					single.onSuccess(
						CloudReadResult.RequestFound(
							SecureRequest(
								requestId = requestId,
								addresseeId = snapshot.getString("addressee_id"),
								payload = data
							)
						)
					)
				}
			}
			.addOnFailureListener { e ->
				DebugLog.error("Request File download failed: ${e.message}", e)
				single.tryOnError(e)
			}
	}

	private fun onRequestFetchCancelled(single: SingleEmitter<CloudReadResult>) {
		DebugLog.debug("Request lookup cancelled")
		single.tryOnError(CancellationException())
	}

	private fun onRequestFetchFailed(single: SingleEmitter<CloudReadResult>, e: Exception) {
		DebugLog.error("Request lookup failed: ${e.message}", e)
		single.tryOnError(e)
	}

	private fun deferRequestUpdate(service: CloudSyncService, requestId: String): CompletableSource {
		return Completable.create { completable ->
			updateRequestFulfilled(service, requestId, completable)
		}
	}

	/**
	 * update() changes only "fulfilled" and fails when the request document does not exist, for
	 * example after deleteRequest.
	 */
	private fun updateRequestFulfilled(service: CloudSyncService, requestId: String, completable: CompletableEmitter) {
		service.requestsCollection
			.document(requestId)
			.update("fulfilled", true)
			.addOnSuccessListener { onRequestUpdated(service, requestId, completable) }
			.addOnCanceledListener { onRequestUpdateCancelled(completable) }
			.addOnFailureListener { e -> onRequestUpdateFailed(completable, e) }
	}

	private fun onRequestUpdated(service: CloudSyncService, requestId: String, completable: CompletableEmitter) {
		DebugLog.debug("Request marked as fulfilled")
		if (!completable.isDisposed) {
			completable.onComplete()
		}
	}

	private fun onRequestUpdateCancelled(completable: CompletableEmitter) {
		DebugLog.debug("Request update cancelled")
		completable.tryOnError(CancellationException())
	}

	private fun onRequestUpdateFailed(completable: CompletableEmitter, e: Exception) {
		DebugLog.error("Request update failed: ${e.message}", e)
		completable.tryOnError(e)
	}

	private fun deferMonitorConfigUpload(service: CloudSyncService, data: SecureMonitorConfig): CompletableSource {
		return Completable.create { completable ->
			uploadMonitorConfig(service, data, completable)
		}
	}

	private fun uploadMonitorConfig(service: CloudSyncService, data: SecureMonitorConfig, completable: CompletableEmitter) {
		// Keyed by deviceId, so each device has one monitor config file that every upload
		// replaces.
		val path = "${service.accountPrefix()}/monitor_config/${data.deviceId}"
		service.storageRoot.child(path)
			.putBytes(data.config)
			.addOnSuccessListener { onMonitorConfigUploaded(path, data, service, completable) }
			.addOnCanceledListener { onMonitorConfigUploadCancelled(completable) }
			.addOnFailureListener { e -> onMonitorConfigUploadFailed(completable, e) }
	}

	private fun onMonitorConfigUploaded(path: String, data: SecureMonitorConfig, service: CloudSyncService, completable: CompletableEmitter) {
		DebugLog.debug("Monitor config uploaded")
		service.monitorConfigCollection
			.document(data.deviceId)
			.set(
				mapOf(
					"filename" to path,
					"device_id" to data.deviceId
				)
			)
			.addOnSuccessListener {
				if (!completable.isDisposed) {
					completable.onComplete()
				}
			}
			.addOnFailureListener { e -> completable.tryOnError(e) }
	}

	private fun onMonitorConfigUploadCancelled(completable: CompletableEmitter) {
		DebugLog.debug("Monitor config upload cancelled")
		completable.tryOnError(CancellationException())
	}

	private fun onMonitorConfigUploadFailed(completable: CompletableEmitter, e: Exception) {
		DebugLog.error("Monitor config upload failed: ${e.message}", e)
		completable.tryOnError(e)
	}

	private fun deferMonitorConfigFetch(service: CloudSyncService, deviceId: String): SingleSource<CloudReadResult> {
		return Single.create<CloudReadResult> { single ->
			lookupMonitorConfig(service, deviceId, single)
		}.observeOn(Schedulers.computation())
	}

	private fun lookupMonitorConfig(service: CloudSyncService, deviceId: String, single: SingleEmitter<CloudReadResult>) {
		service.monitorConfigCollection
			.document(deviceId)
			.get()
			.addOnSuccessListener { snapshot -> onMonitorConfigFetched(service, deviceId, single, snapshot) }
			.addOnCanceledListener { onMonitorConfigLookupCancelled(single) }
			.addOnFailureListener { e -> onMonitorConfigLookupFailed(single, e) }
	}

	/**
	 * Follows the same document-then-file read as the other kinds, but wraps the result in
	 * CloudReadResult.Success rather than a kind-specific case.
	 */
	private fun onMonitorConfigFetched(service: CloudSyncService, deviceId: String, single: SingleEmitter<CloudReadResult>, snapshot: DocumentSnapshot) {
		val filename = snapshot.getString("filename")
		if (!snapshot.exists() || filename == null) {
			if (!single.isDisposed) {
				single.onSuccess(CloudReadResult.NotFound)
			}
			return
		}
		service.storageRoot
			.child(filename)
			.getBytes(Long.MAX_VALUE)
			.addOnSuccessListener { data ->
				DebugLog.debug("Monitor config found in cloud DB")
				if (!single.isDisposed) {
					single.onSuccess(
						CloudReadResult.Success(
							SecureMonitorConfig(
								filename = filename,
								deviceId = deviceId,
								config = data
							)
						)
					)
				}
			}
			.addOnFailureListener { e ->
				DebugLog.error("Monitor config File download failed: ${e.message}", e)
				single.tryOnError(e)
			}
	}

	private fun onMonitorConfigLookupCancelled(single: SingleEmitter<CloudReadResult>) {
		DebugLog.debug("Monitor config lookup cancelled")
		single.tryOnError(CancellationException())
	}

	private fun onMonitorConfigLookupFailed(single: SingleEmitter<CloudReadResult>, e: Exception) {
		DebugLog.error("Monitor config lookup failed: ${e.message}", e)
		single.tryOnError(e)
	}

	private fun deferMonitorConfigDelete(service: CloudSyncService, deviceId: String): CompletableSource {
		return Completable.create { completable ->
			removeMonitorConfig(service, deviceId, completable)
		}
	}

	/**
	 * Deletes only the monitor config document; the config file stays in Storage.
	 */
	private fun removeMonitorConfig(service: CloudSyncService, deviceId: String, completable: CompletableEmitter) {
		service.monitorConfigCollection
			.document(deviceId)
			.delete()
			.addOnSuccessListener { onMonitorConfigDeleted(service, deviceId, completable) }
			.addOnCanceledListener { onMonitorConfigDeleteCancelled(completable) }
			.addOnFailureListener { e -> onMonitorConfigDeleteFailed(completable, e) }
	}

	private fun onMonitorConfigDeleted(service: CloudSyncService, deviceId: String, completable: CompletableEmitter) {
		DebugLog.debug("Monitor config document deleted")
		if (!completable.isDisposed) {
			completable.onComplete()
		}
	}

	private fun onMonitorConfigDeleteCancelled(completable: CompletableEmitter) {
		DebugLog.debug("Monitor config lookup cancelled")
		completable.tryOnError(CancellationException())
	}

	private fun onMonitorConfigDeleteFailed(completable: CompletableEmitter, e: Exception) {
		DebugLog.error("Monitor config lookup failed: ${e.message}", e)
		completable.tryOnError(e)
	}

	/**
	 * As with deferSummarySetDelete, observeOn moves only the emitted result; the awaits in
	 * lookupSummary block the subscribing thread.
	 */
	private fun deferFetchSummary(service: CloudSyncService, summaryId: String): SingleSource<CloudReadResult> {
		return Single.create<CloudReadResult> { single ->
			lookupSummary(service, summaryId, single)
		}.observeOn(Schedulers.computation())
	}

	// Runs blocking on the subscribing scheduler
	private fun lookupSummary(service: CloudSyncService, summaryId: String, single: SingleEmitter<CloudReadResult>) {
		try {
			val snapshot1 = Tasks.await(
				service.summariesCollection
					.document(summaryId)
					.get()
			)
			DebugLog.debug("Summary found in cloud db")
			// Only a missing document maps to NotFound; an existing document with missing fields
			// ends in an error instead.
			if (!snapshot1.exists()) {
				if (!single.isDisposed) {
					single.onSuccess(CloudReadResult.NotFound)
				}
				return
			}
			// This local shadows the parameter, so the record's summaryId comes from the stored
			// field. A missing summary_id or filename throws here, inside the outer try, and
			// reaches tryOnError as the raw exception.
			val summaryId = snapshot1.getString("summary_id")!!
			val filename = snapshot1.getString("filename")!!
			try {
				// The cap is 20 × 1024 × 1024 = 20,971,520 bytes. A larger file fails the download
				// task, Tasks.await rethrows that failure, and the inner catch handles it.
				val payload = Tasks.await(
					service.storageRoot
						.child(filename)
						.getBytes(20L * 1024 * 1024)
				)
				DebugLog.debug("Summary ${snapshot1.id} retrieved")
				// Any missing device_id, version or date field throws inside the inner try;
				// compressed alone is optional, and documents without it read as uncompressed.
				val summary = SecureSummaryRecord(
					summaryId = summaryId,
					deviceId = snapshot1.getString("device_id")!!,
					jsonVersion = snapshot1.getLong("json_version")!!,
					securityVersion = snapshot1.getLong("security_version")!!,
					dateUpdated = snapshot1.getDate("date_updated")!!,
					dateCreated = snapshot1.getDate("date_created")!!,
					payload = payload!!,
					compressed = snapshot1.getBoolean("compressed") ?: false
				)
				if (!single.isDisposed) {
					single.onSuccess(CloudReadResult.SummaryFound(summary))
				}
			} catch (e: Exception) {
				DebugLog.error("Summary download failed: ${e.message}", e)
				single.onError(SyncException())
			}
		} catch (e: Exception) {
			DebugLog.error("Summary lookup failed: ${e.message}", e)
			single.tryOnError(e)
		}
	}

	fun updateRequestFulfilled(requestId: String): Completable {
		// The log line runs when this method is called. The Firestore work runs only inside the
		// lambda given to Completable.h.
		DebugLog.debug("Updating request fulfilment status on cloud $requestId")
		val service = this
		// defer builds a new create() on every subscription, so a retry reruns the update and
		// reads the current uid again.
		return Completable.defer {
			deferRequestUpdate(service, requestId)
		}
	}

	/**
	 * Completes only after both the info file and its devices document are written; a failure in
	 * either step ends in an error.
	 */
	fun saveDeviceInfo(data: SecureDeviceInfo): Completable {
		DebugLog.debug("Creating/updating device info on cloud ${data.deviceId}")
		val service = this
		return Completable.defer {
			deferDeviceInfoUpload(service, data)
		}
	}

	/**
	 * Emits a RequestList of document ids only; fetchRequest is needed for each payload.
	 */
	fun fetchAllRequests(): Single<CloudReadResult> {
		DebugLog.debug("Fetching all requests from cloud")
		val service = this
		return Single.defer<CloudReadResult> {
			deferAllRequestFetch(service)
		}
	}

	/**
	 * Emits LoadedBatteryLog or NotFound on the computation scheduler.
	 */
	fun fetchLog(deviceId: String): Single<CloudReadResult> {
		DebugLog.debug("Fetching log from cloud: $deviceId")
		val service = this
		return Single.defer<CloudReadResult> {
			deferLogFetch(service, deviceId)
		}
	}

	/**
	 * Uploads the payload file under its summaryId, then writes the metadata document that
	 * fetchSummary depends on.
	 */
	fun saveSummary(data: SecureSummaryRecord): Completable {
		DebugLog.debug("Creating/updating summary on cloud ${data.summaryId}")
		val service = this
		return Completable.defer {
			deferSummaryUpload(service, data)
		}
	}

	/**
	 * Must be subscribed on a background scheduler because lookupSummary awaits its tasks; it
	 * emits SummaryFound, NotFound, or an error.
	 */
	fun fetchSummary(summaryId: String): Single<CloudReadResult> {
		DebugLog.debug("Fetching summary $summaryId from cloud")
		val service = this
		return Single.defer<CloudReadResult> {
			deferFetchSummary(service, summaryId)
		}
	}

	/**
	 * Emits the ids of all summary documents whose device_id matches, including ones marked
	 * deleted.
	 */
	fun fetchSummaryRefs(deviceId: String): Single<CloudReadResult> {
		DebugLog.debug("Fetching all summary references from cloud")
		val service = this
		return Single.defer<CloudReadResult> {
			deferSummaryFetchRefs(service, deviceId)
		}
	}

	/**
	 * This is a hard delete of both files and documents, unlike deleteSummary; it must also be
	 * subscribed off the main thread.
	 */
	fun deleteSummaries(deviceId: String): Completable {
		DebugLog.debug("Deleting summaries for device: $deviceId")
		val service = this
		return Completable.defer {
			deferSummarySetDelete(service, deviceId)
		}
	}

	/**
	 * Emits LoadedBatteryState or NotFound once the state file has downloaded.
	 */
	fun fetchState(deviceId: String): Single<CloudReadResult> {
		DebugLog.debug("Fetching state from cloud: $deviceId")
		val service = this
		return Single.defer<CloudReadResult> {
			deferStateFetch(service, deviceId)
		}
	}

	/**
	 * Removes the log pointer document only, so fetchLog then reports NotFound.
	 */
	fun deleteLog(deviceId: String): Completable {
		DebugLog.debug("Deleting log from cloud $deviceId")
		val service = this
		return Completable.defer {
			deferLogDelete(service, deviceId)
		}
	}

	/**
	 * Emits LoadedDeviceStates holding the device ids that have a state document.
	 */
	fun fetchAllStates(): Single<CloudReadResult> {
		DebugLog.debug("Fetching all state references from cloud")
		val service = this
		return Single.defer<CloudReadResult> {
			deferAllStateFetch(service)
		}
	}

	/**
	 * The log line includes the addressee id, which is read here at call time rather than at
	 * subscription.
	 */
	fun createRequest(request: SecureRequest): Completable {
		DebugLog.debug("Creating request to ${request.addresseeId} on cloud ${request.requestId}")
		val service = this
		return Completable.defer {
			deferRequestCreation(service, request)
		}
	}

	/**
	 * Removes the state pointer document only; the state file remains.
	 */
	fun deleteState(deviceId: String): Completable {
		DebugLog.debug("Deleting state from cloud $deviceId")
		val service = this
		return Completable.defer {
			deferStateDelete(service, deviceId)
		}
	}

	/**
	 * Emits LoadedDeviceInfo with the downloaded bytes, or NotFound when there is no pointer
	 * document.
	 */
	fun fetchDeviceInfo(deviceId: String): Single<CloudReadResult> {
		DebugLog.debug("Fetching device info from cloud: $deviceId")
		val service = this
		return Single.defer<CloudReadResult> {
			deferDeviceInfoFetch(service, deviceId)
		}
	}

	/**
	 * Writes the state file, then its pointer document, and completes after both.
	 */
	fun uploadState(data: SecureBatteryState): Completable {
		DebugLog.debug("Creating/updating state on cloud for ${data.deviceId}")
		val service = this
		return Completable.defer {
			deferStateUpload(service, data)
		}
	}

	/**
	 * Removes the devices pointer document, so fetchAllDevices no longer lists this id.
	 */
	fun deleteDeviceInfo(deviceId: String): Completable {
		DebugLog.debug("Deleting device info from cloud $deviceId")
		val service = this
		return Completable.defer {
			deferDeviceInfoDelete(service, deviceId)
		}
	}

	/**
	 * Emits Success wrapping a SecureMonitorConfig, or NotFound.
	 */
	fun fetchMonitorConfig(deviceId: String): Single<CloudReadResult> {
		DebugLog.debug("Fetching monitor config from cloud: $deviceId")
		val service = this
		return Single.defer<CloudReadResult> {
			deferMonitorConfigFetch(service, deviceId)
		}
	}

	/**
	 * Removes only the monitor config pointer document.
	 */
	fun deleteMonitorConfig(deviceId: String): Completable {
		DebugLog.debug("Deleting monitor config from cloud $deviceId")
		val service = this
		return Completable.defer {
			deferMonitorConfigDelete(service, deviceId)
		}
	}

	/**
	 * After this, updateRequestFulfilled on the same id fails because update() needs an existing
	 * document.
	 */
	fun deleteRequest(requestId: String): Completable {
		DebugLog.debug("Deleting request from cloud $requestId")
		val service = this
		return Completable.defer {
			deferRequestDelete(service, requestId)
		}
	}

	/**
	 * Emits LoadedDevices with the ids of every devices document in the account.
	 */
	fun fetchAllDevices(): Single<CloudReadResult> {
		DebugLog.debug("Fetching all device references from cloud")
		val service = this
		return Single.defer<CloudReadResult> {
			deferAllDeviceFetch(service)
		}
	}

	/**
	 * Completes once both the config file and its document are written.
	 */
	fun uploadMonitorConfig(data: SecureMonitorConfig): Completable {
		DebugLog.debug("Creating/updating monitor config on cloud ${data.deviceId}")
		val service = this
		return Completable.defer {
			deferMonitorConfigUpload(service, data)
		}
	}

	/**
	 * Only flags the summary; use deleteSummaries to remove files and documents for a device.
	 */
	fun deleteSummary(summaryId: String): Completable {
		DebugLog.debug("Deleting summary from cloud $summaryId")
		val service = this
		return Completable.defer {
			deferSummaryDelete(service, summaryId)
		}
	}

	/**
	 * Emits RequestFound with the payload and addressee, or NotFound.
	 */
	fun fetchRequest(requestId: String): Single<CloudReadResult> {
		DebugLog.debug("Fetching request from cloud: $requestId")
		val service = this
		return Single.defer<CloudReadResult> {
			deferRequestFetch(service, requestId)
		}
	}

	/**
	 * Overwrites the device's single log file and then its pointer document.
	 */
	fun saveLog(data: SecureBatteryLog): Completable {
		DebugLog.debug("Creating/updating log on cloud ${data.deviceId}")
		val service = this
		return Completable.defer {
			deferLogUpload(service, data)
		}
	}

	companion object
}
