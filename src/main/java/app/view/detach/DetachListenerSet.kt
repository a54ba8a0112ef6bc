/*
 * Keeps the listeners for one view and calls them newest first, so a listener can remove itself
 * during notification without skipping others.
 */
package app.view.detach

internal class DetachListenerSet {

    private val listeners = mutableListOf<ViewDetachListener>()

    fun addListener(listener: ViewDetachListener) {
        listeners.add(listener)
    }

    fun notifyDetached() {
        listeners.indices.reversed().forEach { i ->
            listeners[i].onViewDetached()
        }
    }

    fun removeListener(listener: ViewDetachListener) {
        listeners.remove(element = listener)
    }
}
