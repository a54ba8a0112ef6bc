/*
 * Maps each document of a requests query into a RequestSummary and emits the whole list as
 * CloudReadResult.RequestList, so an empty query gives an empty list. Only metadata is read here,
 * and no payload is downloaded.
 */
package app.cloud.sync

import io.reactivex.rxjava3.core.SingleEmitter
import app.cloud.result.RequestSummary
import app.cloud.result.CloudReadResult
import app.logging.DebugLog
import com.google.firebase.firestore.QuerySnapshot

@Suppress("PrivatePropertyName", "LocalVariableName")
internal class RequestListHandler( private val emitter: SingleEmitter<CloudReadResult>) : (QuerySnapshot) -> Unit {

    override fun invoke(it: QuerySnapshot) {
        DebugLog.log("Cloud database returned ${it.size()} requests")
        val list = it.map { doc ->
            val request_id = doc.id
            val updatedAt = doc.getDate("date_created")!!
            DebugLog.log("Request ${request_id} updated at $updatedAt")
            val requestId = doc.getString("request_id")!!
            val senderId = doc.getString("sender_id")!!
            val addresseeId = doc.getString("addressee_id")!!
            val dateCreated = doc.getDate("date_created")!!
            val expiry = doc.getDate("expiry")!!
            val fulfilled = doc.getBoolean("fulfilled")!!
            RequestSummary(requestId, senderId, addresseeId, fulfilled, dateCreated, expiry)
        }
        // Nothing is emitted to a disposed subscriber.
        if (!emitter.isDisposed)
            emitter.onSuccess(CloudReadResult.RequestList(list))
    }

}
