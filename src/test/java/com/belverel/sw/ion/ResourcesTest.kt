package com.belverel.sw.ion

import android.graphics.drawable.BitmapDrawable
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ResourcesTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun formatStringsAndPluralsTakeTheirCallersArguments() {
        assertEquals("55%, 30 °C, 10:00", activity.getString(R.string.battery_status_format, 55, "30 °C", "10:00"))
        assertEquals("Transparency 40%", activity.getString(R.string.feature_changethemetransparency, 40))
        assertEquals("3 problems and 1 warnings found", activity.getString(R.string.status_summary_multiple, 3, 1))
        assertEquals("1 hour", activity.resources.getQuantityString(R.plurals.hours, 1, 1L))
        assertEquals("12%/h", String.format(activity.getString(R.string.percent_per_hour), 12))
    }

    @Test
    fun dialogThemesShowAnAlertDialog() {
        val dialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme_Light)
            .setTitle(R.string.dlg_device_removed_title)
            .setMessage(activity.getString(R.string.dlg_device_removed_msg, "Watch"))
            .setPositiveButton(R.string.ok, null)
            .show()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun menusHoldTheHandledIdsAndDrawablesLoad() {
        val menu = PopupMenu(activity, null).menu
        activity.menuInflater.inflate(R.menu.battery_log_viewer, menu)
        assertNotNull(menu.findItem(R.id.right_axis).icon)
        assertEquals(6, menu.size())
        assertTrue(ContextCompat.getDrawable(activity, R.drawable.ic_stat_phone) is BitmapDrawable)
        assertEquals(24, ContextCompat.getDrawable(activity, R.drawable.ic_info)!!.intrinsicWidth)
    }
}
