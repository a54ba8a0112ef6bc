/*
 * Compares remote and local item summaries by id and splits them into three lists: remote items to
 * download, local items to upload, and remote deletions to apply locally. The newer side wins by
 * comparing dateUpdated millisecond values, and equal times trigger neither transfer.
 */
package app.sync3

import app.data.LocalSummary
import mapping.ListProvider
import app.sync.diff.SyncDiff
import app.ext.lastFourChars
import app.logging.DebugLog
import app.sync.model.RemoteSummaryRecordReference
import app.date.DateFormatter

class ItemDiffer : ListProvider<List<RemoteSummaryRecordReference>, List<LocalSummary>, SyncDiff> {
    override fun apply(remoteRefs: List<RemoteSummaryRecordReference>, localRefs: List<LocalSummary>): SyncDiff {
        DebugLog.log("Comparing items: ${localRefs.size} local refs; ${remoteRefs.size} remote refs")

        // associateBy keeps the last entry for a repeated id, so earlier duplicates are ignored in
        // lookups.
        val localRefsMap = localRefs.associateBy { it.id }
        val remoteRefsMap = remoteRefs.associateBy { it.id }

        val filesToDownload = remoteRefs.filter { remoteRef ->
            val deleted = remoteRef.isDeleted
            val existsLocally = localRefsMap.containsKey(remoteRef.id)
            // The !! depends on existsLocally short-circuiting first; for example, a remote time
            // of 2000 against a local time of 1500 makes remoteIsNewer true.
            val remoteIsNewer = existsLocally && remoteRef.dateUpdated.time > localRefsMap[remoteRef.id]!!.dateUpdated.time
            val shouldDownload = !deleted && (!existsLocally || remoteIsNewer)
            DebugLog.log("Remote item ${remoteRef.id.lastFourChars()} exists locally = $existsLocally remote updated at = ${DateFormatter.format(remoteRef.dateUpdated)} local updated at = ${localRefsMap[remoteRef.id]?.dateUpdated?.let { DateFormatter.format(it) }} remote is newer = $remoteIsNewer")
            shouldDownload
        }

        // upload the items that don't exist remotely or are newer locally
        val filesToUpload = localRefs.filter { localFile ->
            val existRemotely = remoteRefsMap.containsKey(localFile.id)
            // Deleted remote refs still count as existing, so a local item older than a remote
            // deletion is not uploaded.
            val localIsNewer = existRemotely && localFile.dateUpdated.time > remoteRefsMap[localFile.id]!!.dateUpdated.time
            val shouldUpload = !existRemotely || localIsNewer

            shouldUpload
        }

        val filesToDeleteLocally = remoteRefs.filter { remoteRef ->
            val deleted = remoteRef.isDeleted
            val existsLocally = localRefsMap.containsKey(remoteRef.id)
            deleted && existsLocally
        }
        return SyncDiff(filesToDownload, filesToUpload, filesToDeleteLocally)
    }
}
