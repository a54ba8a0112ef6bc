/*
 * Fragment helpers for reading arguments lazily, building an arguments Bundle, checking
 * orientation, converting sp to pixels and opening a URL.
 */
package app.extensions

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.belverel.sw.ion.R

import widget.WidgetType

import android.content.Intent

fun Fragment.getClassName(): String {
    return javaClass.name
}

fun Fragment.lazyIntArgument(key: String) = lazy {
    arguments?.getInt(key)
        ?: throw IllegalArgumentException("Argument not passed for key: $key")
}

/**
 * Checks if the screen is in a landscape orientation
 */
fun Fragment.isLandscape() =
    requireContext().resources.configuration.orientation ==
            Configuration.ORIENTATION_LANDSCAPE


/**
 * Any exception from starting the VIEW intent, such as no app handling the URL, is caught and
 * shown as a long Toast that includes the url.
 */
fun Fragment.openUrl(url: String) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: Exception) {
        Toast.makeText(requireActivity(), getString(R.string.cannot_open_url, url), Toast.LENGTH_LONG).show()
    }
}

fun Fragment.spToPx(sp: Float) = requireContext().spToPx(sp)

fun Fragment.lazyStringArgument(key: String) = lazy {
    arguments?.getString(key)
        ?: throw IllegalArgumentException("Argument not passed for key: $key")
}


/**
 * Reads the widget type stored as an int id and maps it through WidgetType.fromId.
 */
fun Fragment.lazyEnumArgument(key: String) = lazy {
    arguments?.getInt(key)?.let { WidgetType.fromId(it) }
        ?: throw IllegalArgumentException("Argument not passed for key: $key")
}

/**
 * Replaces any existing arguments with a fresh Bundle filled by setup, and returns the same
 * fragment.
 */
fun Fragment.withArguments(setup: Bundle.() -> Unit): Fragment {
    val args = Bundle()
    args.setup()

    return this.also {
        it.arguments = args
    }
}
