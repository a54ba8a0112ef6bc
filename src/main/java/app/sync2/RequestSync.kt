/*
 * Posts encoded requests to a shared cloud request collection and turns changes in that collection
 * into local broadcasts. Each posting method builds or takes a CloudRequest, maps it through the
 * encoder, creates it in the cloud on the IO scheduler, and adds the subscription to one shared
 * CompositeDisposable. startListening registers a snapshot listener. When another device sends an
 * unfulfilled request addressed to this one, the listener fetches, decodes and broadcasts it once,
 * and records its expiry in memory so later changes to it are skipped. When a request sent by this
 * device comes back fulfilled, the listener broadcasts its id and deletes it; clearExpiredRequests
 * removes stale documents in bulk.
 */
package app.sync2

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import android.content.Context
import android.content.Intent
import app.cloud.sync.FirebaseCloudStore
import app.cloud.result.CloudReadResult
import app.cloudrequest.CloudRequestFactory
import app.devices2.LocalDeviceIdResolver
import app.ext.addTo
import app.ext.ifAllNotNull
import app.ext.lastFourChars
import app.logging.DebugLog
import request.CloudRequest
import app.time.Clock
import cloud.CloudIntentKeys
import cloud.rentarex.CloudRequestDecoder
import cloud.rentarex.CloudRequestEncoder
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.ListenerRegistration
import com.belverel.galsalia.cloud.sync.exception.CloudReadException
import java.util.Date

