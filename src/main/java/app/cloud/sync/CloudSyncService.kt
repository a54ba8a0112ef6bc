package app.cloud.sync

import I6.b_2
import I6.c_2
import I6.f_2
import I6.m_2
import I6.n_2
import I6.q_2
import a7.a_2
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

class CloudSyncService(
	private val applicationId: String,
	private val authRepository: GoogleSignInService,
	private val localDeviceIdResolver: LocalDeviceIdResolver,
	private val billingRepository: BillingService
) {

	private val firestore: FirebaseFirestore = Firebase.firestore
	private val storage: FirebaseStorage = FirebaseStorage.getInstance()

	/**
	 * Resolved on first use and then kept. All account paths are built as children of this root.
	 */
	private val storageRoot: StorageReference by lazy { storage.reference }

	private fun currentUserId(): String {
		return authRepository.currentUser()?.uid ?: ""
	}

	// Storage path of the signed-in account; files of every kind live below it
	private fun accountPrefix(): String {
		return "appdata/$applicationId/account/${currentUserId()}"
	}

	/**
	 * This is the Firestore mirror of the Storage layout appdata/<applicationId>/account/<uid>.
	 * Every collection below is a subcollection of this document.
	 */
	private fun accountDocument(): DocumentReference {
		return firestore.collection("appdata")
			.document(applicationId)
			.collection("account")
			.document(currentUserId())
	}

	/**
	 * A getter rather than a stored value: the user id is read on each access, so paths follow
	 * whichever account is signed in at that moment.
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

	private fun deferDeviceInfoUpload(service: CloudSyncService, data: SecureDeviceInfo): f_2 {
		return b_2.g { completable ->
			uploadDeviceInfo(service, data, completable)
		}
	}

	private fun uploadDeviceInfo(service: CloudSyncService, data: SecureDeviceInfo, completable: c_2) {
		// The path is fixed per device, so a second save for the same device overwrites the same
		// file. Example: applicationId "demo", user "u1" and device "d7" give
		// appdata/demo/account/u1/devices/d7.
		val path = "${service.accountPrefix()}/devices/${data.deviceId}"
		service.storageRoot.child(path)
			.putBytes(data.deviceInfo)
			.addOnSuccessListener { onDeviceInfoUploaded(path, data, service, completable) }
			.addOnCanceledListener { onDeviceInfoUploadCancelled(completable) }
			.addOnFailureListener { e -> onDeviceInfoUploadFailed(completable, e) }
	}

	/**
	 * The document is written only after the file upload succeeded, so its filename always names a
	 * stored file. If this write fails, the file stays in Storage with no document pointing at it.
	 */
	private fun onDeviceInfoUploaded(path: String, data: SecureDeviceInfo, service: CloudSyncService, completable: c_2) {
		DebugLog.debug("Device info uploaded")
		// set replaces the whole document on every save; fields other than these two do not
		// survive.
		service.devicesCollection
			.document(data.deviceId)
			.set(
				mapOf(
					"filename" to path,
					"device_id" to data.deviceId
				)
			)
			.addOnSuccessListener {
				if (!completable.b()) {
					completable.onComplete()
				}
			}
			.addOnFailureListener { e -> completable.c(e) }
	}

	private fun onDeviceInfoUploadCancelled(completable: c_2) {
		DebugLog.debug("Device info upload cancelled")
		// The error is the imported app CancellationException, not the Kotlin or
		// java.util.concurrent type, so handlers must catch that class.
		completable.c(CancellationException())
	}

	private fun onDeviceInfoUploadFailed(completable: c_2, e: Exception) {
		DebugLog.error("Device info upload failed: ${e.message}", e)
		completable.c(e)
	}

	private fun deferLogUpload(service: CloudSyncService, data: SecureBatteryLog): f_2 {
		return b_2.g { completable ->
			uploadLog(service, data, completable)
		}
	}

	private fun uploadLog(service: CloudSyncService, data: SecureBatteryLog, completable: c_2) {
		// One log file per device. A new save replaces the previous log rather than adding to it.
		val path = "${service.accountPrefix()}/log/${data.deviceId}"
		service.storageRoot.child(path)
			.putBytes(data.log)
			.addOnSuccessListener { onLogUploaded(path, data, service, completable) }
			.addOnCanceledListener { onLogUploadCancelled(completable) }
			.addOnFailureListener { e -> onLogUploadFailure(completable, e) }
	}

	private fun onLogUploaded(path: String, data: SecureBatteryLog, service: CloudSyncService, completable: c_2) {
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
				if (!completable.b()) {
					completable.onComplete()
				}
			}
			.addOnFailureListener { e -> completable.c(e) }
	}

	private fun onLogUploadCancelled(completable: c_2) {
		DebugLog.debug("Log upload cancelled")
		completable.c(CancellationException())
	}

	private fun onLogUploadFailure(completable: c_2, e: Exception) {
		DebugLog.error("Log upload failed: ${e.message}", e)
		completable.c(e)
	}

	private fun deferSummaryUpload(service: CloudSyncService, data: SecureSummaryRecord): f_2 {
		return b_2.g { completable ->
			uploadSummary(service, data, completable)
		}
	}

	private fun uploadSummary(service: CloudSyncService, data: SecureSummaryRecord, completable: c_2) {
		// Summaries are keyed by summaryId, not deviceId, so one device can own many summary
		// files. Example: appdata/demo/account/u1/summary/s42.
		val path = "${service.accountPrefix()}/summary/${data.summaryId}"
		service.storageRoot.child(path)
			.putBytes(data.payload)
			.addOnSuccessListener { onSummaryUploaded(path, data, service, completable) }
			.addOnCanceledListener { onSummaryUploadCancelled(completable) }
			.addOnFailureListener { e -> onSummaryUploadFailed(completable, e) }
	}

	/**
	 * The metadata that lookupSummary needs is copied into the document, while the payload lives
	 * only in Storage. set replaces the whole document, so re-uploading a summary clears a deleted
	 * flag set by deleteSummary.
	 */
	private fun onSummaryUploaded(path: String, data: SecureSummaryRecord, service: CloudSyncService, completable: c_2) {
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
				if (!completable.b()) {
					completable.onComplete()
				}
			}
			.addOnFailureListener { e -> completable.c(e) }
	}

	private fun onSummaryUploadCancelled(completable: c_2) {
		DebugLog.debug("Summary upload cancelled")
		completable.c(CancellationException())
	}

	private fun onSummaryUploadFailed(completable: c_2, e: Exception) {
		DebugLog.error("Summary upload failed: ${e.message}", e)
		completable.c(e)
	}

	private fun deferSummaryDelete(service: CloudSyncService, summaryId: String): f_2 {
		return b_2.g { completable ->
			markSummaryDeleted(service, summaryId, completable)
		}
	}

	/**
	 * This is a soft delete: only the deleted flag is set, and the Storage file and other fields
	 * stay. update fails when the document does not exist, so deleting an unknown id reports an
	 * error.
	 */
	private fun markSummaryDeleted(service: CloudSyncService, summaryId: String, completable: c_2) {
		service.summariesCollection
			.document(summaryId)
			.update("deleted", true)
			.addOnSuccessListener { onSummaryMarkedDeleted(service, summaryId, completable) }
			.addOnCanceledListener { onSummaryDeleteCancelled(completable) }
			.addOnFailureListener { e -> onSummaryDeleteFailed(completable, e) }
	}

	private fun onSummaryMarkedDeleted(service: CloudSyncService, summaryId: String, completable: c_2) {
		DebugLog.debug("Summary marked for deletion")
		if (!completable.b()) {
			completable.onComplete()
		}
	}

	private fun onSummaryDeleteCancelled(completable: c_2) {
		DebugLog.debug("Summary lookup cancelled")
		completable.c(CancellationException())
	}

	private fun onSummaryDeleteFailed(completable: c_2, e: Exception) {
		DebugLog.error("Summary lookup failed: ${e.message}", e)
		completable.c(e)
	}

	private fun deferLogDelete(service: CloudSyncService, deviceId: String): f_2 {
		return b_2.g { completable ->
			removeLog(service, deviceId, completable)
		}
	}

	/**
	 * Firestore delete succeeds for a document that does not exist, so removing an unknown id
	 * completes normally. The same holds for the other document deletes below.
	 */
	private fun removeLog(service: CloudSyncService, deviceId: String, completable: c_2) {
		service.logCollection
			.document(deviceId)
			.delete()
			.addOnSuccessListener { onLogDeleted(service, deviceId, completable) }
			.addOnCanceledListener { onLogDeleteCancelled(completable) }
			.addOnFailureListener { e -> onLogDeleteFailed(completable, e) }
	}

	private fun onLogDeleted(service: CloudSyncService, deviceId: String, completable: c_2) {
		DebugLog.debug("Log document deleted")
		if (!completable.b()) {
			completable.onComplete()
		}
	}

	private fun onLogDeleteCancelled(completable: c_2) {
		DebugLog.debug("Log lookup cancelled")
		completable.c(CancellationException())
	}

	private fun onLogDeleteFailed(completable: c_2, e: Exception) {
		DebugLog.error("Log lookup failed: ${e.message}", e)
		completable.c(e)
	}

	private fun deferSummarySetDelete(service: CloudSyncService, deviceId: String): f_2 {
		return b_2.g { completable ->
			removeSummaries(service, deviceId, completable)
		}.o(a_2.a())
	}

	// Runs blocking on the subscribing scheduler: removes every summary file and document of the device
	private fun removeSummaries(service: CloudSyncService, deviceId: String, completable: c_2) {
		try {
			// Summaries are matched on the device_id field that onSummaryUploaded writes, so a
			// document without it is never found here.
			val snapshot = Tasks.await(
				service.summariesCollection
					.whereEqualTo("device_id", deviceId)
					.get()
			)
			DebugLog.debug("Summaries for $deviceId found in cloud db")
			// A device with no summaries is not an error; the call completes at once.
			if (snapshot.isEmpty) {
				if (!completable.b()) {
					completable.onComplete()
				}
				return
			}
			// A failure on one summary is logged and skipped. The remaining summaries are still
			// processed, and the call completes normally.
			snapshot.documents.mapNotNull { document ->
				val summaryId = document.getString("summary_id")!!
				val filename = document.getString("filename")!!
				try {
					// The Storage file is deleted before its document. If the document delete then
					// fails, the document still names a file that is gone, and a later
					// fetchSummary of that id fails its download.
					Tasks.await(service.storageRoot.child(filename).delete())
					Tasks.await(service.summariesCollection.document(summaryId).delete())
					DebugLog.debug("Deleted data for ${lastFourChars(filename)}")
					Unit
				} catch (e: Exception) {
					DebugLog.error("Summary download failed: ${e.message}", e)
					null
				}
			}
			if (!completable.b()) {
				completable.onComplete()
			}
		} catch (e: Exception) {
			DebugLog.error("Summary lookup failed: ${e.message}", e)
			completable.onError(e)
		}
	}

	private fun deferSummaryFetchRefs(service: CloudSyncService, deviceId: String): q_2<CloudReadResult> {
		return m_2.c<CloudReadResult> { single ->
			lookupSummaryRefs(service, deviceId, single)
		}
	}

	private fun lookupSummaryRefs(service: CloudSyncService, deviceId: String, single: n_2<CloudReadResult>) {
		service.summariesCollection
			.whereEqualTo("device_id", deviceId)
			.get()
			.addOnSuccessListener { snapshot -> onSummaryRefsFetched(single, snapshot) }
			.addOnCanceledListener { onSummaryLookupCancelled(single) }
			.addOnFailureListener { e -> onSummaryLookupFailed(single, e) }
	}

	/**
	 * Document ids equal summary ids because onSummaryUploaded keys each document by summaryId. An
	 * empty query gives an empty list, not NotFound.
	 */
	private fun onSummaryRefsFetched(single: n_2<CloudReadResult>, snapshot: QuerySnapshot) {
		DebugLog.debug("Summary references fetched")
		if (!single.b()) {
			single.onSuccess(CloudReadResult.SummaryList(snapshot.documents.map { it.id }))
		}
	}

	private fun onSummaryLookupCancelled(single: n_2<CloudReadResult>) {
		DebugLog.debug("Summary lookup cancelled")
		single.c(CancellationException())
	}

	private fun onSummaryLookupFailed(single: n_2<CloudReadResult>, e: Exception) {
		DebugLog.error("Summary lookup failed: ${e.message}", e)
		single.c(e)
	}

	private fun deferAllDeviceFetch(service: CloudSyncService): q_2<CloudReadResult> {
		return m_2.c<CloudReadResult> { single ->
			lookupDevices(service, single)
		}
	}

	private fun lookupDevices(service: CloudSyncService, single: n_2<CloudReadResult>) {
		service.devicesCollection
			.get()
			.addOnSuccessListener { snapshot -> onDevicesFetched(service, single, snapshot) }
			.addOnCanceledListener { onSLLookupCancelled(single) }
			.addOnFailureListener { e -> onSLLookupFailed(single, e) }
	}

	/**
	 * Ids equal device ids because uploads key each document by deviceId. No devices gives an
	 * empty list.
	 */
	private fun onDevicesFetched(service: CloudSyncService, single: n_2<CloudReadResult>, snapshot: QuerySnapshot) {
		DebugLog.debug("Device references fetched")
		if (!single.b()) {
			single.onSuccess(CloudReadResult.LoadedDevices(snapshot.documents.map { it.id }))
		}
	}

	private fun onSLLookupCancelled(single: n_2<CloudReadResult>) {
		DebugLog.debug("SL lookup cancelled")
		single.c(CancellationException())
	}

	private fun onSLLookupFailed(single: n_2<CloudReadResult>, e: Exception) {
		DebugLog.error("SL lookup failed: ${e.message}", e)
		single.c(e)
	}

	private fun deferDeviceInfoFetch(service: CloudSyncService, deviceId: String): q_2<CloudReadResult> {
		return m_2.c<CloudReadResult> { single ->
			lookupDeviceInfo(service, deviceId, single)
		}.o(a_2.a())
	}

	private fun lookupDeviceInfo(service: CloudSyncService, deviceId: String, single: n_2<CloudReadResult>) {
		service.devicesCollection
			.document(deviceId)
			.get()
			.addOnSuccessListener { snapshot -> onDeviceInfoFetched(service, deviceId, single, snapshot) }
			.addOnCanceledListener { onDeviceInfoLookupCancelled(single) }
			.addOnFailureListener { e -> onDeviceInfoLookupFailed(single, e) }
	}

	/**
	 * A missing document and a document without a string filename both give NotFound.
	 * getBytes(Long.MAX_VALUE) sets no practical size cap, so the whole file is held in memory.
	 */
	private fun onDeviceInfoFetched(service: CloudSyncService, deviceId: String, single: n_2<CloudReadResult>, snapshot: DocumentSnapshot) {
		val filename = snapshot.getString("filename")
		if (!snapshot.exists() || filename == null) {
			if (!single.b()) {
				single.onSuccess(CloudReadResult.NotFound)
			}
			return
		}
		service.storageRoot
			.child(filename)
			.getBytes(Long.MAX_VALUE)
			.addOnSuccessListener { data ->
				DebugLog.debug("Device info found in cloud DB")
				if (!single.b()) {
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
				single.c(e)
			}
	}

	private fun onDeviceInfoLookupCancelled(single: n_2<CloudReadResult>) {
		DebugLog.debug("Device info lookup cancelled")
		single.c(CancellationException())
	}

	private fun onDeviceInfoLookupFailed(single: n_2<CloudReadResult>, e: Exception) {
		DebugLog.error("Device info lookup failed: ${e.message}", e)
		single.c(e)
	}

	private fun deferDeviceInfoDelete(service: CloudSyncService, deviceId: String): f_2 {
		return b_2.g { completable ->
			removeDeviceInfo(service, deviceId, completable)
		}
	}

	private fun removeDeviceInfo(service: CloudSyncService, deviceId: String, completable: c_2) {
		service.devicesCollection
			.document(deviceId)
			.delete()
			.addOnSuccessListener { onDeviceInfoDeleted(service, deviceId, completable) }
			.addOnCanceledListener { onDeviceInfoDeleteCancelled(completable) }
			.addOnFailureListener { e -> onDeviceInfoDeleteFailed(completable, e) }
	}

	private fun onDeviceInfoDeleted(service: CloudSyncService, deviceId: String, completable: c_2) {
		DebugLog.debug("Device info document deleted")
		if (!completable.b()) {
			completable.onComplete()
		}
	}

	private fun onDeviceInfoDeleteCancelled(completable: c_2) {
		DebugLog.debug("Device info lookup cancelled")
		completable.c(CancellationException())
	}

	private fun onDeviceInfoDeleteFailed(completable: c_2, e: Exception) {
		DebugLog.error("Device info lookup failed: ${e.message}", e)
		completable.c(e)
	}

	private fun deferStateFetch(service: CloudSyncService, deviceId: String): q_2<CloudReadResult> {
		return m_2.c<CloudReadResult> { single ->
			lookupState(service, deviceId, single)
		}.o(a_2.a())
	}

	private fun lookupState(service: CloudSyncService, deviceId: String, single: n_2<CloudReadResult>) {
		service.statesCollection
			.document(deviceId)
			.get()
			.addOnSuccessListener { snapshot -> onStateFetched(service, deviceId, single, snapshot) }
			.addOnCanceledListener { onStateLookupCancelled(single) }
			.addOnFailureListener { e -> onStateLookupFailed(single, e) }
	}

	/**
	 * Same rules as onDeviceInfoFetched. NotFound covers both a missing document and a missing
	 * filename, and the file is read whole.
	 */
	private fun onStateFetched(service: CloudSyncService, deviceId: String, single: n_2<CloudReadResult>, snapshot: DocumentSnapshot) {
		val filename = snapshot.getString("filename")
		if (!snapshot.exists() || filename == null) {
			if (!single.b()) {
				single.onSuccess(CloudReadResult.NotFound)
			}
			return
		}
		service.storageRoot
			.child(filename)
			.getBytes(Long.MAX_VALUE)
			.addOnSuccessListener { data ->
				DebugLog.debug("Device state found in cloud DB")
				if (!single.b()) {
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
				single.c(e)
			}
	}

	private fun onStateLookupCancelled(single: n_2<CloudReadResult>) {
		DebugLog.debug("State lookup cancelled")
		single.c(CancellationException())
	}

	private fun onStateLookupFailed(single: n_2<CloudReadResult>, e: Exception) {
		DebugLog.error("State lookup failed: ${e.message}", e)
		single.c(e)
	}

	private fun deferLogFetch(service: CloudSyncService, deviceId: String): q_2<CloudReadResult> {
		return m_2.c<CloudReadResult> { single ->
			lookupLog(service, deviceId, single)
		}.o(a_2.a())
	}

	private fun lookupLog(service: CloudSyncService, deviceId: String, single: n_2<CloudReadResult>) {
		service.logCollection
			.document(deviceId)
			.get()
			.addOnSuccessListener { snapshot -> onLogFetched(service, deviceId, single, snapshot) }
			.addOnCanceledListener { onLogLookupCancelled(single) }
			.addOnFailureListener { e -> onLogLookupFailed(single, e) }
	}

	/**
	 * Same rules as onDeviceInfoFetched. The filename stored at upload time is used as the Storage
	 * path unchanged.
	 */
	private fun onLogFetched(service: CloudSyncService, deviceId: String, single: n_2<CloudReadResult>, snapshot: DocumentSnapshot) {
		val filename = snapshot.getString("filename")
		if (!snapshot.exists() || filename == null) {
			if (!single.b()) {
				single.onSuccess(CloudReadResult.NotFound)
			}
			return
		}
		service.storageRoot
			.child(filename)
			.getBytes(Long.MAX_VALUE)
			.addOnSuccessListener { data ->
				DebugLog.debug("Log found in cloud DB")
				if (!single.b()) {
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
				single.c(e)
			}
	}

	private fun onLogLookupCancelled(single: n_2<CloudReadResult>) {
		DebugLog.debug("Log lookup cancelled")
		single.c(CancellationException())
	}

	private fun onLogLookupFailed(single: n_2<CloudReadResult>, e: Exception) {
		DebugLog.error("Log lookup failed: ${e.message}", e)
		single.c(e)
	}

	private fun deferStateUpload(service: CloudSyncService, data: SecureBatteryState): f_2 {
		return b_2.g { completable ->
			uploadState(service, data, completable)
		}
	}

	private fun uploadState(service: CloudSyncService, data: SecureBatteryState, completable: c_2) {
		// One state file per device, at the same key as its document in statesCollection.
		val path = "${service.accountPrefix()}/state/${data.deviceId}"
		service.storageRoot.child(path)
			.putBytes(data.deviceState)
			.addOnSuccessListener { onStateUploaded(path, data, service, completable) }
			.addOnCanceledListener { onStateUploadCancelled(completable) }
			.addOnFailureListener { e -> onStateUploadFailed(completable, e) }
	}

	private fun onStateUploaded(path: String, data: SecureBatteryState, service: CloudSyncService, completable: c_2) {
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
				if (!completable.b()) {
					completable.onComplete()
				}
			}
			.addOnFailureListener { e -> completable.c(e) }
	}

	private fun onStateUploadCancelled(completable: c_2) {
		DebugLog.debug("State Upload cancelled")
		completable.c(CancellationException())
	}

	private fun onStateUploadFailed(completable: c_2, e: Exception) {
		DebugLog.error("State Upload failed: ${e.message}", e)
		completable.c(e)
	}

	private fun deferStateDelete(service: CloudSyncService, deviceId: String): f_2 {
		return b_2.g { completable ->
			removeState(service, deviceId, completable)
		}
	}

	private fun removeState(service: CloudSyncService, deviceId: String, completable: c_2) {
		service.statesCollection
			.document(deviceId)
			.delete()
			.addOnSuccessListener { onStateDeleted(service, deviceId, completable) }
			.addOnCanceledListener { onStateDeleteCancelled(completable) }
			.addOnFailureListener { e -> onStateDeleteFailed(completable, e) }
	}

	private fun onStateDeleted(service: CloudSyncService, deviceId: String, completable: c_2) {
		DebugLog.debug("State document deleted")
		if (!completable.b()) {
			completable.onComplete()
		}
	}

	private fun onStateDeleteCancelled(completable: c_2) {
		DebugLog.debug("State lookup cancelled")
		completable.c(CancellationException())
	}

	private fun onStateDeleteFailed(completable: c_2, e: Exception) {
		DebugLog.error("State lookup failed: ${e.message}", e)
		completable.c(e)
	}

	private fun deferAllStateFetch(service: CloudSyncService): q_2<CloudReadResult> {
		return m_2.c<CloudReadResult> { single ->
			lookupStates(service, single)
		}
	}

	private fun lookupStates(service: CloudSyncService, single: n_2<CloudReadResult>) {
		service.statesCollection
			.get()
			.addOnSuccessListener { snapshot -> onStatesFetched(single, service, snapshot) }
			.addOnCanceledListener { onStatesLookupCancelled(single) }
			.addOnFailureListener { e -> onStatesLookupFailed(single, e) }
	}

	/**
	 * Ids equal device ids because uploadState keys each document by deviceId.
	 */
	private fun onStatesFetched(single: n_2<CloudReadResult>, service: CloudSyncService, snapshot: QuerySnapshot) {
		DebugLog.debug("State references fetched")
		if (!single.b()) {
			single.onSuccess(CloudReadResult.LoadedDeviceStates(snapshot.documents.map { it.id }))
		}
	}

	private fun onStatesLookupCancelled(single: n_2<CloudReadResult>) {
		DebugLog.debug("States lookup cancelled")
		single.c(CancellationException())
	}

	private fun onStatesLookupFailed(single: n_2<CloudReadResult>, e: Exception) {
		DebugLog.error("States lookup failed: ${e.message}", e)
		single.c(e)
	}

	private fun deferRequestCreation(service: CloudSyncService, request: SecureRequest): f_2 {
		return b_2.g { completable ->
			uploadRequest(service, request, completable)
		}
	}

	private fun uploadRequest(service: CloudSyncService, request: SecureRequest, completable: c_2) {
		// The request file and its document share requestId as their key. lookupRequest reads the
		// file back through the stored filename.
		val path = "${service.accountPrefix()}/request/${request.requestId}"
		service.storageRoot.child(path)
			.putBytes(request.payload)
			.addOnSuccessListener { onRequestUploaded(path, request, service, completable) }
			.addOnCanceledListener { onRequestUploadCancelled(completable) }
			.addOnFailureListener { e -> onRequestUploadFailed(completable, e) }
	}

	/**
	 * set writes only filename, request_id and addressee_id. Re-creating a request with the same
	 * id therefore drops a fulfilled flag set earlier.
	 */
	private fun onRequestUploaded(path: String, request: SecureRequest, service: CloudSyncService, completable: c_2) {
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
				if (!completable.b()) {
					completable.onComplete()
				}
			}
			.addOnFailureListener { e -> completable.c(e) }
	}

	private fun onRequestUploadCancelled(completable: c_2) {
		DebugLog.debug("Request upload cancelled")
		completable.c(CancellationException())
	}

	private fun onRequestUploadFailed(completable: c_2, e: Exception) {
		DebugLog.error("Request upload failed: ${e.message}", e)
		completable.c(e)
	}

	private fun deferAllRequestFetch(service: CloudSyncService): q_2<CloudReadResult> {
		return m_2.c<CloudReadResult> { single ->
			lookupAllRequests(service, single)
		}
	}

	private fun lookupAllRequests(service: CloudSyncService, single: n_2<CloudReadResult>) {
		service.requestsCollection
			.get()
			.addOnSuccessListener { snapshot -> onRequestsFetched(single, snapshot) }
			.addOnCanceledListener { onRequestLookupCancelled(single) }
			.addOnFailureListener { e -> onRequestLookupFailed(single, e) }
	}

	/**
	 * Ids equal request ids because onRequestUploaded keys each document by requestId. Fulfilled
	 * requests are included.
	 */
	private fun onRequestsFetched(single: n_2<CloudReadResult>, snapshot: QuerySnapshot) {
		DebugLog.debug("Request references fetched")
		if (!single.b()) {
			single.onSuccess(CloudReadResult.RequestList(snapshot.documents.map { it.id }))
		}
	}

	private fun onRequestLookupCancelled(single: n_2<CloudReadResult>) {
		DebugLog.debug("Request lookup cancelled")
		single.c(CancellationException())
	}

	private fun onRequestLookupFailed(single: n_2<CloudReadResult>, e: Exception) {
		DebugLog.error("Request lookup failed: ${e.message}", e)
		single.c(e)
	}

	private fun deferRequestDelete(service: CloudSyncService, requestId: String): f_2 {
		return b_2.g { completable ->
			removeRequest(service, requestId, completable)
		}
	}

	private fun removeRequest(service: CloudSyncService, requestId: String, completable: c_2) {
		service.requestsCollection
			.document(requestId)
			.delete()
			.addOnSuccessListener { onRequestDeleted(service, requestId, completable) }
			.addOnCanceledListener { onRequestDeleteCancelled(completable) }
			.addOnFailureListener { e -> onRequestDeleteFailed(completable, e) }
	}

	private fun onRequestDeleted(service: CloudSyncService, requestId: String, completable: c_2) {
		DebugLog.debug("Request document deleted")
		if (!completable.b()) {
			completable.onComplete()
		}
	}

	private fun onRequestDeleteCancelled(completable: c_2) {
		DebugLog.debug("Request lookup cancelled")
		completable.c(CancellationException())
	}

	private fun onRequestDeleteFailed(completable: c_2, e: Exception) {
		DebugLog.error("Request lookup failed: ${e.message}", e)
		completable.c(e)
	}

	private fun deferRequestFetch(service: CloudSyncService, requestId: String): q_2<CloudReadResult> {
		return m_2.c<CloudReadResult> { single ->
			lookupRequest(service, requestId, single)
		}.o(a_2.a())
	}

	private fun lookupRequest(service: CloudSyncService, requestId: String, single: n_2<CloudReadResult>) {
		service.requestsCollection
			.document(requestId)
			.get()
			.addOnSuccessListener { snapshot -> onRequestFetched(service, requestId, single, snapshot) }
			.addOnCanceledListener { onRequestFetchCancelled(single) }
			.addOnFailureListener { e -> onRequestFetchFailed(single, e) }
	}

	/**
	 * The fulfilled flag is not read back. The result carries only the id, the addressee and the
	 * payload.
	 */
	private fun onRequestFetched(service: CloudSyncService, requestId: String, single: n_2<CloudReadResult>, snapshot: DocumentSnapshot) {
		val filename = snapshot.getString("filename")
		if (!snapshot.exists() || filename == null) {
			if (!single.b()) {
				single.onSuccess(CloudReadResult.NotFound)
			}
			return
		}
		service.storageRoot
			.child(filename)
			.getBytes(Long.MAX_VALUE)
			.addOnSuccessListener { data ->
				DebugLog.debug("Request found in cloud DB")
				if (!single.b()) {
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
				single.c(e)
			}
	}

	private fun onRequestFetchCancelled(single: n_2<CloudReadResult>) {
		DebugLog.debug("Request lookup cancelled")
		single.c(CancellationException())
	}

	private fun onRequestFetchFailed(single: n_2<CloudReadResult>, e: Exception) {
		DebugLog.error("Request lookup failed: ${e.message}", e)
		single.c(e)
	}

	private fun deferRequestUpdate(service: CloudSyncService, requestId: String): f_2 {
		return b_2.g { completable ->
			updateRequestFulfilled(service, requestId, completable)
		}
	}

	/**
	 * update fails on a missing document, so marking an unknown request reports an error rather
	 * than creating the document.
	 */
	private fun updateRequestFulfilled(service: CloudSyncService, requestId: String, completable: c_2) {
		service.requestsCollection
			.document(requestId)
			.update("fulfilled", true)
			.addOnSuccessListener { onRequestUpdated(service, requestId, completable) }
			.addOnCanceledListener { onRequestUpdateCancelled(completable) }
			.addOnFailureListener { e -> onRequestUpdateFailed(completable, e) }
	}

	private fun onRequestUpdated(service: CloudSyncService, requestId: String, completable: c_2) {
		DebugLog.debug("Request marked as fulfilled")
		if (!completable.b()) {
			completable.onComplete()
		}
	}

	private fun onRequestUpdateCancelled(completable: c_2) {
		DebugLog.debug("Request update cancelled")
		completable.c(CancellationException())
	}

	private fun onRequestUpdateFailed(completable: c_2, e: Exception) {
		DebugLog.error("Request update failed: ${e.message}", e)
		completable.c(e)
	}

	private fun deferMonitorConfigUpload(service: CloudSyncService, data: SecureMonitorConfig): f_2 {
		return b_2.g { completable ->
			uploadMonitorConfig(service, data, completable)
		}
	}

	private fun uploadMonitorConfig(service: CloudSyncService, data: SecureMonitorConfig, completable: c_2) {
		// One monitor config per device; a new upload overwrites the file and replaces the
		// document.
		val path = "${service.accountPrefix()}/monitor_config/${data.deviceId}"
		service.storageRoot.child(path)
			.putBytes(data.config)
			.addOnSuccessListener { onMonitorConfigUploaded(path, data, service, completable) }
			.addOnCanceledListener { onMonitorConfigUploadCancelled(completable) }
			.addOnFailureListener { e -> onMonitorConfigUploadFailed(completable, e) }
	}

	private fun onMonitorConfigUploaded(path: String, data: SecureMonitorConfig, service: CloudSyncService, completable: c_2) {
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
				if (!completable.b()) {
					completable.onComplete()
				}
			}
			.addOnFailureListener { e -> completable.c(e) }
	}

	private fun onMonitorConfigUploadCancelled(completable: c_2) {
		DebugLog.debug("Monitor config upload cancelled")
		completable.c(CancellationException())
	}

	private fun onMonitorConfigUploadFailed(completable: c_2, e: Exception) {
		DebugLog.error("Monitor config upload failed: ${e.message}", e)
		completable.c(e)
	}

	private fun deferMonitorConfigFetch(service: CloudSyncService, deviceId: String): q_2<CloudReadResult> {
		return m_2.c<CloudReadResult> { single ->
			lookupMonitorConfig(service, deviceId, single)
		}.o(a_2.a())
	}

	private fun lookupMonitorConfig(service: CloudSyncService, deviceId: String, single: n_2<CloudReadResult>) {
		service.monitorConfigCollection
			.document(deviceId)
			.get()
			.addOnSuccessListener { snapshot -> onMonitorConfigFetched(service, deviceId, single, snapshot) }
			.addOnCanceledListener { onMonitorConfigLookupCancelled(single) }
			.addOnFailureListener { e -> onMonitorConfigLookupFailed(single, e) }
	}

	/**
	 * Same rules as onDeviceInfoFetched. The stored filename is the full Storage path written by
	 * uploadMonitorConfig.
	 */
	private fun onMonitorConfigFetched(service: CloudSyncService, deviceId: String, single: n_2<CloudReadResult>, snapshot: DocumentSnapshot) {
		val filename = snapshot.getString("filename")
		if (!snapshot.exists() || filename == null) {
			if (!single.b()) {
				single.onSuccess(CloudReadResult.NotFound)
			}
			return
		}
		service.storageRoot
			.child(filename)
			.getBytes(Long.MAX_VALUE)
			.addOnSuccessListener { data ->
				DebugLog.debug("Monitor config found in cloud DB")
				if (!single.b()) {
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
				single.c(e)
			}
	}

	private fun onMonitorConfigLookupCancelled(single: n_2<CloudReadResult>) {
		DebugLog.debug("Monitor config lookup cancelled")
		single.c(CancellationException())
	}

	private fun onMonitorConfigLookupFailed(single: n_2<CloudReadResult>, e: Exception) {
		DebugLog.error("Monitor config lookup failed: ${e.message}", e)
		single.c(e)
	}

	private fun deferMonitorConfigDelete(service: CloudSyncService, deviceId: String): f_2 {
		return b_2.g { completable ->
			removeMonitorConfig(service, deviceId, completable)
		}
	}

	private fun removeMonitorConfig(service: CloudSyncService, deviceId: String, completable: c_2) {
		service.monitorConfigCollection
			.document(deviceId)
			.delete()
			.addOnSuccessListener { onMonitorConfigDeleted(service, deviceId, completable) }
			.addOnCanceledListener { onMonitorConfigDeleteCancelled(completable) }
			.addOnFailureListener { e -> onMonitorConfigDeleteFailed(completable, e) }
	}

	private fun onMonitorConfigDeleted(service: CloudSyncService, deviceId: String, completable: c_2) {
		DebugLog.debug("Monitor config document deleted")
		if (!completable.b()) {
			completable.onComplete()
		}
	}

	private fun onMonitorConfigDeleteCancelled(completable: c_2) {
		DebugLog.debug("Monitor config lookup cancelled")
		completable.c(CancellationException())
	}

	private fun onMonitorConfigDeleteFailed(completable: c_2, e: Exception) {
		DebugLog.error("Monitor config lookup failed: ${e.message}", e)
		completable.c(e)
	}

	private fun deferFetchSummary(service: CloudSyncService, summaryId: String): q_2<CloudReadResult> {
		return m_2.c<CloudReadResult> { single ->
			lookupSummary(service, summaryId, single)
		}.o(a_2.a())
	}

	// Runs blocking on the subscribing scheduler
	private fun lookupSummary(service: CloudSyncService, summaryId: String, single: n_2<CloudReadResult>) {
		try {
			// Tasks.await blocks until the task ends and wraps a task failure in an
			// ExecutionException. Called on the Android main thread it throws
			// IllegalStateException.
			val snapshot1 = Tasks.await(
				service.summariesCollection
					.document(summaryId)
					.get()
			)
			DebugLog.debug("Summary found in cloud db")
			// A missing document is a normal NotFound result, not an error.
			if (!snapshot1.exists()) {
				if (!single.b()) {
					single.onSuccess(CloudReadResult.NotFound)
				}
				return
			}
			// summary_id and filename are checked outside the inner try. A missing one reaches the
			// outer catch, which passes the original exception on instead of a SyncException.
			val summaryId = snapshot1.getString("summary_id")!!
			val filename = snapshot1.getString("filename")!!
			try {
				val payload = Tasks.await(
					service.storageRoot
						.child(filename)
						.getBytes(20L * 1024 * 1024)
				)
				DebugLog.debug("Summary ${snapshot1.id} retrieved")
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
				if (!single.b()) {
					single.onSuccess(CloudReadResult.SummaryFound(summary))
				}
			} catch (e: Exception) {
				DebugLog.error("Summary download failed: ${e.message}", e)
				// Any failure after the document was found is reported as a SyncException, and the
				// original cause is only logged. This covers the download and any required field
				// that !! finds missing.
				single.onError(SyncException())
			}
		} catch (e: Exception) {
			DebugLog.error("Summary lookup failed: ${e.message}", e)
			// Only a failed document read or a missing summary_id or filename gets here. Both pass
			// their own exception on.
			single.c(e)
		}
	}

	fun updateRequestFulfilled(requestId: String): b_2 {
		// The log line runs when this method is called. The Firestore work runs only inside the
		// lambda given to b_2.h.
		DebugLog.debug("Updating request fulfilment status on cloud $requestId")
		// Every public method passes this instance as service, so within the private helpers
		// service and this are the same object.
		val service = this
		return b_2.h {
			deferRequestUpdate(service, requestId)
		}
	}

	fun saveDeviceInfo(data: SecureDeviceInfo): b_2 {
		DebugLog.debug("Creating/updating device info on cloud ${data.deviceId}")
		val service = this
		return b_2.h {
			deferDeviceInfoUpload(service, data)
		}
	}

	fun fetchAllRequests(): m_2<CloudReadResult> {
		DebugLog.debug("Fetching all requests from cloud")
		val service = this
		return m_2.d<CloudReadResult> {
			deferAllRequestFetch(service)
		}
	}

	fun fetchLog(deviceId: String): m_2<CloudReadResult> {
		DebugLog.debug("Fetching log from cloud: $deviceId")
		val service = this
		return m_2.d<CloudReadResult> {
			deferLogFetch(service, deviceId)
		}
	}

	fun saveSummary(data: SecureSummaryRecord): b_2 {
		DebugLog.debug("Creating/updating summary on cloud ${data.summaryId}")
		val service = this
		return b_2.h {
			deferSummaryUpload(service, data)
		}
	}

	fun fetchSummary(summaryId: String): m_2<CloudReadResult> {
		DebugLog.debug("Fetching summary $summaryId from cloud")
		val service = this
		return m_2.d<CloudReadResult> {
			deferFetchSummary(service, summaryId)
		}
	}

	fun fetchSummaryRefs(deviceId: String): m_2<CloudReadResult> {
		DebugLog.debug("Fetching all summary references from cloud")
		val service = this
		return m_2.d<CloudReadResult> {
			deferSummaryFetchRefs(service, deviceId)
		}
	}

	/**
	 * Unlike deleteSummary, this removes the Storage files and documents outright instead of
	 * setting the deleted flag.
	 */
	fun deleteSummaries(deviceId: String): b_2 {
		DebugLog.debug("Deleting summaries for device: $deviceId")
		val service = this
		return b_2.h {
			deferSummarySetDelete(service, deviceId)
		}
	}

	fun fetchState(deviceId: String): m_2<CloudReadResult> {
		DebugLog.debug("Fetching state from cloud: $deviceId")
		val service = this
		return m_2.d<CloudReadResult> {
			deferStateFetch(service, deviceId)
		}
	}

	fun deleteLog(deviceId: String): b_2 {
		DebugLog.debug("Deleting log from cloud $deviceId")
		val service = this
		return b_2.h {
			deferLogDelete(service, deviceId)
		}
	}

	fun fetchAllStates(): m_2<CloudReadResult> {
		DebugLog.debug("Fetching all state references from cloud")
		val service = this
		return m_2.d<CloudReadResult> {
			deferAllStateFetch(service)
		}
	}

	fun createRequest(request: SecureRequest): b_2 {
		DebugLog.debug("Creating request to ${request.addresseeId} on cloud ${request.requestId}")
		val service = this
		return b_2.h {
			deferRequestCreation(service, request)
		}
	}

	fun deleteState(deviceId: String): b_2 {
		DebugLog.debug("Deleting state from cloud $deviceId")
		val service = this
		return b_2.h {
			deferStateDelete(service, deviceId)
		}
	}

	fun fetchDeviceInfo(deviceId: String): m_2<CloudReadResult> {
		DebugLog.debug("Fetching device info from cloud: $deviceId")
		val service = this
		return m_2.d<CloudReadResult> {
			deferDeviceInfoFetch(service, deviceId)
		}
	}

	fun uploadState(data: SecureBatteryState): b_2 {
		DebugLog.debug("Creating/updating state on cloud for ${data.deviceId}")
		val service = this
		return b_2.h {
			deferStateUpload(service, data)
		}
	}

	fun deleteDeviceInfo(deviceId: String): b_2 {
		DebugLog.debug("Deleting device info from cloud $deviceId")
		val service = this
		return b_2.h {
			deferDeviceInfoDelete(service, deviceId)
		}
	}

	fun fetchMonitorConfig(deviceId: String): m_2<CloudReadResult> {
		DebugLog.debug("Fetching monitor config from cloud: $deviceId")
		val service = this
		return m_2.d<CloudReadResult> {
			deferMonitorConfigFetch(service, deviceId)
		}
	}

	fun deleteMonitorConfig(deviceId: String): b_2 {
		DebugLog.debug("Deleting monitor config from cloud $deviceId")
		val service = this
		return b_2.h {
			deferMonitorConfigDelete(service, deviceId)
		}
	}

	fun deleteRequest(requestId: String): b_2 {
		DebugLog.debug("Deleting request from cloud $requestId")
		val service = this
		return b_2.h {
			deferRequestDelete(service, requestId)
		}
	}

	fun fetchAllDevices(): m_2<CloudReadResult> {
		DebugLog.debug("Fetching all device references from cloud")
		val service = this
		return m_2.d<CloudReadResult> {
			deferAllDeviceFetch(service)
		}
	}

	fun uploadMonitorConfig(data: SecureMonitorConfig): b_2 {
		DebugLog.debug("Creating/updating monitor config on cloud ${data.deviceId}")
		val service = this
		return b_2.h {
			deferMonitorConfigUpload(service, data)
		}
	}

	/**
	 * Sets deleted = true and removes nothing. deleteSummaries is the call that removes files.
	 */
	fun deleteSummary(summaryId: String): b_2 {
		DebugLog.debug("Deleting summary from cloud $summaryId")
		val service = this
		return b_2.h {
			deferSummaryDelete(service, summaryId)
		}
	}

	fun fetchRequest(requestId: String): m_2<CloudReadResult> {
		DebugLog.debug("Fetching request from cloud: $requestId")
		val service = this
		return m_2.d<CloudReadResult> {
			deferRequestFetch(service, requestId)
		}
	}

	fun saveLog(data: SecureBatteryLog): b_2 {
		DebugLog.debug("Creating/updating log on cloud ${data.deviceId}")
		val service = this
		return b_2.h {
			deferLogUpload(service, data)
		}
	}

	companion object
}
