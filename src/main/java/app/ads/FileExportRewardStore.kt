/*
 * Persists whether a file-export reward is held, as a boolean in EnumPrefs under a fixed key.
 * Reading before any write returns false.
 */
package app.ads

import app.prefs.EnumPrefs

class FileExportRewardStore(private val preferences: EnumPrefs) {

    var hasFileExportReward: Boolean
        get() = preferences.getBoolean("userHasFileExportReward", false)
        set(value) {
            preferences.putBoolean("userHasFileExportReward", value)
        }

    companion object {
        const val preferencesName = EnumPrefs.DEFAULT_MODE
    }
}
