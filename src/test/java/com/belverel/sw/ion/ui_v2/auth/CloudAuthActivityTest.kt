package com.belverel.sw.ion.ui_v2.auth

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.sync2.TestAndroidKeyStore
import com.belverel.sw.ion.R
import com.belverel.sw.ion.service.EM5CombinedMonitorService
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

/** Signed out, the screen signs in with the chosen Google account; signed in, it disconnects. */
@RunWith(RobolectricTestRunner::class)
class CloudAuthActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun settle(screen: Activity) {
        repeat(200) { if (!screen.isFinishing) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
    }

    @Test
    fun signsInWithTheChosenAccountThenDisconnects() {
        java.security.Security.addProvider(TestAndroidKeyStore())
        val signIn = Robolectric.buildActivity(CloudAuthActivity::class.java, CloudAuthActivity.createIntent(app)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The notice shows once: the screen's start reaches the presenter once.
        assertEquals(1, signIn.supportFragmentManager.fragments.count { it.tag == "security_notice" })
        val consent = signIn.supportFragmentManager.findFragmentByTag("security_notice") as DialogFragment
        consent.requireView().findViewById<View>(R.id.third_button).performClick()
        val chooser = shadowOf(signIn).nextStartedActivityForResult
        val account = GoogleSignInAccount.zab("1", "id-token-1", "user@example.com", null, null, null, null, 0L, "user1", emptySet<Scope>())
        shadowOf(signIn).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        settle(signIn)
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).resultCode)
        assertEquals("id-token-1", FirebaseAuth.getInstance().currentUser!!.uid)
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList()
        assertTrue(started.toString(), EM5CombinedMonitorService::class.java.name in started)

        val disconnect = Robolectric.buildActivity(CloudAuthActivity::class.java, CloudAuthActivity.createIntent(app)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(disconnect)
        assertEquals(Activity.RESULT_OK, shadowOf(disconnect).resultCode)
        assertNull(FirebaseAuth.getInstance().currentUser)
    }
}