class RequestSync(private val context: Context,
                  private val cloud: FirebaseCloudStore,
                  private val requestEncryptionMapper: CloudRequestEncoder,
                  private val requestDecryptionMapper: CloudRequestDecoder,
                  private val localDeviceIdResolver: LocalDeviceIdResolver,
                  private val broadcasts: CloudIntentKeys,
                  private val requests: CloudRequestFactory) {

    private var listenerRegistration: ListenerRegistration? = null
    private val ioScheduler: Scheduler = io.reactivex.rxjava3.schedulers.Schedulers.io()
    private var disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()
    /**
     * Maps a request id to its expiry. An id being present means this device has already started
     * processing that request. Entries are only removed by pruneExpiredRequests, once their expiry
     * has passed.
     */
    private val requestExpiries = mutableMapOf<String, Date>()


    /**
     * Sends the whole decoded request under requestKey with the request action, so receivers get
     * the payload rather than only an id.
     */
    private fun sendRequestBroadcast(request: CloudRequest) {
        val intent = Intent(broadcasts.request)
        intent.putExtra(broadcasts.requestKey, request)
        context.sendBroadcast(intent)
    }


    /**
     * Tells local receivers that a request sent by this device was fulfilled by a remote device;
     * only the id is sent.
     */
    private fun sendRequestIdBroadcast(requestId: String) {
        val intent = Intent(broadcasts.requestFulfilled)
        intent.putExtra(broadcasts.requestId, requestId)
        context.sendBroadcast(intent)
    }


    /**
     * Resolved again on every call; the snapshot listener calls it several times for each document
     * change.
     */
    private fun resolveLocalDeviceId(): String {
        return localDeviceIdResolver.resolve()
    }


    /**
     * Removes request ids whose expiry is earlier than now from the in-memory set of
     * processed requests.
     */
    private fun pruneExpiredRequests() {
        // Every entry is compared against this one instant. For example, an expiry one second
        // before now makes now.after(expiry) true, so that id is dropped.
        val now = Clock.currentDate()

        // Build list of expired requests
        val expired = requestExpiries.filterValues { now.after(it) }

        // Remove expired requests
        expired.keys.forEach { requestExpiries.remove(it) }

        // Debug
        if (expired.isNotEmpty()) {
            DebugLog.log("EM4-CCSM Removed ${expired.size} request ids from memory")
        }
    }


    /**
     * Deletes expired or fulfilled requests from the cloud.
     */
    fun clearExpiredRequests() {
        // Only a RequestList result leads to deletions; any other read result completes at once
        // and nothing is deleted.
        cloud.fetchAllRequests()
                .flatMapCompletable { loadResult ->
                    when {
                        loadResult is CloudReadResult.RequestList -> {
                            // A request is deleted if its expiry is already past or its success
                            // flag is set. An unexpired request with success true is still
                            // removed.
                            val expired = loadResult.items.filter { it.expire.before(Clock.currentDate()) || it.success }
                            DebugLog.log("EM4-CCSM: ${expired.size}/${loadResult.items.size} requests expired or fulfilled")
                            // The deletions are merged concurrently; if any single delete fails,
                            // the whole Completable errors and only the error handler runs.
                            Observable.fromIterable(expired)
                                    .flatMapCompletable { cloud.deleteRequest(it.id) }
                        }
                        else -> Completable.complete()
                    }
                }
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .subscribe({
                    DebugLog.log("EM4-CCSM: Cleared expired requests")
                }, { problem ->
                    DebugLog.error("EM4-CCSM: Clear expired requests failed ${problem.message}", problem)
                })
                .addTo(disposables)
    }


    /**
     * Posts the request to the cloud and returns its id.
     */
    fun postRequest(request: CloudRequest) : String {
        // The post runs asynchronously; this method does not wait for the cloud write, and a
        // failure is only logged.
        Single.just(request)
                .map(requestEncryptionMapper)
                .flatMapCompletable { cloud.createRequest(it) }
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .subscribe({
                    DebugLog.log("EM4-CCSM: Posted request ${request.id}")
                }, { problem ->
                    DebugLog.error("EM4-CCSM: Request failed ${problem.message}", problem)
                })
                .addTo(disposables)

        // The id is returned straight away, even if the upload later fails.
        return request.id
    }


    /**
     * Fetches the full stored request by id, decodes it and broadcasts it. Any result other than
     * RequestFound becomes a CloudReadException, so nothing is broadcast and the failure is only
     * logged.
     */
    fun receiveRequest(requestId: String) {
        cloud.fetchRequest(requestId)
                .flatMap { loadResult ->
                    when (loadResult) {
                        is CloudReadResult.RequestFound -> Single.just(loadResult.value)
                        else -> {
                            DebugLog.log("EM4-CCSM Request fetch failed: $loadResult ${loadResult.javaClass.name}")
                            Single.error(CloudReadException())
                        }
                    }
                }
                .map(requestDecryptionMapper)
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .subscribe({ cloudRequest ->
                    sendRequestBroadcast(cloudRequest)
                    DebugLog.log("EM4-CCSM Received request ${requestId.lastFourChars()}")
                }, { problem ->
                    DebugLog.error("EM4-CCSM Request read failed: ${problem.message}", problem)
                })
                .addTo(disposables)
    }


    /**
     * Uses the same encode-then-create pipeline as postRequest, with the request built by
     * buildDeviceInfoRequest.
     */
    fun postAllRequests() {
        val cloudRequest = requests.buildDeviceInfoRequest()
        Single.just(cloudRequest)
                .map(requestEncryptionMapper)
                .flatMapCompletable { cloud.createRequest(it) }
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .subscribe({
                    DebugLog.log("EM4-CCSM: Posted request")
                }, { problem ->
                    DebugLog.error("EM4-CCSM: Request failed ${problem.message}", problem)
                })
                .addTo(disposables)
    }


    /**
     * Builds the request with buildStatesRequest and posts it asynchronously, without returning an
     * id.
     */
    fun requestAllDeviceStates() {
        val cloudRequest = requests.buildStatesRequest()
        Single.just(cloudRequest)
                .map(requestEncryptionMapper)
                .flatMapCompletable { cloud.createRequest(it) }
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .subscribe({
                    DebugLog.log("EM4-CCSM: Requested states from all devices")
                }, { problem ->
                    DebugLog.error("EM4-CCSM: Request failed ${problem.message}", problem)
                })
                .addTo(disposables)
    }


    /**
     * The request is built for the given device id before the pipeline starts, so a failure while
     * building it is thrown to the caller and not passed to the error handler.
     */
    fun requestDeviceStates(deviceId: String) {
        Single.just(requests.buildDeviceInfoRequestFor(deviceId))
                .map(requestEncryptionMapper)
                .flatMapCompletable { cloud.createRequest(it) }
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .subscribe({
                    DebugLog.log("EM4-CCSM: Posted request")
                }, { problem ->
                    DebugLog.error("EM4-CCSM: Request failed ${problem.message}", problem)
                })
                .addTo(disposables)
    }


    /**
     * Builds with buildStatesRequestTo so the id is known before posting. Callers can match it
     * against the fulfilled-id broadcast.
     */
    fun requestDeviceRequestId(deviceId: String) : String {
        val cloudRequest = requests.buildStatesRequestTo(deviceId)
        Single.just(cloudRequest)
                .map(requestEncryptionMapper)
                .flatMapCompletable { cloud.createRequest(it) }
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .subscribe({
                    DebugLog.log("EM4-CCSM: Requested states from ${deviceId.lastFourChars()}")
                }, { problem ->
                    DebugLog.error("EM4-CCSM: Request failed ${problem.message}", problem)
                })
                .addTo(disposables)

        // Returned before the cloud write has finished.
        return cloudRequest.id
    }


    /**
     * Posts a request built from the id of the modified device, using the same fire-and-forget
     * pipeline.
     */
    fun requestModifiedDeviceStates(modifiedDeviceId: String) {
        Single.just(requests.buildDeviceModifiedRequest(modifiedDeviceId))
                .map(requestEncryptionMapper)
                .flatMapCompletable { cloud.createRequest(it) }
                .subscribeOn(ioScheduler)
                .observeOn(ioScheduler)
                .subscribe({
                    DebugLog.log("EM4-CCSM: Posted request")
                }, { problem ->
                    DebugLog.error("EM4-CCSM: Request failed ${problem.message}", problem)
                })
                .addTo(disposables)
    }


    fun startListening() {
        // The registration is stored so that stopListening can detach this listener.
        listenerRegistration = cloud.requestsCollection().addSnapshotListener { snapshot, error ->
            if (error != null) {
                DebugLog.error("Failed to start request listener: ${error.message}", error)
                // On an error, nothing from this callback is processed.
                return@addSnapshotListener
            }
            // Asserts the snapshot is present once no error was reported.
            snapshot!!

            // Only changes since the previous snapshot are listed; on the first snapshot,
            // Firestore reports every existing document as ADDED.
            for(change in snapshot.documentChanges) {

                // REMOVED changes fall through to the empty branch and are ignored.
                when (change.type) {
                    DocumentChange.Type.ADDED, DocumentChange.Type.MODIFIED -> {
                        val requestDoc = change.document
                        val requestId = requestDoc.getString("request_id")
                        val addressee = requestDoc.getString("addressee_id")
                        val sender = requestDoc.getString("sender_id")
                        val fulfilled = requestDoc.getBoolean("fulfilled")
                        val expiry = requestDoc.getDate("expiry")
                        // The block runs only if all five fields are present; a document missing
                        // any of them is skipped without a log entry.
                        ifAllNotNull(requestId, addressee, sender, fulfilled, expiry) { requestIdA: String,
                                                                                        addresseeA: String,
                                                                                        senderA: String,
                                                                                        fulfilledA: Boolean,
                                                                                        expiryA: Date ->

                            // If request not from this device and request has been processed, skip it
                            if (senderA != resolveLocalDeviceId() && requestExpiries.containsKey(requestIdA)) {
                                // Returning here also skips pruneExpiredRequests for this change.
                                DebugLog.log("EM4-CCSM Request ${requestIdA.lastFourChars()} already processed")
                                return@ifAllNotNull
                            }

                            // If request for this device and not processed, process
                            if (senderA != resolveLocalDeviceId() &&
                                    (addresseeA == "*" || addresseeA.contains(resolveLocalDeviceId())) &&
                                    !fulfilledA) {

                                // An expired request is neither fetched nor recorded, so it is
                                // logged again on any later change to that document.
                                if (expiryA.after(Clock.currentDate())) {
                                    receiveRequest(requestIdA)
                                    // The expiry is recorded as soon as the fetch starts, so if
                                    // the fetch fails, the request is not tried again until its
                                    // entry is pruned.
                                    requestExpiries[requestIdA] = expiryA
                                }
                                else
                                    DebugLog.log("EM4-CCSM Request expired")

                            }
                            // If this device requested and request processed by remote device, broadcast and delete
                            else if (senderA.contains(resolveLocalDeviceId()) && fulfilledA) {
                                // The sender is matched by containment, and the addressee either
                                // as "*" (meaning every device) or by containing the local id.
                                DebugLog.log("EM4-CCSM Request ${requestIdA.lastFourChars()} fulfilled by remote device")
                                sendRequestIdBroadcast(requestIdA)
                                // The id is broadcast before the delete starts, so receivers are
                                // told even if the delete later fails.
                                cloud.deleteRequest(requestIdA)
                                        .subscribeOn(ioScheduler)
                                        .subscribe({
                                            DebugLog.log("EM4-CCSM Deleted request ${requestIdA.lastFourChars()}")
                                        }, { problem ->
                                            DebugLog.error("EM4-CCSM Request delete failed: ${problem.message}", problem)
                                        })
                                        .addTo(disposables)
                            }

                            // Runs after every change that passes the field check and is not
                            // skipped as already processed.
                            pruneExpiredRequests()
                        }
                    }
                    else -> {}
                }
            }
        }
    }


    fun stopListening() {
        // Stops further snapshot callbacks; this does nothing if the class is not listening.
        listenerRegistration?.remove()
        // Clearing the reference makes a second stopListening call do nothing.
        listenerRegistration = null
    }


    companion object
}
