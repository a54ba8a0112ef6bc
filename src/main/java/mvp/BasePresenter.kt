package mvp

/**
 * Holds the view while it is attached; view is null before attach and after detach, so every
 * view call made through view?. is dropped then.
 */
abstract class BasePresenter<V : BaseView> {

    var view: V? = null
        private set

    protected val viewState: V?
        get() = view

    open fun attach(view: V) {
        this.view = view
        onAttach()
    }

    open fun detach() {
        onDetach()
        view = null
    }

    open fun onAttach() {}

    open fun onDetach() {}

    open fun onLoaded() {}

    open fun onStart() {}

    open fun onResume() {}

    open fun onPause() {}

    open fun onStop() {}

    open fun onLowMemory() {}

    open fun onDestroy() {}
}
