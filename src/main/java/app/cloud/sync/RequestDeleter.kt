/*
 * Deletes a request file from cloud storage and turns the storage task's outcome into completion
 * or an error on a CompletableEmitter.
 */
package app.cloud.sync

import io.reactivex.rxjava3.core.CompletableEmitter
import app.logging.DebugLog
import com.belverel.galsalia.cloud.database.exception.CancellationException

/**
 * Deletes the request file at accountPath/request/requestId and reports the outcome to completable.
 */
internal class RequestDeleter(
    private val firebaseCloudStore: FirebaseCloudStore,
    private val requestId: String,
    private val completable: CompletableEmitter
) : Function1<Void?, Unit> {
    override fun invoke(p1: Void?) {
        deleteRequest(p1)
    }

    /**
     * The argument is ignored; running this callback is what starts the delete.
     */
    fun deleteRequest(unused: Void?) {
        val path = firebaseCloudStore.accountPath + "/request/" + requestId
        val reference = firebaseCloudStore.storageRoot.child(path)
        val task = reference.delete()
        // Completion is signalled only while the Completable is still subscribed.
        task.addOnSuccessListener({ x: Void? ->
            DebugLog.log("Request fulfilled")

            if (!completable.isDisposed) {
                completable.onComplete()
            }
        }).addOnCanceledListener({
            DebugLog.log("Failed to update request from remote storage - cancelled")
            // Cancellation is reported as CancellationException; tryOnError returns false instead
            // of reaching the global RxJava handler if the Completable is already disposed.
            completable.tryOnError(CancellationException())
        }).addOnFailureListener({ exception ->
             DebugLog.log("Failed to update request from remote storage. Error")
            completable.tryOnError(exception)
        })
    }
}
