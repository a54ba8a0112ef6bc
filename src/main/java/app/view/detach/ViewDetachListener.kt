/*
 * A single-method callback that Kotlin callers can pass as a lambda because it is a fun interface.
 */
package app.view.detach

/**
 * Told when the view it was added to is detached for good.
 */
public fun interface ViewDetachListener {
    public fun onViewDetached()
}
