/*
 * A Context extension that focuses the view and then asks the input method to show. SHOW_IMPLICIT
 * lets the system decline.
 */
package app.core

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

fun Context.showSoftInput(view: View) {
    view.requestFocus()
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}
