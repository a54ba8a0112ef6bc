/*
 * Returns Hasher.md5 of a MonitorConfig's JSON text, not the JSON itself.
 */
package app.util

import com.belverel.galsalia.config.MonitorConfig
import com.belverel.galsalia.config.MonitorConfigJsonConverter
import hashing.Hasher

fun MonitorConfig.toJsonString(): String {
    return Hasher.md5(MonitorConfigJsonConverter.toJson(this).toString())
}
