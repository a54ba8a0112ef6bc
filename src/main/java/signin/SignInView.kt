/*
 * Declares the screen operations a sign-in presenter can call: progress, signed-in or signed-out
 * states, sign-in outcomes, launching a sign-in intent and cloud removal states.
 */
package signin

import android.content.Intent
import mvp.BaseView

interface SignInView : BaseView {
    fun showSignedOut()
    fun showProgress()
    fun hideProgress()
    fun showSignedIn()
    fun showSignInProgress()
    fun launchSignInIntent(signInIntent: Intent)
    fun showSignInCancelled()
    fun showSignInError()
    fun showDriveAccessPrompt()
    fun showSignInSuccess()
    fun showSignInFailed()
    fun showCloudRemovalProgress()
    fun showCloudRemovalError()
    fun showCloudRemovalSuccess()
}
