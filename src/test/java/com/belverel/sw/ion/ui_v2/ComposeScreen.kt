/*
 * Helpers for Robolectric tests of Compose screens. goOnline gives the active network internet
 * capability. ComposeScreen calls root again on every query, finds every Compose root under it,
 * lays each one out and reads its semantics tree. Its actions invoke semantics actions directly,
 * then idle the main looper 50 ms so the resulting work runs before the next query.
 */
package com.belverel.sw.ion.ui_v2

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The phone is online: its active network reaches the internet. */
fun goOnline(context: Context) {
    val connectivity = context.getSystemService(ConnectivityManager::class.java)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}

/**
 * Reads and drives the Compose content under a window's root view through its semantics, as
 * accessibility would: the texts shown, a click on the clickable node that shows a text, typing into
 * the text field.
 */
class ComposeScreen(private val root: () -> View) {
    /**
     * Walks the view tree depth first and keeps every view that is a Compose root, so nested
     * Compose roots are searched too.
     */
    private fun roots(view: View = root()): List<ViewRootForTest> =
        (if (view is ViewRootForTest) listOf(view) else emptyList()) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Layout is forced first so the tree reflects the current state. The merged tree folds
     * descendants' text into their clickable ancestor, which texts and click rely on; the unmerged
     * tree keeps nodes apart, which clickIcon needs.
     */
    private fun nodes(merged: Boolean = true): List<SemanticsNode> =
        roots().onEach { it.measureAndLayoutForTest() }.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = merged) }

    /**
     * A node's words are its Text entries, its editable text if any, then its content
     * descriptions.
     */
    private fun SemanticsNode.words(): List<String> =
        (config.getOrNull(SemanticsProperties.Text).orEmpty() + config.getOrNull(SemanticsProperties.EditableText).let(::listOfNotNull))
            .map(AnnotatedString::text) + config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    fun texts(): List<String> = nodes().flatMap { it.words() }

    /** Runs the main looper's frames and tasks until [done] holds or 10 s pass. */
    fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            // The looper advances before the first check, so work queued by the last action runs
            // even when done already holds.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            if (done()) return
            // On timeout, the failure message lists the texts then shown.
            check(System.currentTimeMillis() < deadline) { "no $what; shown: ${texts()}" }
            Thread.sleep(20)
        }
    }

    /**
     * Matches a substring of any shown text, so waitForText("Save") also matches "Save all".
     */
    fun waitForText(text: String) = waitFor(text) { texts().any { text in it } }

    fun click(text: String) {
        waitForText(text)
        // The first clickable node in tree order whose merged words contain the text is tapped.
        val node = nodes().first { n -> n.config.contains(SemanticsActions.OnClick) && n.words().any { text in it } }
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** The on/off state of the first switch shown, and a tap on it. */
    fun switchOn(): Boolean = nodes().first { it.config.contains(SemanticsProperties.ToggleableState) }
        .config[SemanticsProperties.ToggleableState] == ToggleableState.On

    fun toggle() {
        // Taps the same first toggleable node through its OnClick action.
        nodes().first { it.config.contains(SemanticsProperties.ToggleableState) }.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
    }

    /** Types into the first text field and, with [done], presses the keyboard's action. */
    fun type(text: String, done: Boolean = false) {
        val node = nodes().first { it.config.contains(SemanticsActions.SetText) }
        // SetText replaces the field's whole content rather than appending to it.
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
        // The IME action node is looked up again after the text is set, and the looper idles once
        // more so the action's effects run.
        if (done) nodes().first { it.config.contains(SemanticsActions.OnImeAction) }.config[SemanticsActions.OnImeAction].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
    }

    /** Taps the [n]th clickable icon (no text or description) in the card or row that shows [text]. */
    fun clickIcon(text: String, n: Int) {
        // A node counts as an icon when it is clickable, is not a text field and has no words;
        // children are searched depth first, so icons come in tree order.
        fun SemanticsNode.icons(): List<SemanticsNode> =
            (if (config.contains(SemanticsActions.OnClick) && !config.contains(SemanticsActions.SetText) && words().isEmpty()) listOf(this) else emptyList()) +
                children.flatMap { it.icons() }
        // Starts at the first unmerged node showing the text and climbs to parents until the
        // subtree holds more than n icons; with n = 1, it climbs until two icons are inside, then
        // taps the second.
        var node: SemanticsNode? = nodes(merged = false).first { n -> n.words().any { text in it } }
        while (node != null && node.icons().size <= n) node = node.parent
        // Reaching past the top without enough icons leaves node null, and the call throws.
        node!!.icons()[n].config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
    }
}
