// Stand-in for Google Sign-In's GoogleSignIn and GoogleSignInClient (play-services-auth 22 as served
// lacks them): the sign-in intent's result carries the chosen GoogleSignInAccount under
// "googleSignInAccount"; without one the sign-in failed.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient(context)

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        @Suppress("DEPRECATION")
        val account = data?.getParcelableExtra<GoogleSignInAccount>("googleSignInAccount")
            ?: return Tasks.forException(ApiException(Status.RESULT_CANCELED))
        return Tasks.forResult(account)
    }
}

class GoogleSignInClient internal constructor(private val context: Context) {
    val signInIntent: Intent get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(context.packageName)

    /**
     * Completes at once and clears nothing here, where Google Sign-In's signOut signs the account
     * out.
     */
    fun signOut(): Task<Void> = Tasks.forResult(null)
}
