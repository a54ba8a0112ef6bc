/*
 * Abstracts a sign-in flow: get an intent, pass its result to signIn, read the user state and sign
 * out.
 */
package auth2

import android.content.Intent
import app.auth2.AuthStateModel

interface SignInService {
    fun signIn(
        intent: Intent,
        successAction: (AuthStateModel) -> Unit,
        errorAction: () -> Unit
    )

    fun getUserInfo(): AuthStateModel

    fun getSignInIntent(): Intent

    fun signOut()
}
