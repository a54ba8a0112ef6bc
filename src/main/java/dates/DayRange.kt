package dates

/** Days from [start] to [end], in milliseconds. */
data class DayRange(val start: Long, val end: Long)
