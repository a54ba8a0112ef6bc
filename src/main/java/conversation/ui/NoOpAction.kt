/*
 * Callback object that does nothing, used as a default click handler.
 */
package conversation.ui

internal object NoOpAction : () -> Unit {
    override fun invoke() {
        // Noop
    }
}
