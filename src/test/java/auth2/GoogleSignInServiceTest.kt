/*
 * Checks that a Google account handed back in a sign-in result intent reaches the success callback
 * as a signed-in state and becomes the service's current user, whose uid is the account's ID
 * token.
 */
package auth2

import android.app.Application
import android.content.Intent
import android.os.Looper
import app.auth2.AuthStateModel
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GoogleSignInServiceTest {
    @Test
    fun googleAccountFromTheSignInResultSignsTheUserIn() {
        val service = GoogleSignInService(RuntimeEnvironment.getApplication())
        // Signs out first so no account from an earlier sign-in decides the result.
        service.signOut()
        val account = GoogleSignInAccount.zab("1", "id-token-1", "user@example.com", null, null, null, null, 0L, "user1", emptySet<Scope>())
        var signedIn: AuthStateModel? = null

        service.signIn(Intent().putExtra("googleSignInAccount", account), { signedIn = it }, {})
        // Runs the work queued on the main looper, so the callback has set signedIn before the
        // asserts read it.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(true, signedIn?.isSignedIn)
        assertEquals("id-token-1", service.getCurrentUser()?.uid)
    }
}
