/*
 * Walks the app info screens, checking each link's target intent without opening it. Remote config
 * defaults supply the social addresses that About and the social sheet read. Info opens the
 * privacy policy and About. About opens the licenses menu, the store listing for the app's own
 * package and the configured social links. Social buttons with no address set are expected to be
 * hidden.
 */
package com.belverel.sw.ion.ui_v2.info

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.engagement.SocialLinksDialog
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.about.AboutActivity
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** App info opens About; About and the social sheet open each link at its address. */
@RunWith(RobolectricTestRunner::class)
class InformationActivityTest {

    /**
     * Clicks the view and returns the next activity intent the application recorded, or null if
     * none was started. Each call consumes one recorded intent.
     */
    private fun View.opens(): Intent? {
        performClick()
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    @Test
    fun informationOpensAboutAndEachLinkOpensItsAddress() {
        val app = RuntimeEnvironment.getApplication()
        // What the remote config server would send.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(
            "url_social_facebook" to "https://facebook.example/ion", "url_social_twitter" to "https://x.example/ion"))
        val info = Robolectric.buildActivity(InformationActivity::class.java, InformationActivity.createIntent(app)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The privacy policy entry opens a view intent whose data is the fixed policy address.
        assertEquals("https://www.company.example/privacy-policy/", info.findViewById<View>(R.id.summary_label_10).opens()!!.dataString)
        assertFalse(info.findViewById<View>(R.id.summary_label_8).isShown)
        // The summary area starts About; that intent is reused below to build the About activity.
        val aboutIntent = info.findViewById<View>(R.id.summary_content_layout).opens()!!
        assertEquals(AboutActivity::class.java.name, aboutIntent.component!!.className)

        val about = Robolectric.buildActivity(AboutActivity::class.java, aboutIntent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The version label is compared as its full text.
        assertEquals("Version 5.0.0", about.findViewById<TextView>(R.id.version_label).text.toString())
        assertEquals(OssLicensesMenuActivity::class.java.name, about.findViewById<View>(R.id.licenses_button).opens()!!.component!!.className)
        // The rate button targets the store listing built from the app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=${app.packageName}", about.findViewById<View>(R.id.rate_app_button).opens()!!.dataString)
        assertEquals("https://facebook.example/ion", about.findViewById<View>(R.id.facebook_button).opens()!!.dataString)
        assertEquals("https://x.example/ion", about.findViewById<View>(R.id.twitter_button).opens()!!.dataString)
        // Social buttons with no address set in the defaults above are expected to be hidden, on
        // About and on the sheet.
        assertFalse(about.findViewById<View>(R.id.instagram_button).isShown)

        // The social sheet is shown directly on About's fragment manager under the tag "social",
        // then looked up by that tag.
        SocialLinksDialog().show(about.supportFragmentManager, "social")
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = (about.supportFragmentManager.findFragmentByTag("social") as DialogFragment).requireView()
        assertEquals(Intent.ACTION_VIEW, sheet.findViewById<View>(R.id.facebook_icon).opens()!!.action)
        assertEquals("https://x.example/ion", sheet.findViewById<View>(R.id.twitter_icon).opens()!!.dataString)
        assertFalse(sheet.findViewById<View>(R.id.linked_in_icon).isShown)
    }
}
