/*
 * Lets Robolectric tests drive list screens the way a user would. Rows come from asking the list's
 * adapter to create and bind a holder for each position, so rows the RecyclerView never laid out
 * can still be reached. Labels are the non-empty visible TextView texts anywhere in a row's view
 * tree. A tap goes to the first clickable view in the row that shows the label. Each tap or dialog
 * confirm drains the main looper, so the work it starts has run before the test looks again.
 */
package com.belverel.sw.ion.ui_v2.config

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.belverel.sw.ion.R
import com.google.android.gms.wearable.MessageEvent
import com.shawnlin.numberpicker.NumberPicker
import org.robolectric.Shadows.shadowOf

/** What the settings screen tests share: a list's rows as its adapter binds them, taps by label, waits. */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Polls about every 20 ms and idles the main looper between polls. After 5 s it gives up without
 * failing, so the caller's own assertion reports what went wrong. waitUntil { false } therefore
 * just idles for the full 5 s.
 */
internal fun waitUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5_000
    while (!done() && System.currentTimeMillis() < deadline) { idle(); Thread.sleep(20) }
    idle()
}

/**
 * Walks depth-first, each parent before its children. Hidden views are included; texts() filters
 * on visibility afterwards.
 */
internal fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

internal fun View.texts(): List<String> =
    tree().mapNotNull { (it as? TextView)?.takeIf { t -> t.visibility == View.VISIBLE }?.text?.toString() }.filter { it.isNotEmpty() }

internal fun View.list(): RecyclerView = tree().firstNotNullOf { it as? RecyclerView }

/**
 * Binds a fresh holder for every position rather than reading the list's attached children, so the
 * result never depends on layout. Throws if no adapter is set.
 */
internal fun RecyclerView.rows(): List<View> = (0 until adapter!!.itemCount).map { i ->
    adapter!!.createViewHolder(this, adapter!!.getItemViewType(i)).also { adapter!!.bindViewHolder(it, i) }.itemView
}

/** Taps the row of this list that shows the label, as a finger on it would. */
internal fun RecyclerView.tap(label: String) {
    // The first matching row wins. Inside it, the first view with a click listener is clicked,
    // which may be the row itself or a child.
    rows().first { label in it.texts() }.tree().first { it.hasOnClickListeners() }.performClick()
    idle()
}

/**
 * Returns the last DialogFragment among the child fragments and throws if there is none.
 */
internal fun Fragment.dialog(): DialogFragment = childFragmentManager.fragments.filterIsInstance<DialogFragment>().last()

/** Sets a number picker dialog to the value and confirms it. */
internal fun DialogFragment.pick(value: Int) {
    requireView().findViewById<NumberPicker>(R.id.value_picker).value = value
    requireView().findViewById<View>(R.id.confirm_button).performClick()
    idle()
}

/** A message from a watch, as Play services hands it to the app's listener service. */
internal fun watchMessage(node: String, path: String, data: ByteArray) = object : MessageEvent {
    override fun getRequestId() = 0
    override fun getPath() = path
    override fun getData() = data
    override fun getSourceNodeId() = node
}
