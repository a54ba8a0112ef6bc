/*
 * String helpers for truncation, camel-to-snake conversion and parsing colon-separated times.
 */
package app.ext

fun take(value: String, maxLength: Int): String = value.take(maxLength)

/**
 * An underscore goes before each capital that follows a lowercase letter or a digit, so
 * levelMax2Min gives level_max2_min, while a run of capitals stays joined.
 */
fun camelToSnakeCase(value: String): String =
    value.replace(Regex("(?<=[a-z0-9])([A-Z])"), "_$1").lowercase()

/** Today's calendar at this "HH:mm" time, or null when the text is no such time. */
fun String.toCalendar(): java.util.Calendar? {
    // Parts after the second are ignored, so 12:30:45 gives 12:30 with the seconds zeroed;
    // Calendar is lenient by default, so 25:00 rolls into 01:00 tomorrow.
    val parts = split(":")
    val hour = parts.getOrNull(0)?.trim()?.toIntOrNull() ?: return null
    val minute = parts.getOrNull(1)?.trim()?.toIntOrNull() ?: return null
    return java.util.Calendar.getInstance().apply {
        set(java.util.Calendar.HOUR_OF_DAY, hour)
        set(java.util.Calendar.MINUTE, minute)
        set(java.util.Calendar.SECOND, 0)
        set(java.util.Calendar.MILLISECOND, 0)
    }
}

/** The two numbers of an "H:m" text, or null when it is no such pair. */
fun parseIntPair(text: String): Pair<Int, Int>? {
    val parts = text.split(":")
    val first = parts.getOrNull(0)?.trim()?.toIntOrNull() ?: return null
    val second = parts.getOrNull(1)?.trim()?.toIntOrNull() ?: return null
    return first to second
}
