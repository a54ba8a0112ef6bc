/*
 * Opens the discharge alert list for this phone and reads each row as its texts joined into one
 * string. Two levels are added through the add row's number picker dialog. After that the add row
 * becomes a subscribe prompt that opens the billing options. Recording a subscription purchase
 * with BillingClient brings the add row back. Tapping a level row's image removes that level from
 * the stored config.
 */
package com.belverel.sw.ion.ui_v2.config.battery_level_alerts_list

import app.config.AppPreferences
import app.monitor3.MonitorConfigStore
import app.prefs.EnumPrefs
import app.sync2.TestAndroidKeyStore
import com.android.billingclient.api.BillingClient
import com.belverel.sw.ion.ui_v2.billing.billing_options.BillingOptionsActivity
import com.belverel.sw.ion.ui_v2.config.dialog
import com.belverel.sw.ion.ui_v2.config.list
import com.belverel.sw.ion.ui_v2.config.pick
import com.belverel.sw.ion.ui_v2.config.rows
import com.belverel.sw.ion.ui_v2.config.tap
import com.belverel.sw.ion.ui_v2.config.texts
import com.belverel.sw.ion.ui_v2.config.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.Security

/** The phone's discharge alert levels: added and removed levels are kept; past the free limit only a purchase brings back the add row. */
@RunWith(RobolectricTestRunner::class)
class BatteryLevelAlertsListActivityTest {
    private val app = RuntimeEnvironment.getApplication().also { Security.addProvider(TestAndroidKeyStore()) }

    @After
    fun stopApplicationKoin() = stopKoin()

    @Test
    fun levelsAreAddedAndRemovedWithinTheFreeLimit() {
        val phone = GlobalContext.get().get<AppPreferences>().localNodeId
        val screen = Robolectric.buildActivity(BatteryLevelAlertsListActivity::class.java,
            BatteryLevelAlertsListActivity.dischargeIntent(app, phone, "Phone")).setup().get()
        val levels = screen.supportFragmentManager.fragments.first()
        // The condition never holds, so each call idles a full five seconds before reading. Every
        // read therefore waits out pending work and costs that time.
        fun shown(): List<String> { waitUntil { false }; return levels.requireView().list().rows().map { it.texts().joinToString() } }
        // The list starts with the add row first and a single level, 50%.
        assertEquals(listOf("Add alert level", "50%"), shown())

        for (level in listOf(20, 30)) {
            levels.requireView().list().tap("Add alert level")
            levels.dialog().pick(level)
        }
        // New levels are listed in ascending order below the prompt. With three levels, the add
        // row has turned into the subscribe prompt.
        assertEquals(listOf("Subscribe to add more alert levels", "20%", "30%", "50%"), shown())
        levels.requireView().list().tap("Subscribe to add more alert levels")
        assertEquals(BillingOptionsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)

        // The purchase is a subscription for the unlimited product. The list picks it up
        // asynchronously, hence the wait that follows.
        BillingClient.addPurchase("energy_monitor_unlimited_12mo", "subs")
        waitUntil { shown().first() == "Add alert level" }
        assertEquals(listOf("Add alert level", "20%", "30%", "50%"), shown())
        // Row 0 is the add row and row 1 is 20%, so index 2 is 30%. Tapping its image removes 30,
        // leaving {20, 50}.
        levels.requireView().list().rows()[2].findViewById<android.view.View>(com.belverel.sw.ion.R.id.image).performClick()
        assertEquals(setOf(20, 50), MonitorConfigStore(EnumPrefs(app, "ion")).getConfig(phone).notifyAtDischargeLevels)
    }
}
