package request

/** Asks a device for its battery log since lastUpdateMs. */
data class LogRequest(val lastUpdateMs: Long)
