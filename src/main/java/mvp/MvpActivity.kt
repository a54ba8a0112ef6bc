package mvp

import androidx.appcompat.app.AppCompatActivity

/**
 * The presenter is created and attached on first use, so a subclass that reads it at the end of
 * onCreate finds its views in place; it is detached and dropped in onDestroy.
 */
abstract class MvpActivity<V : BaseView, P : BasePresenter<V>> : AppCompatActivity() {

    private var currentPresenter: P? = null
    private var destroyed = false

    protected val presenter: P?
        get() {
            if (currentPresenter == null && !destroyed) {
                @Suppress("UNCHECKED_CAST")
                currentPresenter = createPresenter().also { it.attach(this as V) }
            }
            return currentPresenter
        }

    abstract fun createPresenter(): P

    override fun onStart() {
        super.onStart()
        presenter?.onStart()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
    }

    override fun onPause() {
        presenter?.onPause()
        super.onPause()
    }

    override fun onStop() {
        presenter?.onStop()
        super.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        presenter?.onLowMemory()
    }

    override fun onDestroy() {
        currentPresenter?.let {
            it.detach()
            it.onDestroy()
        }
        currentPresenter = null
        destroyed = true
        super.onDestroy()
    }
}
