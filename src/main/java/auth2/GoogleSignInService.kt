/*
 * Signs a user into Firebase with a Google account. getSignInIntent supplies the Google picker
 * intent; signIn takes the returned intent, pulls out the account's ID token and exchanges it for
 * a Firebase credential. The success and error callbacks fire from the Firebase task's completion
 * listener, and success reports an AuthStateModel built from the current Firebase user. signOut
 * clears both the Firebase session and the Google client.
 */
package auth2

import android.content.Context
import android.content.Intent
import app.auth2.AuthStateModel
import app.cloudsync.AuthStrings
import app.logging.DebugLog
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.belverel.galsalia.cloud.auth.exception.RAMSCloudAuthException

class GoogleSignInService(private val context: Context) : SignInService {

    private val firebaseAuth = FirebaseAuth.getInstance()
    private val googleSignInClient: GoogleSignInClient

    /**
     * The ID token must be requested here, because signIn dereferences account.idToken with !!.
     */
    init {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getWebClientId())
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(context, gso)
    }

    override fun signIn(intent: Intent, successAction: (AuthStateModel) -> Unit, errorAction: () -> Unit) {
        // Any exception from a failed account task, a null account or a null token is logged and
        // routed to errorAction.
        try {
            val task = GoogleSignIn.getSignedInAccountFromIntent(intent)
            val account = task.getResult(RAMSCloudAuthException::class.java)!!
            signInWithToken(account.idToken!!, { successAction(getUserInfo()) }, { errorAction() })
        } catch (e: Exception) {
            DebugLog.logException("Sign in failed: ${e.message}", e)
            errorAction()
        }
    }

    private fun signInWithToken(
        idToken: String,
        successAction: () -> Unit,
        errorAction: () -> Unit
    ) {
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        // The complete listener also fires when the task fails, with isSuccessful false, so
        // errorAction runs from there; the failure listener only logs.
        firebaseAuth.signInWithCredential(credential)
            .addOnCompleteListener { task: Task<AuthResult> ->
                onSignInComplete(successAction, errorAction, task)
            }
            .addOnFailureListener(::onSignInFailure)
    }

    private fun onSignInComplete(successAction: () -> Unit, errorAction: () -> Unit, task: Task<AuthResult>) {
        if (task.isSuccessful) {
            successAction()
        } else {
            errorAction()
        }
    }

    private fun onSignInFailure(exception: Exception) {
        DebugLog.log("Sign in failed. No exception")
    }

    private fun getWebClientId(): String {
        val packageId = context.packageName
        return if (packageId.endsWith("cc")) {
            context.getString(AuthStrings.webClientId)
        } else {
            context.getString(AuthStrings.webClientId)
        }
    }

    /**
     * Both the signed-in state and the email come from Firebase's current user; the email is null
     * when no one is signed in.
     */
    override fun getUserInfo(): AuthStateModel = AuthStateModel(isSignedIn(), getCurrentUserEmail())

    private fun getCurrentUserEmail(): String? = getCurrentUser()?.email

    override fun getSignInIntent(): Intent = googleSignInClient.signInIntent

    fun getCurrentUser(): FirebaseUser? = firebaseAuth.currentUser

    fun isSignedIn(): Boolean = getCurrentUser() != null

    override fun signOut() {
        firebaseAuth.signOut()
        googleSignInClient.signOut()
    }
}
