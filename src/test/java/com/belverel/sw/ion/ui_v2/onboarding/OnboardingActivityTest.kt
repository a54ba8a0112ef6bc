/*
 * Builds the onboarding screen on first start and checks its layout. It expects six pages, a pager
 * that takes more than half the window's height, the Dark theme on the first page, and a Skip
 * action on screen.
 */
package com.belverel.sw.ion.ui_v2.onboarding

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.belverel.sw.ion.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {

    /**
     * Each test's application start brings up Koin, so it is stopped afterwards to let the next
     * start succeed.
     */
    @After
    fun stopApplicationKoin() = stopKoin()

    @Test
    fun firstStartShowsTheThemePagesWithRoom() {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)

        assertEquals(6, pager.adapter?.count)
        // Measured against the decor view, so a pager squeezed by the rest of the layout fails
        // with its height in the message.
        assertTrue("pager height ${pager.height}", pager.height > activity.window.decorView.height / 2)
        assertEquals("Dark", pager.getChildAt(0).findViewById<TextView>(R.id.constraint_content_title_text).text.toString())
        assertEquals("Skip", activity.findViewById<TextView>(R.id.thirdText).text.toString())
    }
}
