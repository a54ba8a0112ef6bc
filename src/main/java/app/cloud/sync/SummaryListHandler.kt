/*
 * Maps each document of a summaries query to a RemoteSummaryRecordReference of id, update time and
 * deleted flag, and emits the list as CloudReadResult.SummaryList, which is empty if no documents
 * match.
 */
package app.cloud.sync

import io.reactivex.rxjava3.core.SingleEmitter
import app.sync.model.RemoteSummaryRecordReference
import app.cloud.result.CloudReadResult
import app.logging.DebugLog
import com.google.firebase.firestore.QuerySnapshot

@Suppress("PrivatePropertyName", "LocalVariableName")
internal class SummaryListHandler( private val emitter: SingleEmitter<CloudReadResult>) : (QuerySnapshot) -> Unit {

    override fun invoke(it: QuerySnapshot) {
        DebugLog.log("Database returned ${it.size()} summary items")
        val list = it.map { doc ->
            val summary_id = doc.id
            val updatedAt = doc.getDate("date_updated")!!
            DebugLog.log("Summary ${summary_id} updated at $updatedAt")
            val summaryId = doc.getString("summary_id")!!
            val dateUpdated = doc.getDate("date_updated")!!
            val deleted = doc.getBoolean("deleted")!!
            RemoteSummaryRecordReference(summaryId, dateUpdated, deleted)
        }
        if (!emitter.isDisposed)
            emitter.onSuccess(CloudReadResult.SummaryList(list))
    }

}
