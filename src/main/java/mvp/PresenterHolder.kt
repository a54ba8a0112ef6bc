package mvp

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Creates and attaches a screen's presenter on first use, passes the lifecycle on to it, and
 * detaches and drops it when the screen is destroyed.
 */
class PresenterHolder<V : BaseView, P : BasePresenter<V>>(
    private val owner: LifecycleOwner,
    private val create: () -> P
) : DefaultLifecycleObserver {

    private var current: P? = null
    private var destroyed = false

    init {
        owner.lifecycle.addObserver(this)
    }

    val presenter: P?
        get() {
            if (current == null && !destroyed) {
                @Suppress("UNCHECKED_CAST")
                current = create().also { it.attach(owner as V) }
            }
            return current
        }

    override fun onStart(owner: LifecycleOwner) {
        presenter?.onStart()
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
            it.detach()
            it.onDestroy()
        }
        current = null
        destroyed = true
    }
}
