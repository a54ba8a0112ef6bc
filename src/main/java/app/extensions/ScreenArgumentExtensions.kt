/*
 * Helpers for fragment arguments, receiver registration, a view holder's context and screen
 * orientation. withArgs returns the fragment as its own type, so it can end a construction chain
 * such as a constructor call followed by withArgs.
 */
package app.extensions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

/**
 * Replaces any existing arguments and returns the fragment with its own type.
 */
fun <T : Fragment> T.withArgs(setup: Bundle.() -> Unit): T {
    arguments = Bundle().apply(setup)
    return this
}

fun Context.registerReceiverCompat(
    receiver: BroadcastReceiver?,
    intentFilter: IntentFilter,
    exported: Boolean = false
): Intent? = registerReceiver(receiver, intentFilter, exported)

fun RecyclerView.ViewHolder.getContext2(): Context = itemView.context

/**
 * A square or undefined orientation counts as not landscape.
 */
fun Context.isLandscape(): Boolean =
    resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
