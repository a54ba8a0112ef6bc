// Stand-in for Firebase Authentication (not served): a plain sign-in service. No user is signed in
// until a run's or test's own call signs one in with a credential; the Google id token names the user,
// and the email claim it carries (it is a JWT) is the user's email.
package com.google.firebase.auth

import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val token = (credential as? GoogleAuthCredential)?.idToken
            ?: return Tasks.forException(FirebaseAuthException("No id token"))
        val email = runCatching { JSONObject(String(Base64.decode(token.split('.')[1], Base64.URL_SAFE))).getString("email") }
        val user = FirebaseUser(token, email.getOrNull())
        currentUser = user
        return Tasks.forResult(AuthResult { user })
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser internal constructor(val uid: String, val email: String?)

fun interface AuthResult {
    fun getUser(): FirebaseUser?
}

open class AuthCredential internal constructor()

class GoogleAuthCredential internal constructor(val idToken: String?, val accessToken: String?) : AuthCredential()

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = GoogleAuthCredential(idToken, accessToken)
}

class FirebaseAuthException(message: String) : com.google.firebase.FirebaseException(message)
