/*
 * Deletes the summary file at accountPath/summary/deviceId and maps the storage task's success,
 * cancellation or failure onto a CompletableEmitter.
 */
package app.cloud.sync

import io.reactivex.rxjava3.core.CompletableEmitter
import app.logging.DebugLog
import com.belverel.galsalia.cloud.database.exception.CancellationException

internal class SummaryDeleter(
    private val firebaseCloudStore: FirebaseCloudStore,
    private val deviceId: String,
    private val completable: CompletableEmitter
) : Function1<Void?, Unit> {
    override fun invoke(p1: Void?) {
        deleteSummary(p1)
    }

    /**
     * The argument is ignored; running this callback is what starts the delete.
     */
    fun deleteSummary(unused: Void?) {
        DebugLog.log("Updated remote summary")
        val path = firebaseCloudStore.accountPath + "/summary/" + deviceId
        val reference = firebaseCloudStore.storageRoot.child(path)
        val task = reference.delete()
        task.addOnSuccessListener({ x: Void? ->
            DebugLog.log("Deleted summary from remote storage")

            // Completion is skipped when completable.isDisposed returns true. The error paths below pass
            // on unconditionally.
            if (!completable.isDisposed) {
                completable.onComplete()
            }
        }).addOnCanceledListener({
            DebugLog.log("Failed to delete summary from remote storage - cancelled")
            // Cancellation becomes a CancellationException; tryOnError returns false when the
            // Completable is already disposed.
            completable.tryOnError(CancellationException())
        }).addOnFailureListener({ exception ->
             DebugLog.log("Failed to delete summary from remote storage. Error")
            completable.tryOnError(exception)
        })
    }
}
