/*
 * Drives the sign-in screen by choosing the signed-in or signed-out view on start, launching the
 * sign-in intent, passing the returned intent to the sign-in service and then subscribing to the
 * drive access state to report the outcome. Cloud removal runs the sync manager's
 * clear-and-sign-out stream on an IO thread and reports back on the main thread. All Rx
 * subscriptions go into one CompositeDisposable that attach creates and disposeSubscriptions
 * disposes, so attach must run first.
 */
package signin

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import analytics.AnalyticsTracker
import app.analytics.events.AuthEvents
import app.auth2.SignInState
import auth2.SignInService
import app.cloudsync.CloudSyncManager
import app.ext.addTo
import app.logging.DebugLog
import cloud.MonitorBackend
import mvp.BasePresenter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class SignInPresenter(
    private val authRepository: SignInService,
    private val driveAccessRepository: MonitorBackend,
    private val cloudSyncManager: CloudSyncManager,
    private val analytics: AnalyticsTracker
) : BasePresenter<SignInView>() {

    /**
     * Created in attach rather than at construction, so starting a stream or disposing before
     * attach throws on the uninitialized property; a fresh composite per attach matters because a
     * disposed one disposes anything added later.
     */
    private lateinit var disposables: CompositeDisposable

    override fun attach(view: SignInView) {
        super.attach(view)
        disposables = CompositeDisposable()
    }

    override fun onStart() {
        view?.showProgress()

        // The initial view follows the user info read synchronously here.
        if (!authRepository.getUserInfo().isSignedIn) {
            view?.showSignedOut()
            analytics.logEvents(AuthEvents.signInClicked())
        } else {
            view?.showSignedIn()
            analytics.logEvents(AuthEvents.signOutClicked())
        }
    }

    fun onSignInResult(resultCode: Int) {
        // Only RESULT_OK starts watching drive access; any other code signs the user out before
        // showing the cancelled state.
        if (resultCode == Activity.RESULT_OK) {
            observeSignInState()
            analytics.logEvents(AuthEvents.driveAccessGranted())
        } else {
            authRepository.signOut()
            view?.showSignInCancelled()
            analytics.logEvents(AuthEvents.driveAccessDenied())
        }
    }

    fun onSignInDismissed() {
        view?.showSignInCancelled()
        analytics.logEvents(AuthEvents.signInFailed())
    }

    fun onSignInClicked() {
        view?.showSignInProgress()
        view?.launchSignInIntent(authRepository.getSignInIntent())
    }

    fun onActivityResult(requestCode: Int, data: Intent?) {
        // A null intent is silently ignored. The post runs the work in a later main-thread
        // message, and the catch covers only exceptions thrown while signIn itself runs, not
        // failures reported later through errorAction.
        data?.let { nonNullData ->
            // Sign-in result is handled on the main thread
            Handler(Looper.getMainLooper()).post {
                try {
                    authRepository.signIn(
                        intent = nonNullData,
                        successAction = {
                            if (!driveAccessRepository.isDriveAccessGranted()) {
                                view?.showSignInError()
                            } else {
                                observeSignInState()
                            }
                        },
                        errorAction = {
                            view?.showSignInFailed()
                            analytics.logEvents(AuthEvents.signInFailedAgain())
                        }
                    )
                } catch (e: Exception) {
                    DebugLog.log("Sign in failed: ${e.message}", e)
                    view?.showSignInFailed()
                    analytics.logEvents(AuthEvents.signInFailedAgain())
                    analytics.logException(e)

                }
            }
        }
    }

    fun onRemoveCloudClicked() {
        removeCloudItems()
    }
    
    fun disposeSubscriptions() {
        disposables.dispose()
    }

    /**
     * Each call adds another subscription to the composite, so repeated results leave several
     * observers active until disposeSubscriptions; states are produced on IO and handled on the
     * main thread, and the prompt shows as soon as subscribe is called.
     */
    private fun observeSignInState() {
        driveAccessRepository.driveAccessState()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                view?.showDriveAccessPrompt()
            }
            .subscribe(
                { state ->
                    handleSignInState(state)
                },
                { error ->
                    authRepository.signOut()
                    view?.showSignInFailed()
                    DebugLog.log("Sign in failed: ${error.message}", error)
                }
            ).addTo(disposables)
    }

    private fun handleSignInState(state: SignInState?) {
        // Only OK and FAIL change anything; null or any other state leaves the view as it is while
        // the subscription keeps listening.
        when (state) {
            SignInState.OK -> {
                view?.showSignInSuccess()
                view?.hideProgress()
                analytics.logEvents(AuthEvents.driveInitSuccess())
            }
            SignInState.FAIL -> {
                authRepository.signOut()
                view?.showSignInFailed()
                analytics.logEvents(AuthEvents.driveInitFailed())
            }
            else -> { /* Do nothing */
            }
        }
    }

    /**
     * Held in the composite, so disposeSubscriptions cancels a removal still in progress.
     */
    private fun removeCloudItems() {
        cloudSyncManager.clearAllAndSignOut()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view?.showCloudRemovalProgress() }
            .subscribe(
                      { onCloudItemsRemoved() },
                     { error ->
                         view?.showCloudRemovalError()
                         analytics.logEvents(AuthEvents.signOutFailed())
                         DebugLog.log("Failed to remove cloud items from device", error) })
            .addTo(disposables)
    }

    private fun onCloudItemsRemoved() {
        view?.hideProgress()
        analytics.logEvents(AuthEvents.signOutSuccess())
        cloudSyncManager.clearAllAndSignOut()
        DebugLog.info("Removed cloud items from device")
    }
}
