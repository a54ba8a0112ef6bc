/*
 * Three fields steer it: current holds the presenter, attached records the one attach, and
 * destroyed blocks creating another. Every callback goes through the presenter getter, so
 * whichever comes first, an event or the screen's own read, creates it. The observer is added in
 * the constructor, so no event after construction is missed.
 */
package mvp

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Creates a screen's presenter on first use and gives it the view, attaches it once at the first
 * start, after the calls of the screen's onCreate (e.g. the device it shows), passes the lifecycle
 * on to it, and detaches and drops it when the screen is destroyed.
 */
class PresenterHolder<V : BaseView, P : BasePresenter<V>>(
    private val owner: LifecycleOwner,
    private val create: () -> P
) : DefaultLifecycleObserver {

    private var current: P? = null
    /**
     * Set once in onDestroy and never reset, so a late read of presenter returns null instead of
     * building a presenter for a dead screen.
     */
    private var destroyed = false
    private var attached = false

    init {
        owner.lifecycle.addObserver(this)
    }

    val presenter: P?
        get() {
            // The owner must implement V, since it is handed over as the view.
            if (current == null && !destroyed) {
                @Suppress("UNCHECKED_CAST")
                current = create().also { it.view = owner as V }
            }
            return current
        }

    override fun onStart(owner: LifecycleOwner) {
        presenter?.let {
            @Suppress("UNCHECKED_CAST")
            if (!attached) it.attach(owner as V)
            attached = true
            it.onStart()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        presenter?.onResume()
    }

    override fun onPause(owner: LifecycleOwner) {
        presenter?.onPause()
    }

    override fun onStop(owner: LifecycleOwner) {
        presenter?.onStop()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        current?.let {
            // A presenter that never saw onStart was never attached, so it skips onDetach and only
            // loses its view.
            if (attached) it.detach() else it.view = null
            it.onDestroy()
        }
        current = null
        destroyed = true
    }
}
