package mvp

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment

/**
 * The presenter is created and attached on first use and tells the presenter once the view is
 * created; it is detached and dropped in onDestroy.
 */
abstract class MvpDialogFragment<V : BaseView, P : BasePresenter<V>> : DialogFragment() {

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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter?.onLoaded()
    }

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
