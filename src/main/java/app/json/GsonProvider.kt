/*
 * Holds one Gson with default settings for all callers to share.
 */
package app.json

import com.google.gson.Gson

/** The shared Gson instance. */
object GsonProvider {
    val gson: Gson = Gson()
}
