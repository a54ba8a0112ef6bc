/*
 * Stores SummaryData as Gson JSON strings in a preference store, keyed by device and an optional
 * scope. Saving and loading build the key the same way, so a summary is found only when both calls
 * pass the same deviceId and scope.
 */
package app.ai.storage

import app.prefs.SharedPrefs as PreferenceStore
import app.report.SummaryData
import com.google.gson.Gson

class AiSummaryStore(fleetPrefs: PreferenceStore) {

    private val prefs: PreferenceStore = fleetPrefs
    private val gson = Gson()

    fun saveSummary(deviceId: String, scope: String? = null, summary: SummaryData) {
        val key = buildKey(deviceId, scope)
        val json = gson.toJson(summary)
        prefs.putString2(key, json)
    }

    fun loadSummary(deviceId: String, scope: String? = null): SummaryData? {
        return try {
            val key = buildKey(deviceId, scope)
            // An empty stored string counts as absent, and any exception thrown here, including
            // one from parsing bad JSON, also yields null.
            val json = prefs.getString(key)
                .takeIf { it.isNotEmpty() }

            if (json != null) {
                gson.fromJson(json, SummaryData::class.java)
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun buildKey(deviceId: String, scope: String?): String {
        // Example: scope "daily" with device "d1" gives ai_summary_daily_d1, and a null scope
        // gives ai_summary_d1.
        return if (scope != null) {
            "ai_summary_${scope}_${deviceId}"
        } else {
            "ai_summary_$deviceId"
        }
    }

    companion object
}
