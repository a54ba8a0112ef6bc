/*
 * Syncs summaries through RxJava. startInitialSync reads the local summaries, zips them with the
 * cloud's summary references, and lets the ItemDiffer turn both into a diff. It then downloads,
 * uploads and deletes locally, in that order. Local storage is reached through suspend calls
 * wrapped in runBlocking, while cloud calls come back as Single or Completable.
 */
package app.sync2

import app.battery.repository.SummaryRepository
import app.billing.BillingService
import app.cloud.result.CloudReadResult
import app.cloud.sync.FirebaseCloudStore
import app.data.LocalSummary
import app.remoteconfig.RemoteConfigManager
import app.summary.EnergySummary
import app.summary.crypto.SummaryDecoder
import app.summary.crypto.SummaryEncoder
import app.sync3.ItemDiffer
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import kotlinx.coroutines.runBlocking

/**
 * Keeps a device's summaries in step with the cloud: newer copies are downloaded or uploaded, and
 * summaries deleted in the cloud are deleted here.
 */
class SummarySync(
    private val cloud: FirebaseCloudStore,
    private val summaryEncryptionMapper: SummaryEncoder,
    private val summaryDecryptionMapper: SummaryDecoder,
    private val summaryRepository: SummaryRepository,
    private val itemDiffer: ItemDiffer,
    remoteConfig: RemoteConfigManager,
    billingRepository: BillingService
) {
    fun startInitialSync(deviceId: String): Completable {
        // runBlocking reads the local summaries on the calling thread as soon as startInitialSync
        // is called, not when the Completable is subscribed.
        val local = runBlocking { summaryRepository.getSummaries(deviceId) }
        return Single.zip(
            cloud.fetchSummaryRefs(deviceId).map { (it as? CloudReadResult.SummaryList)?.items ?: emptyList() },
            Single.just(local.map { LocalSummary(it.summaryId, it.dateUpdated) }),
            itemDiffer
        ).flatMapCompletable { diff ->
            val uploads = diff.filesToUpload.map { ref -> ref.id }
            // concat starts each step only after the previous one completes and stops at the first
            // error. Uploads are found by matching the diff's ids back to the full local
            // summaries.
            Completable.concat(diff.filesToDownload.map { ref -> downloadSummary(ref.id) } +
                updateSummaries(local.filter { it.summaryId in uploads }) +
                diff.filesToDeleteLocally.map { ref -> Completable.fromAction { runBlocking { summaryRepository.deleteSummary(ref.id) } } })
        }
    }

    private fun downloadSummary(summaryId: String): Completable = cloud.fetchSummary(summaryId).flatMapCompletable {
        // Results other than SummaryFound are skipped without error. Decryption runs when the
        // fetch emits; the local write runs only when the returned Completable is subscribed.
        if (it is CloudReadResult.SummaryFound) {
            val summary = summaryDecryptionMapper.apply(it.summary)
            Completable.fromAction { runBlocking { summaryRepository.updateSummary(summary) } }
        } else Completable.complete()
    }

    /**
     * Each summary is encrypted and then saved. flatMapCompletable subscribes to every save
     * without waiting for the one before and fails at the first error. An empty list completes at
     * once.
     */
    fun updateSummaries(summaries: List<EnergySummary>): Completable =
        Observable.fromIterable(summaries).map(summaryEncryptionMapper).flatMapCompletable { cloud.saveSummary(it) }

    fun updateSummary(summary: EnergySummary): Completable = updateSummaries(listOf(summary))

    fun removeSummaryFromCloud(summaryId: String): Completable = cloud.deleteSummary(summaryId)
}
