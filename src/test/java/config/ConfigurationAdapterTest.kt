/*
 * Tests the configuration list adapter directly, outside any RecyclerView: each test binds one
 * MenuItem2 row into a view holder and checks the row's controls and callbacks. The plain
 * Application config keeps the app's own startup out, so the adapter gets its palette and
 * vibration helper by hand. The palette is built reflectively from default values, since only the
 * rows' behaviour is checked.
 */
package config

import android.app.Application
import android.os.Vibrator
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import android.widget.RadioButton
import androidx.appcompat.widget.SwitchCompat
import app.config2.GeneralConfigRepository
import app.haptics.VibrationHelper
import app.prefs.EnumPrefs
import app.solar.model.Palette
import app.ui.items.MenuItem2
import app.widget.ColorSetting
import app.widget.WidgetTheme
import com.belverel.sw.ion.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigurationAdapterTest {
    /**
     * The rows are inflated against a MaterialComponents theme so that their attributes resolve.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents_Light)
    private val palette = blank(Palette::class.java) as Palette

    /**
     * Builds any instance by reflection. A primitive takes the zero value of a one-element array
     * (0, false), and an enum takes its first constant. Any other class uses the first
     * non-synthetic public constructor that getConstructors lists, with each argument built the
     * same way.
     */
    private fun blank(type: Class<*>): Any = when {
        type.isPrimitive -> java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0)
        type.isEnum -> type.enumConstants[0]
        else -> type.constructors.first { !it.isSynthetic }.let { it.newInstance(*it.parameterTypes.map(::blank).toTypedArray()) }
    }

    /**
     * Binds one row the way the adapter would inside a list: palette first, then the single item,
     * a holder for item 0's view type, and a bind. The returned view is what the tests click.
     */
    private fun rowView(item: MenuItem2): android.view.View {
        val adapter = ConfigurationAdapter(context, VibrationHelper(context.getSystemService(Vibrator::class.java))) {}
        adapter.setPalette(palette)
        adapter.setItems(listOf(item))
        val holder = adapter.onCreateViewHolder(FrameLayout(context), adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)
        return holder.itemView
    }

    @Test
    fun tappingAGeneralSettingRowCommitsItAndANewRepositoryReadsItBack() {
        // Backed by preferences named "general_config_test", so a second repository over the same
        // name reads what this one committed.
        val settingsRepository = GeneralConfigRepository(EnumPrefs(context, "general_config_test"))
        val settings = settingsRepository.current
        rowView(MenuItem2.CheckboxItem(
            title = "Hidden device counts",
            dismissable = settings.showHiddenDeviceCounts,
            checkboxAction = { enabled -> settingsRepository.commit { it.showHiddenDeviceCounts = enabled } },
        )).performClick()

        // A separate repository, built after the click, must read false from storage.
        assertEquals(false, GeneralConfigRepository(EnumPrefs(context, "general_config_test")).current.showHiddenDeviceCounts)
    }

    @Test
    fun checkingTheDarkThemeButtonReportsTheBlackWidgetTheme() {
        val chosen = mutableListOf<WidgetTheme>()
        // Starts on the Auto theme, with the two other callbacks left empty.
        val row = rowView(MenuItem2.ThemeItem(WidgetTheme.Auto, ColorSetting.Auto, 0.5f, { chosen += it }, {}, {}))
        assertTrue(row.findViewById<RadioButton>(R.id.theme_auto_radio_button).isChecked)

        row.findViewById<RadioButton>(R.id.theme_dark_radio_button).performClick()

        // Exactly one report, mapping the dark button to WidgetTheme.Black.
        assertEquals(listOf(WidgetTheme.Black), chosen)
    }

    @Test
    fun aRowNeitherBadgedNorHighlightedHasItsSwitchDisabled() {
        val row = rowView(MenuItem2.CheckboxItem(title = "Live monitor", dismissable = false, badged = false, checkboxAction = {}))

        assertFalse(row.findViewById<SwitchCompat>(R.id.toggle_switch).isEnabled)
    }
}
