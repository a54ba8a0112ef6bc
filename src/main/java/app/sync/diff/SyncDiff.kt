package app.sync.diff

import app.data.LocalSummary
import app.sync.model.RemoteSummaryRecordReference

/** What a summary sync has to download, upload and delete locally. */
data class SyncDiff(
    val filesToDownload: List<RemoteSummaryRecordReference>,
    val filesToUpload: List<LocalSummary>,
    val filesToDeleteLocally: List<RemoteSummaryRecordReference>,
)
