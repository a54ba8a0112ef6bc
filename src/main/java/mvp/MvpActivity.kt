/*
 * Hands the activity's lifecycle to a PresenterHolder and forwards low-memory calls itself,
 * because the lifecycle observer gets no such event.
 */
package mvp

import androidx.appcompat.app.AppCompatActivity

/**
 * The presenter is created with this view on first use, so the calls of a subclass's onCreate give
 * it its device and reach its views; it is attached at onStart and detached and dropped in onDestroy.
 */
abstract class MvpActivity<V : BaseView, P : BasePresenter<V>> : AppCompatActivity() {

    private val holder = PresenterHolder<V, P>(this) { createPresenter() }

    /**
     * Reading it before onDestroy creates the presenter if needed; after onDestroy it is always
     * null.
     */
    protected val presenter: P?
        get() = holder.presenter

    abstract fun createPresenter(): P

    override fun onLowMemory() {
        super.onLowMemory()
        presenter?.onLowMemory()
    }
}
