package com.belverel.sw.ion.ui_v2

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Messenger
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

/**
 * Firebase Sessions binds its lifecycle service when the Application starts; Robolectric runs no such
 * service and connects it with no binder, so the client would crash once a screen shows. This
 * connects the client to a plain handler that takes its messages, before a screen is started.
 */
fun quietFirebaseSessions(context: Context) = shadowOf(context as Application).boundServiceConnections
    .filter { it.javaClass.name.startsWith("com.google.firebase.sessions.") }
    .forEach { it.onServiceConnected(ComponentName(context, "com.google.firebase.sessions.SessionLifecycleService"), Messenger(Handler(Looper.getMainLooper())).binder) }

/**
 * Reads and drives the Compose content under a window's root view through its semantics, as
 * accessibility would: the texts shown, a click on the clickable node that shows a text, typing into
 * the text field.
 */
class ComposeScreen(private val root: () -> View) {
    private fun roots(view: View = root()): List<ViewRootForTest> =
        (if (view is ViewRootForTest) listOf(view) else emptyList()) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList())

    private fun nodes(): List<SemanticsNode> = roots().flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    private fun SemanticsNode.words(): List<String> =
        (config.getOrNull(SemanticsProperties.Text).orEmpty() + config.getOrNull(SemanticsProperties.EditableText).let(::listOfNotNull))
            .map(AnnotatedString::text) + config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    fun texts(): List<String> = nodes().flatMap { it.words() }

    /** Runs the main looper's frames and tasks until [done] holds or 10 s pass. */
    fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            if (done()) return
            check(System.currentTimeMillis() < deadline) { "no $what; shown: ${texts()}" }
            Thread.sleep(20)
        }
    }

    fun waitForText(text: String) = waitFor(text) { texts().any { text in it } }

    fun click(text: String) {
        waitForText(text)
        val node = nodes().first { n -> n.config.contains(SemanticsActions.OnClick) && n.words().any { text in it } }
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** The on/off state of the first switch shown, and a tap on it. */
    fun switchOn(): Boolean = nodes().first { it.config.contains(SemanticsProperties.ToggleableState) }
        .config[SemanticsProperties.ToggleableState] == ToggleableState.On

    fun toggle() {
        nodes().first { it.config.contains(SemanticsProperties.ToggleableState) }.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
    }

    fun type(text: String) {
        val node = nodes().first { it.config.contains(SemanticsActions.SetText) }
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
    }
}
