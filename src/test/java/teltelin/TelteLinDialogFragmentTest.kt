/*
 * Shows the theme picker and the add-on dialog on a bare FragmentActivity and checks them against
 * services taken from Koin. The single test walks one path in order: free and locked labels, a
 * purchase the billing stub cancels, a trial that starts at once, and a purchase added to the
 * stub, after which Navy is unlocked.
 */
package teltelin

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.billing.BillingService
import app.billing3.ThemeVariant
import app.picker.ThemeDialogFragment
import app.solar.ThemeSetting
import app.solar.ThemeTrialManager
import app.sync2.TestAndroidKeyStore
import com.android.billingclient.api.BillingClient
import com.belverel.sw.ion.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The theme picker and the add-on dialog a locked theme opens, as the settings screen shows them, on
 * the real Application with the Play Billing stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class TelteLinDialogFragmentTest {
    private val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * Runs queued main-looper work; show() commits its transaction later and clicks may post work,
     * so each step idles before views are read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Collects every TextView below view depth-first in child order, which keeps the picker's
     * labels in display order.
     */
    private fun texts(view: View): List<TextView> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else listOfNotNull(view as? TextView)

    /** Picks a theme by its label in the picker; returns the labels shown and whether the pick was locked. */
    private fun pick(label: String): Pair<List<String>, Boolean?> {
        // Stays null if the click never reaches the callback, so a missed pick fails as null
        // rather than false.
        var locked: Boolean? = null
        val picker = ThemeDialogFragment.create { _, gated -> locked = gated }
        picker.show(host.supportFragmentManager, "themes")
        idle()
        val rows = texts(picker.requireDialog().window!!.decorView).filter { it.hasOnClickListeners() }
        // Throws NoSuchElementException when no row has exactly this label, such as picking Navy
        // while it still reads Navy*.
        rows.first { it.text == label }.performClick()
        idle()
        return rows.map { it.text.toString() } to locked
    }

    private fun openAddOn(): View {
        val dialog = TelteLinDialogFragment.newInstance("energy_monitor_navy_theme")
        dialog.show(host.supportFragmentManager, "add-on")
        idle()
        return (dialog as DialogFragment).requireView()
    }

    @Test
    fun aLockedThemeOffersBuyAndTrialAFreeThemeNeither() {
        // Security.addProvider keeps the provider for the rest of the process and ignores a second
        // one of the same name.
        java.security.Security.addProvider(TestAndroidKeyStore())
        host.setTheme(R.style.AppTheme)
        val billing = GlobalContext.get().get<BillingService>()

        val (labels, darkLocked) = pick("Dark")
        assertEquals(listOf("System default", "Dark", "Light", "Navy*", "Violet*", "Racing green*"), labels)
        assertEquals(false, darkLocked)
        assertEquals(true, pick("Navy*").second)

        val addOn = openAddOn()
        assertEquals("Get Navy $2.99", addOn.findViewById<TextView>(R.id.positive_button).text)
        assertEquals("Get all themes $2.99", addOn.findViewById<TextView>(R.id.negative_button).text)
        addOn.findViewById<View>(R.id.positive_button).performClick()
        idle()
        // The stub's launchBillingFlow toasts the id with underscores as spaces and reports a
        // cancellation, so no privilege is granted.
        assertEquals("Purchase cancelled, nothing bought: energy monitor navy theme", ShadowToast.getTextOfLatestToast())
        assertFalse(billing.hasAddOnPrivilege(ThemeVariant.NavyTheme))

        val trial = openAddOn().findViewById<TextView>(R.id.row_caption)
        assertEquals("Try it free for 5 minutes", trial.text)
        trial.performClick()
        // Read without idling, so the trial has to start within the click itself.
        assertEquals(ThemeSetting.NAVY, GlobalContext.get().get<ThemeTrialManager>().activeTheme)

        BillingClient.addPurchase("energy_monitor_navy_theme", "inapp")
        val deadline = System.currentTimeMillis() + 5_000
        // Polls every 20 ms for up to 5 s; on timeout the loop just ends and the next assertions
        // fail.
        while (!billing.hasAddOnPrivilege(ThemeVariant.NavyTheme) && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val (owned, navyLocked) = pick("Navy")
        assertTrue("Navy" in owned)
        assertEquals(false, navyLocked)
    }
}
