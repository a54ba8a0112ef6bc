/*
 * attach sets the view before onAttach, so the hook can already use it; detach runs onDetach while
 * the view is still set and clears it afterwards.
 */
package mvp

/**
 * Holds the view from the screen's first use of the presenter until detach; view calls made
 * through view?. are dropped after detach. onAttach runs at attach, after the screen's setters.
 */
abstract class BasePresenter<V : BaseView> {

    var view: V? = null
        /**
         * Only code in this module sets it, as PresenterHolder does at creation.
         */
        internal set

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
