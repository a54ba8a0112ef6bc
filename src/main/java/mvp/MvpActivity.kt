package mvp

import androidx.appcompat.app.AppCompatActivity

/**
 * The presenter is created and attached on first use, so a subclass that reads it at the end of
 * onCreate finds its views in place; it is detached and dropped in onDestroy.
 */
abstract class MvpActivity<V : BaseView, P : BasePresenter<V>> : AppCompatActivity() {

    private val holder = PresenterHolder<V, P>(this) { createPresenter() }

    protected val presenter: P?
        get() = holder.presenter

    abstract fun createPresenter(): P

    override fun onLowMemory() {
        super.onLowMemory()
        presenter?.onLowMemory()
    }
}
