/*
 * Wraps one SharedPreferences file opened in private mode and exposes typed reads and writes. Each
 * put or remove opens its own editor and commits it synchronously, so every call is a separate
 * blocking write. Reads return the stored value or the given default. getInt, putInt, putBoolean,
 * putLong and remove delegate to their suffixed forms, and getPrefs gives subclasses the same
 * underlying instance.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences

/** Base class for simple shared preferences. */
public open class SharedPrefs private constructor(private val prefs: SharedPreferences) {
    /**
     * Mode 0 is Context.MODE_PRIVATE, and the same filename returns the same shared instance
     * within the process.
     */
    constructor(context: Context, filename: String) : this(context.getSharedPreferences(filename, 0))

    public fun putBoolean2(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).commit()
    }

    public fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return prefs.getBoolean(key, defaultValue)
    }

    public fun putFloat2(key: String, value: Float) {
        prefs.edit().putFloat(key, value).commit()
    }

    public fun getFloat(key: String, defaultValue: Float): Float {
        return prefs.getFloat(key, defaultValue)
    }

    public fun putInt2(key: String, value: Int) {
        prefs.edit().putInt(key, value).commit()
    }

    public fun getInt2(key: String, defaultValue: Int): Int {
        return prefs.getInt(key, defaultValue)
    }

    public fun putLong2(key: String, value: Long) {
        prefs.edit().putLong(key, value).commit()
    }

    public fun getLong(key: String, defaultValue: Long = -1L): Long {
        return prefs.getLong(key, defaultValue)
    }

    public fun putString2(key: String, value: String) {
        prefs.edit().putString(key, value).commit()
    }

    public fun putStringSet2(key: String, value: Set<String>) {
        prefs.edit().putStringSet(key, value).commit()
    }

    public fun getStringSet(key: String, defaultValue: Set<String>): Set<String> {
        // The elvis covers a null from the platform type, so callers always get a non-null set.
        return prefs.getStringSet(key, defaultValue) ?: defaultValue
    }

    public fun getString(key: String, defaultValue: String = ""): String {
        return prefs.getString(key, defaultValue) ?: defaultValue
    }

    public fun remove2(key: String) {
        prefs.edit().remove(key).commit()
    }

    public fun getInt(key: String, defaultValue: Int): Int = getInt2(key, defaultValue)
    public fun putInt(key: String, value: Int) = putInt2(key, value)
    public fun putBoolean(key: String, value: Boolean) = putBoolean2(key, value)
    public fun putLong(key: String, value: Long) = putLong2(key, value)
    public fun remove(key: String) = remove2(key)

    protected fun getPrefs(): SharedPreferences {
        return prefs
    }
}
