package app.util

/**
 * Runs the provided [action] and silently ignores any [Exception] it throws.
 */
fun runSafely(action: () -> Unit) {
    // Only Exception subclasses are swallowed; Errors such as OutOfMemoryError still propagate.
    try {
        action()
    } catch (e: Exception) {
    }
}

object SafeRunner {
    fun runSafely(action: () -> Unit) = app.util.runSafely(action)
}
