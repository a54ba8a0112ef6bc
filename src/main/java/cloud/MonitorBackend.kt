package cloud

import android.app.Activity
import app.auth2.SignInState
import auth2.GoogleSignInService
import io.reactivex.rxjava3.core.Observable

/**
 * Access to the cloud back end for the signed-in account: granted while an account is signed in,
 * and resolved by signing in again.
 */
class MonitorBackend(private val authRepository: GoogleSignInService) {
    fun isDriveAccessGranted(): Boolean = authRepository.isSignedIn()

    fun driveAccessState(): Observable<SignInState> =
        Observable.fromCallable { if (authRepository.isSignedIn()) SignInState.OK else SignInState.FAIL }

    fun startResolution(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(authRepository.getSignInIntent(), requestCode)
    }
}
