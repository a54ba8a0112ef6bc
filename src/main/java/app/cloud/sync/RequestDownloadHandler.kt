/*
 * Reacts to a fetched request metadata document by downloading the matching payload from cloud
 * storage, then hands the document and bytes to RequestFileHandler, which emits the result. A
 * missing document yields CloudReadResult.NotFound instead, and cancellation or download failure
 * ends the Single with an error.
 */
package app.cloud.sync

import io.reactivex.rxjava3.core.SingleEmitter
import app.cloud.result.CloudReadResult
import app.logging.DebugLog
import com.google.firebase.firestore.DocumentSnapshot
import com.belverel.galsalia.cloud.database.exception.CancellationException

@Suppress("PrivatePropertyName", "LocalVariableName")
internal class RequestDownloadHandler(private val store: FirebaseCloudStore, private val requestId: String, private val emitter: SingleEmitter<CloudReadResult>)  : (DocumentSnapshot) -> Unit {


    override fun invoke(it: DocumentSnapshot) {
        DebugLog.log("Request found in cloud db")
        if (it.exists()) {
            // The payload lives under the account path, for example accountPath/request/abc for
            // request id abc.
            val storagePath = "${store.accountPath}/request/${requestId}"
            // getBytes fails the task if the file is larger than 20 * 1024 * 1024 = 20,971,520
            // bytes.
            val downloadTask = store.storageRoot.child(storagePath).getBytes(20 * 1024 * 1024)
            val nextHandler = RequestFileHandler(it, emitter)
            downloadTask
                .addOnSuccessListener(failingTo(emitter, nextHandler))
                .addOnCanceledListener {
                    DebugLog.log("Request download cancelled")
                    emitter.tryOnError(CancellationException())
                }
                .addOnFailureListener { e ->
                    DebugLog.logError("Request download failed: ${e.message}", e)
                    emitter.tryOnError(e)
                }
        }
        else if (!emitter.isDisposed)
            emitter.onSuccess(CloudReadResult.NotFound)
    }

}
