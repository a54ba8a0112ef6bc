/*
 * Suspending wrappers over the summary DAO. Every call switches to Dispatchers.IO, so callers can
 * use them from the main thread.
 */
package app.battery.repository

import app.battery.SummaryDao
import app.summary.EnergySummary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The AI summaries, as stored in summary.
 */
class SummaryRepository(private val dao: SummaryDao) {

    suspend fun getSummaries(deviceId: String): List<EnergySummary> = withContext(Dispatchers.IO) { dao.getSummaries(deviceId) }

    suspend fun getSummaryById(id: String): EnergySummary? = withContext(Dispatchers.IO) { dao.getSummary(id) }

    /**
     * Routes a single update through insertAll, so one summary and many are written the same way.
     */
    suspend fun updateSummary(summary: EnergySummary) = updateSummaries(listOf(summary))

    suspend fun updateSummaries(summaries: List<EnergySummary>) = withContext(Dispatchers.IO) { dao.insertAll(summaries) }

    suspend fun deleteSummary(id: String) = withContext(Dispatchers.IO) { dao.delete(id) }
}
