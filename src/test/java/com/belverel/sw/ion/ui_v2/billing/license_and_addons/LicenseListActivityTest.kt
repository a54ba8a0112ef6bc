/*
 * A Robolectric test of the license list. openRows launches the activity and, once the
 * RecyclerView has rows, returns the activity together with each row's view type. The test first
 * opens the list with nothing bought and follows the buy row to the billing options screen. It
 * then adds four purchases through BillingClient and waits until DayPassRecordSource holds four
 * records. Finally it reopens the list to check the owned rows and the titles of the theme rows.
 */
package com.belverel.sw.ion.ui_v2.billing.license_and_addons

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.billing4.LicenseListModel
import app.sync2.TestAndroidKeyStore
import com.android.billingclient.api.BillingClient
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.billing.billing_options.BillingOptionsActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pelraVo.DayPassRecordSource

/** On the real Application with the Play Billing stand-in: unpaid, then with the test's own purchases. */
@RunWith(RobolectricTestRunner::class)
class LicenseListActivityTest {

    /**
     * Polls condition for up to five seconds, running queued main-looper work every 20 ms. It
     * returns silently on timeout, so the assertions that follow report any failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The list's rows, by type, once the screen has loaded them. */
    private fun openRows(): Pair<LicenseListActivity, List<Int>> {
        val screen = Robolectric.buildActivity(LicenseListActivity::class.java,
            LicenseListActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.list)
        // A null adapter counts as zero rows.
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        return screen to (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) }
    }

    @Test
    fun listsWhatIsOwnedAndOffersTheRest() {
        // Registers TestAndroidKeyStore as a java.security provider before the screen or its
        // repositories are created.
        java.security.Security.addProvider(TestAndroidKeyStore())
        // Set as a remote config default before the screen reads it, so the list offers licenses.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("user_license_offers_available" to true))

        val (unpaid, offer) = openRows()
        // With nothing bought, the list is a single buy row.
        assertEquals(listOf(LicenseListModel.BUY_BUTTON_TYPE), offer)
        // The first child's button must start BillingOptionsActivity with show_licenses_first set
        // to Licenses.
        unpaid.findViewById<RecyclerView>(R.id.list).getChildAt(0).findViewById<View>(R.id.button).performClick()
        val started = shadowOf(unpaid).nextStartedActivity
        assertEquals(BillingOptionsActivity::class.java.name, started.component?.className)
        assertEquals("Licenses", started.getStringExtra("show_licenses_first"))

        for (product in listOf("energy_monitor_user_license_4_years_6_devices", "energy_monitor_navy_theme",
                "energy_monitor_racing_green_theme", "energy_monitor_no_ads"))
            BillingClient.addPurchase(product, "inapp")
        val records = GlobalContext.get().get<DayPassRecordSource>()
        // Each purchase becomes one record. Waiting for all four keeps the second list from
        // loading only some of them.
        waitFor { runBlocking { records.getRecords() }.size == 4 }

        val (owner, owned) = openRows()
        // Owned rows begin with a text row, a license row and another text row. Remove-ads and
        // theme rows follow in any order.
        assertEquals(listOf(LicenseListModel.TEXT_TYPE, LicenseListModel.LICENSE_TYPE, LicenseListModel.TEXT_TYPE), owned.take(3))
        assertEquals(setOf(LicenseListModel.REMOVE_ADS_TYPE, LicenseListModel.THEME_TYPE), owned.drop(3).toSet())
        // Each theme add-on is headed by its own theme's name.
        val list = owner.findViewById<RecyclerView>(R.id.list)
        // The adapter's holder type is not known here, so it is cast to the base ViewHolder to
        // call createViewHolder and bindViewHolder directly.
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Binding a fresh holder for each theme position reads every title, whichever rows are
        // currently laid out.
        val titles = owned.indices.filter { owned[it] == LicenseListModel.THEME_TYPE }.map { position ->
            adapter.createViewHolder(list, LicenseListModel.THEME_TYPE).also { adapter.bindViewHolder(it, position) }
                .itemView.findViewById<TextView>(R.id.title_text).text.toString()
        }
        assertEquals(setOf("Navy", "Racing green"), titles.toSet())
    }
}
