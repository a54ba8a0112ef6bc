/*
 * Base of every screen contract; showInfo does nothing unless a view overrides it.
 */
package mvp

interface BaseView {
    fun showInfo(title: String?, message: String) {}
}
