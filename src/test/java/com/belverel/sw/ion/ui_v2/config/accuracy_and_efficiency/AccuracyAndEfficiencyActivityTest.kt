/*
 * Reaches the accuracy screen the way the app does. It opens the configuration activity for this
 * phone, taps its accuracy row, and builds the activity from the intent that tap started. Each
 * mode card is then tapped and the phone's stored monitor config is read back. Eco is saved as
 * soon as it is tapped. Highest is held behind an exact-alarm permission dialog while the platform
 * refuses exact alarms, and is saved once they are allowed.
 */
package com.belverel.sw.ion.ui_v2.config.accuracy_and_efficiency

import accuracy.AccuracyMode
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.config.AppPreferences
import app.monitor3.MonitorConfigStore
import app.prefs.EnumPrefs
import app.sync2.TestAndroidKeyStore
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.config.ConfigurationActivity
import com.belverel.sw.ion.ui_v2.config.MonitorConfigurationFragment
import com.belverel.sw.ion.ui_v2.config.idle
import com.belverel.sw.ion.ui_v2.config.list
import com.belverel.sw.ion.ui_v2.config.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.security.Security

/** The phone's accuracy screen, reached from its monitors tab on the real Application. */
@RunWith(RobolectricTestRunner::class)
class AccuracyAndEfficiencyActivityTest {
    /**
     * Adds the test key store provider as soon as the application is fetched, before any test step
     * runs.
     */
    private val app = RuntimeEnvironment.getApplication().also { Security.addProvider(TestAndroidKeyStore()) }

    /**
     * Koin is started by the real Application for each test. Stopping the global context
     * afterwards lets the next test's Application start its own graph.
     */
    @After
    fun stopApplicationKoin() = stopKoin()

    @Test
    fun aTappedModeIsKeptAndHighestWithoutExactAlarmsAsksForThemFirst() {
        val phone = GlobalContext.get().get<AppPreferences>().localNodeId
        val settings = Robolectric.buildActivity(ConfigurationActivity::class.java, ConfigurationActivity.newIntent(app, phone, 1)).setup().get()
        idle()
        settings.supportFragmentManager.fragments.first { it is MonitorConfigurationFragment }.requireView().list().tap("Accuracy and efficiency")
        // Builds the screen from the exact intent the row tap started, so it gets the same extras
        // the real navigation passes.
        val screen = Robolectric.buildActivity(AccuracyAndEfficiencyActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        idle()
        val page = screen.supportFragmentManager.fragments.first { it is AccuracyAndEfficiencyFragment }
        // Each read builds a new store over the "ion" preferences, so the assertion sees what was
        // persisted rather than a screen's in-memory copy.
        fun stored() = MonitorConfigStore(EnumPrefs(app, "ion")).getConfig(phone).periodicMonitorAccuracyMode

        page.click(R.id.eco_card)
        assertEquals(AccuracyMode.Eco, stored())
        assertTrue(page.requireView().findViewById<View>(R.id.eco_precision_tick).isShown)

        // With exact alarms refused, tapping Highest shows the permission dialog, whose left
        // button opens settings, and the stored mode stays Eco.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        page.click(R.id.highest_card)
        val ask = page.childFragmentManager.findFragmentByTag(ExactAlarmsPermissionDialogFragment::class.java.simpleName)
        assertNotNull(ask)
        assertEquals(app.getString(R.string.exact_alarms_open_settings), ask!!.requireView().findViewById<TextView>(R.id.left_button).text.toString())
        assertEquals(AccuracyMode.Eco, stored())

        // Once exact alarms are allowed, the same tap saves Highest with no dialog in the way.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        page.click(R.id.highest_card)
        assertEquals(AccuracyMode.Highest, stored())
    }

    /** A card the user can tap: it has room on the screen. */
    private fun Fragment.click(id: Int) {
        val card = requireView().findViewById<View>(id)
        // A card laid out with zero height would still accept performClick, so room on the screen
        // is checked before the tap.
        assertTrue(card.isShown && card.height > 0)
        card.performClick()
        idle()
    }
}
