/*
 * Exposes the rating call counter and the done flag as properties backed by the preference store.
 * Each access reads or writes the store directly, with defaults of 0 and false.
 */
package app.rating

import app.prefs.SharedPrefs as PreferenceStore

class RatingPreferences(fleetPrefs: PreferenceStore) {

    private val prefs: PreferenceStore = fleetPrefs

    var invokeCount: Int
        get() = prefs.getInt2(KEY_INVOKE_COUNT, 0)
        set(count) = prefs.putInt2(KEY_INVOKE_COUNT, count)

    fun incrementInvokeCount() {
        invokeCount = invokeCount + 1
    }

    var isRatingDone: Boolean
        get() = prefs.getBoolean(KEY_RATING_DONE, false)
        set(rated) = prefs.putBoolean2(KEY_RATING_DONE, rated)

    companion object {
        // Values already stored under these keys are read back only while the key strings stay the
        // same.
        private const val KEY_INVOKE_COUNT = "SB_RIC"
        private const val KEY_RATING_DONE = "SB_RD"
    }
}
