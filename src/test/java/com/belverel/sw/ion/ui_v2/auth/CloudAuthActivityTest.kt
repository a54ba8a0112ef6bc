/*
 * Runs the cloud sign-in screen twice on the real Application. Signed out, it shows the security
 * notice, takes a chooser result and signs in. Signed in, it asks for confirmation and
 * disconnects. A test key store provider is added before the first screen is built. settle pumps
 * the main looper until each screen finishes. Between the two runs, Settings is opened from the
 * device list to find the account there.
 */
package com.belverel.sw.ion.ui_v2.auth

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.sync2.TestAndroidKeyStore
import com.belverel.sw.ion.R
import com.belverel.sw.ion.service.EM5CombinedMonitorService
import com.belverel.sw.ion.ui_v2.config.ConfigurationActivity
import com.belverel.sw.ion.ui_v2.config.GeneralConfigurationFragment
import com.belverel.sw.ion.ui_v2.config.idle
import com.belverel.sw.ion.ui_v2.config.list
import com.belverel.sw.ion.ui_v2.config.rows
import com.belverel.sw.ion.ui_v2.config.texts
import com.belverel.sw.ion.ui_v2.device_list.main.DeviceListActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Signed out, the screen signs in with the chosen Google account, whom Settings then shows; signed in, it disconnects. */
@RunWith(RobolectricTestRunner::class)
class CloudAuthActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Idles the main looper, then sleeps 10 ms, up to 200 times (about 2 s plus idle time), and
     * does nothing once the screen is finishing. It never fails by itself, so a timeout shows up
     * in the assertions that follow.
     */
    private fun settle(screen: Activity) {
        repeat(200) { if (!screen.isFinishing) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
    }

    @Test
    fun signsInWithTheChosenAccountThenDisconnects() {
        // Added before the activity exists, so any key store lookup the sign-in makes can find it.
        java.security.Security.addProvider(TestAndroidKeyStore())
        val signIn = Robolectric.buildActivity(CloudAuthActivity::class.java, CloudAuthActivity.createIntent(app)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The notice shows once: the screen's start reaches the presenter once.
        assertEquals(1, signIn.supportFragmentManager.fragments.count { it.tag == "security_notice" })
        val consent = signIn.supportFragmentManager.findFragmentByTag("security_notice") as DialogFragment
        // The notice's third button goes on to the account chooser, whose start is captured next.
        consent.requireView().findViewById<View>(R.id.third_button).performClick()
        val chooser = shadowOf(signIn).nextStartedActivityForResult
        // A Google id token is a JWT whose claims carry the account's email.
        val idToken = "h." + Base64.encodeToString("""{"email":"user@example.com"}""".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP) + ".s"
        // The account carries the id token built above, so the sign-in that follows uses it.
        val account = GoogleSignInAccount.zab("1", idToken, "user@example.com", null, null, null, null, 0L, "user1", emptySet<Scope>())
        // The chooser answers RESULT_OK with the account under the googleSignInAccount extra.
        shadowOf(signIn).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        settle(signIn)
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).resultCode)
        assertEquals(idToken, FirebaseAuth.getInstance().currentUser!!.uid)
        // nextStartedService returns null once none are left, which ends the sequence. Sign-in
        // must have started the monitor service.
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList()
        assertTrue(started.toString(), EM5CombinedMonitorService::class.java.name in started)
        // Settings' account row names the signed-in account.
        val deviceList = Robolectric.buildActivity(DeviceListActivity::class.java).setup().get()
        // The device list's info menu item starts Settings, and that intent is then built into a
        // real ConfigurationActivity.
        shadowOf(deviceList).clickMenuItem(R.id.action_device_info)
        val settings = Robolectric.buildActivity(ConfigurationActivity::class.java, shadowOf(deviceList).nextStartedActivity).setup().get()
        idle()
        val general = settings.supportFragmentManager.fragments.first { it is GeneralConfigurationFragment }
        assertTrue(general.requireView().list().rows().any { "user@example.com" in it.texts() })

        // Opened while signed in, the screen shows a confirmation dialog, whose positive button
        // disconnects.
        val disconnect = Robolectric.buildActivity(CloudAuthActivity::class.java, CloudAuthActivity.createIntent(app)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(disconnect)
        assertEquals(Activity.RESULT_OK, shadowOf(disconnect).resultCode)
        // Disconnecting leaves no current user.
        assertNull(FirebaseAuth.getInstance().currentUser)
    }
}
