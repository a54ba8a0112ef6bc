/*
 * Opens the billing options screen on the real Application and checks three things: the plans and
 * their prices, a purchase flow that ends with nothing bought, and the screen once a 12-month plan
 * is owned. BillingService comes from the app's Koin graph. BillingClient.addPurchase adds a
 * purchase that the service picks up asynchronously, hence the polling loop.
 */
package com.belverel.sw.ion.ui_v2.billing.billing_options

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.billing.BillingService
import app.billing.terms.TermsDialogFragment
import app.billing3.Feature
import app.sync2.TestAndroidKeyStore
import com.android.billingclient.api.BillingClient
import com.belverel.sw.ion.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** On the real Application with the Play Billing stand-in: unpaid, then with the test's own purchase. */
@RunWith(RobolectricTestRunner::class)
class BillingOptionsActivityTest {

    /**
     * One idle of the main looper after setup() lets the offers load before the caller reads them.
     */
    private fun open(): BillingOptionsActivity {
        val screen = Robolectric.buildActivity(BillingOptionsActivity::class.java,
            BillingOptionsActivity.createIntent(RuntimeEnvironment.getApplication(), false)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    /**
     * Reads the attached child views in layout order, not the adapter's items.
     */
    private fun RecyclerView.rows(): List<View> = (0 until childCount).map { getChildAt(it) }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun plansShowTheirPricesAPurchaseEndsUnboughtAndAnOwnedPlanShowsAsOwned() {
        java.security.Security.addProvider(TestAndroidKeyStore())
        val billing = GlobalContext.get().get<BillingService>()

        val screen = open()
        assertFalse(screen.isFinishing)
        assertNull(ShadowToast.getTextOfLatestToast())
        val offers = screen.findViewById<RecyclerView>(R.id.offers_recycler)
        // Each plan costs 0.99 a month: 12 × 0.99 = 11.88, 6 × 0.99 = 5.94 and 3 × 0.99 = 2.97.
        assertEquals(listOf("12 months $11.88", "6 months $5.94", "3 months $2.97"),
            offers.rows().map { "${it.text(R.id.title)} ${it.text(R.id.price)}" })

        // Tapping the first plan opens the terms dialog. Its action button goes on to the
        // purchase, which ends cancelled with the toast below and finishes the screen.
        offers.rows()[0].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val terms = screen.supportFragmentManager.findFragmentByTag(TermsDialogFragment::class.java.name) as DialogFragment
        terms.requireView().findViewById<View>(R.id.action_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Purchase cancelled, nothing bought: energy monitor unlimited 12mo", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        assertFalse(billing.isPurchased(Feature.Any) || billing.isPurchased(Feature.FileExports))

        // The purchase reaches the service asynchronously, so the loop polls every 20 ms for up to
        // 5 s.
        BillingClient.addPurchase("energy_monitor_unlimited_12mo", "subs")
        val deadline = System.currentTimeMillis() + 5_000
        while (!billing.isPurchased(Feature.FileExports) && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // This plan grants AI services and advanced widgets but not cloud sync.
        assertTrue(billing.isPurchased(Feature.AIServices) && billing.isPurchased(Feature.AdvancedWidgets))
        assertFalse(billing.hasCloudSync())

        val owned = open()
        assertEquals("Manage subscription", owned.findViewById<TextView>(R.id.action_text).text.toString())
        val plans = owned.findViewById<RecyclerView>(R.id.offers_recycler).rows()
        // The owned 12-month row is no longer clickable, while the 6- and 3-month rows still are.
        assertEquals(listOf(false, true, true), plans.map { it.hasOnClickListeners() })
    }
}
