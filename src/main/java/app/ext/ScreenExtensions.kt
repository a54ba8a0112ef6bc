/*
 * Small helpers for views, activities and fragments: tinting, status bar icon appearance, lazily
 * read intent extras, resource lookups and unit conversion, plus null guards and string helpers.
 * Several top-level functions repeat an extension so Java code can call them. Their JvmName keeps
 * each from clashing with the extension, which compiles to the same static signature.
 */
package app.ext

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.widget.Button
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment

/**
 * Tints the drawable itself, without the mutate that withTint does first.
 */
fun Drawable.applyTint(@ColorInt colour: Int) {
    DrawableCompat.setTint(this, colour)
}

/**
 * Tints a mutated copy, so other users of the same drawable resource keep their colour.
 */
fun Drawable.withTint(@ColorInt colour: Int): Drawable =
    DrawableCompat.wrap(mutate()).also { DrawableCompat.setTint(it, colour) }

fun Button.setButtonTint(@ColorInt colour: Int) {
    backgroundTintList = ColorStateList.valueOf(colour)
}

/**
 * Dark status bar icons, for a light status bar colour.
 */
fun Activity.setLightStatusBar() {
    WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true
}

fun Activity.clearLightStatusBar() {
    WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = false
}

/**
 * Flips whatever the window reports at the moment, so two calls restore the original appearance.
 */
fun Activity.toggleLightStatusBar() {
    val controller = WindowCompat.getInsetsController(window, window.decorView)
    controller.isAppearanceLightStatusBars = !controller.isAppearanceLightStatusBars
}

/**
 * The extras are read on first use, when the intent is there. A missing string extra throws.
 */
fun Activity.stringExtra(name: String) = lazy {
    intent.getStringExtra(name)
        ?: throw IllegalArgumentException("Extra not passed for key: $name")
}

/**
 * A missing int or boolean extra gives the default, 0 or false, instead of throwing.
 */
fun Activity.intExtra(name: String) = lazy { intent.getIntExtra(name, 0) }

fun Activity.intExtraOrDefault(name: String, default: Int) = lazy { intent.getIntExtra(name, default) }

fun Activity.booleanExtra(name: String) = lazy { intent.getBooleanExtra(name, false) }

fun Context.asContext(): Context = this

@ColorInt
fun Context.getColorRes(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

@ColorInt
@JvmName("getColorResOf")
fun getColorRes(context: Context, @ColorRes id: Int): Int = context.getColorRes(id)

fun Context.getDrawableRes(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(this, id)

@ColorInt
fun Fragment.getFragmentColor(@ColorRes id: Int): Int = requireContext().getColorRes(id)

/**
 * requireContext throws when the fragment is not attached, so these helpers work only while the
 * fragment is attached.
 */
fun Fragment.getFragmentDrawable(@DrawableRes id: Int): Drawable? = requireContext().getDrawableRes(id)

/**
 * Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 2.625 gives 7.875 +
 * 0.5 = 8.375, which becomes 8.
 */
fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

fun <T> Array<T>.applyToAll(onEach: T.() -> Unit) {
    forEach { it.onEach() }
}

fun <T> Array<T>.forEachItem(action: (T) -> Unit) {
    forEach(action)
}

/**
 * A string shorter than four characters comes back whole.
 */
fun String.lastFourChars(): String = takeLast(4)

@JvmName("lastFourCharsOf")
fun lastFourChars(value: String): String = value.lastFourChars()

fun onOff(enabled: Boolean): String = if (enabled) "on" else "off"

/**
 * Returns null when either input is null, and also when the block itself returns null.
 */
inline fun <A, B, R> ifBothNotNull(first: A?, second: B?, block: (A, B) -> R): R? =
    if (first != null && second != null) block(first, second) else null

@JvmName("ifBothNotNullWith")
inline fun <A, B, R> A?.ifBothNotNull(second: B?, block: (A, B) -> R): R? =
    ifBothNotNull(this, second, block)
