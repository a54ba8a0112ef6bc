/*
 * Opens ThemeDialogFragment in a bare FragmentActivity, clicks the NAVY row, and checks that the
 * pick callback gets NAVY flagged as gated.
 */
package app.picker

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.solar.ThemeSetting
import com.belverel.sw.ion.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ThemeDialogFragmentTest {

    @Test
    fun unpaidNavyThemeIsPickedAsGated() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // Set before setup so the activity and the dialog inflate their views with the app theme's
        // attributes.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        var picked: Pair<ThemeSetting, Boolean>? = null
        val dialog = ThemeDialogFragment.create { theme, gated -> picked = theme to gated }
        dialog.show(activity.supportFragmentManager, "theme")
        // Runs the pending fragment transaction so the dialog's view exists.
        ShadowLooper.idleMainLooper()

        val list = dialog.requireView().recyclerView()!!
        // Rows are bound only after layout, and findViewHolderForAdapterPosition returns null for
        // a position not laid out. The tall 1080 by 4000 bounds give the rows room, down to
        // NAVY's.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        list.findViewHolderForAdapterPosition(ThemeSetting.NAVY.ordinal)!!.itemView.performClick()

        assertEquals(ThemeSetting.NAVY to true, picked)
    }
}

/**
 * Depth-first: returns the view itself if it is a RecyclerView, else the first match among its
 * children, or null.
 */
private fun View.recyclerView(): RecyclerView? =
    this as? RecyclerView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.recyclerView() }
