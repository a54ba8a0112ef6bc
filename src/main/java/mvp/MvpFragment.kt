/*
 * Wires a fragment to a PresenterHolder that follows the fragment's own lifecycle, and forwards
 * view creation and low memory, which the lifecycle observer never sees.
 */
package mvp

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

/**
 * The presenter is created with this view on first use and told once the view is created; it is
 * attached at onStart and detached and dropped in onDestroy.
 */
abstract class MvpFragment<V : BaseView, P : BasePresenter<V>> : Fragment() {

    private val holder = PresenterHolder<V, P>(this) { createPresenter() }

    protected val presenter: P?
        get() = holder.presenter

    abstract fun createPresenter(): P

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs each time the view is created, so a presenter kept while the view was torn down and
        // rebuilt gets onLoaded again.
        presenter?.onLoaded()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        presenter?.onLowMemory()
    }
}
