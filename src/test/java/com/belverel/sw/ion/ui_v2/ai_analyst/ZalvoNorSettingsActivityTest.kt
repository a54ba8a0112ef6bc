/*
 * Flips the one switch on the chat settings screen and checks that the new value lands in
 * AIConfigRepository and shows in a second, freshly built activity.
 */
package com.belverel.sw.ion.ui_v2.ai_analyst

import aiconfig.AIConfigRepository
import android.app.Application
import com.belverel.sw.ion.ui_v2.ComposeScreen
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ZalvoNorSettingsActivityTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @After
    fun stop() = stopKoin()

    @Test
    fun turningOffKeptChatsSavesAndShowsIt() {
        val activity = Robolectric.buildActivity(ZalvoNorSettingsActivity::class.java, ZalvoNorSettingsActivity.createIntent(context)).setup().get()
        val screen = ComposeScreen { activity.window.decorView }
        // switchOn can throw before the screen has composed, so runCatching turns that into false
        // and the wait keeps polling. Kept chats start on.
        screen.waitFor("the settings") { runCatching { screen.switchOn() }.getOrDefault(false) }

        screen.toggle()

        assertFalse(screen.switchOn())
        assertFalse(GlobalContext.get().get<AIConfigRepository>().getConfig().keepChatSessions)
        // A new activity reads the setting afresh, so this proves it was stored and not just held
        // in the first screen's state.
        val again = Robolectric.buildActivity(ZalvoNorSettingsActivity::class.java, ZalvoNorSettingsActivity.createIntent(context)).setup().get()
        val shown = ComposeScreen { again.window.decorView }
        shown.waitFor("kept chats off") { runCatching { !shown.switchOn() }.getOrDefault(false) }
    }
}
