/*
 * Only one mode exists, and logging stays off until something sets it.
 */
package env

/**
 * Process-wide run mode and logging switch, set by the Application before Koin starts.
 */
object AppEnvironment {
    enum class Mode { PRODUCTION }

    var mode: Mode = Mode.PRODUCTION

    var isLoggingEnabled: Boolean = false
}
