/*
 * Adds small helpers to View, TextView, ProgressBar and RemoteViews for tinting, setting compound
 * drawables, switching visibility together with alpha, and click handling. Every helper is a thin
 * wrapper that keeps no state of its own.
 */
package app.ext

import android.content.res.ColorStateList
import android.view.View
import android.widget.ProgressBar
import android.widget.RemoteViews
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes

/**
 * Both listeners run the same action. Returning true consumes the long press, so the click does
 * not also fire on release.
 */
inline fun View.setAllClickListeners(crossinline action: (View) -> Unit) {
    setOnClickListener { action(this) }
    setOnLongClickListener { action(this); true }
}

fun TextView.tintCompoundDrawables(colour: Int) {
    // Null slots are skipped, and both the absolute and the relative drawable arrays are tinted,
    // so a drawable set through either API gets the colour.
    compoundDrawables.filterNotNull().forEach { it.applyTint(colour) }
    compoundDrawablesRelative.filterNotNull().forEach { it.applyTint(colour) }
}

fun TextView.tintTextAndDrawables(colour: Int) {
    setTextColor(colour)
    tintCompoundDrawables(colour)
}

fun TextView.setStartDrawable(@DrawableRes resourceId: Int) {
    val start = resourceId
    // The argument order is left, top, right, bottom, so this puts the drawable in the left slot
    // and clears the other three; 0 means no drawable.
    setCompoundDrawablesWithIntrinsicBounds(start, 0, 0, 0)
}

fun TextView.setEndDrawable(@DrawableRes resourceId: Int) {
    val end = resourceId
    // Puts the drawable in the right slot and clears the other three.
    setCompoundDrawablesWithIntrinsicBounds(0, 0, end, 0)
}

fun TextView.clearDrawables() {
    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
}

fun View.fadeOutAndInvisible() {
    // Alpha changes at once, with no animation; INVISIBLE keeps the view's layout space, unlike
    // fadeOutAndGone.
    alpha = 0f
    visibility = View.INVISIBLE
}

fun View.fadeOutAndGone() {
    alpha = 0f
    visibility = View.GONE
}

fun View.isGone(): Boolean {
    return visibility == View.GONE
}

fun ProgressBar.tintProgressBar(colour: Int) {
    // The view's foreground tint and the indeterminate drawable's tint get the same colour.
    foregroundTintList = ColorStateList.valueOf(colour)
    indeterminateTintList = ColorStateList.valueOf(colour)
}

fun RemoteViews.setRemoteTextStartDrawable(@IdRes viewResourceId: Int, @DrawableRes drawableResourceId: Int) {
    // The drawable goes in the left slot of the remote text view, and the other slots are cleared.
    setTextViewCompoundDrawables(viewResourceId, drawableResourceId, 0, 0, 0)
}

fun RemoteViews.setRemoteTextEndDrawable(@IdRes viewResourceId: Int, @DrawableRes drawableResourceId: Int) {
    setTextViewCompoundDrawables(viewResourceId, 0, 0, drawableResourceId, 0)
}

fun View.fadeInAndVisible() {
    // Alpha is reset to 1, so a view hidden by either fade-out helper shows fully again.
    alpha = 1f
    visibility = View.VISIBLE
}
