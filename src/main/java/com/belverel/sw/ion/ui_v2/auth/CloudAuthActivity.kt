/*
 * Hosts the cloud sign-in and cloud-removal flow as the view side of SignInPresenter. The
 * presenter drives the screen by calling the SignInView methods, which either switch the status
 * panel to a spinner with a message, open a dialog, or finish the activity with a result code.
 * Intents started from here come back through onActivityResult, where the request code decides
 * which presenter method gets the result. An IonEventReceiver listener closes the screen on any
 * event, and the back button is ignored, so the flow ends only through these callbacks.
 */
package com.belverel.sw.ion.ui_v2.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.broadcast.IonEventReceiver
import cloud.MonitorBackend
import com.belverel.sw.ion.R
import com.belverel.sw.ion.service.EM5CombinedMonitorService
import app.binding.StatusPanelBinding
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.fadeOutAndInvisible
import app.ext.setLightStatusBar
import app.ext.toggleLightStatusBar
import app.solar.model.Palette
import mvp.MvpActivity
import app.scope.scopeOf
import signin.SignInPresenter
import signin.SignInView
import app.solar.ThemeProvider

class CloudAuthActivity : MvpActivity<SignInView, SignInPresenter>(), SignInView, IonEventReceiver.Listener {

    /**
     * All three collaborators are resolved from scopeOf(this) when the activity is constructed,
     * before onCreate runs.
     */
    private val navigator: MonitorBackend = scopeOf(this).get()
    private val themeManager: ThemeProvider = scopeOf(this).get()
    private val connectivityObserver: IonEventReceiver = scopeOf(this).get()

    /**
     * Records whether the light status bar was applied, so applyTheme toggles it only when the
     * theme changes. The flag must match the window, because toggleLightStatusBar is called only
     * when it is true.
     */
    private var isLightStatusBar = false

    override fun createPresenter(): SignInPresenter = scopeOf(this).get()

    private val theme: Palette get() = themeManager.theme

    private lateinit var binding: StatusPanelBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = StatusPanelBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The listener is registered before any UI work and released in onDestroy through
        // unregister.
        connectivityObserver.setListener(this)

        applyTheme()
    }

    /**
     * Tints the status panel from the current palette and hides the do-not-close label. The status
     * bar colour is the same in both branches, and only the light-icon mode changes. For example,
     * a dark theme with the flag already false does nothing, while a light theme with the flag
     * false calls setLightStatusBar and sets the flag to true.
     */
    fun applyTheme() {
        val palette = theme
        binding.progressCircle.indeterminateTintList = ColorStateList.valueOf(palette.blue)
        binding.progressCircle.progressBackgroundTintList = ColorStateList.valueOf(palette.blue)
        binding.statusText.setTextColor(palette.foreground)
        binding.progressBar.progressTintList = ColorStateList.valueOf(palette.blue)
        binding.progressBar.progressBackgroundTintList = ColorStateList.valueOf(palette.backgroundPrimaryDark)
        binding.progressLabel.setTextColor(palette.foreground)
        binding.actionButton.backgroundTintList = ColorStateList.valueOf(palette.blue)
        binding.doNotCloseLabel.fadeOutAndInvisible()
        binding.detailFrame.setBackgroundColor(palette.backgroundPrimary)

        if (themeManager.theme.isDarkTheme) {
            window.statusBarColor = palette.backgroundPrimary
            if (isLightStatusBar) {
                toggleLightStatusBar()
                isLightStatusBar = false
            }
        } else {
            window.statusBarColor = palette.backgroundPrimary
            if (!isLightStatusBar) {
                setLightStatusBar()
                isLightStatusBar = true
            }
        }
        window.navigationBarColor = Color.BLACK
    }

    /**
     * The receiver is unregistered and the presenter's subscriptions are disposed before
     * super.onDestroy, so neither can call back into a torn-down activity.
     */
    override fun onDestroy() {
        connectivityObserver.unregister()
        presenter?.disposeSubscriptions()
        super.onDestroy()
    }

    override fun showProgress() {
        binding.progressLayout.fadeOutAndGone()
    }

    /**
     * Reports RESULT_OK to the caller and closes the screen.
     */
    override fun hideProgress() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Uses the same panel layout as the cloud-removal and sign-in progress states: an
     * indeterminate spinner with a message, with the determinate bar and its label hidden.
     */
    override fun showDriveAccessPrompt() {
        binding.progressCircle.fadeInAndVisible()
        binding.statusText.text = getString(R.string.drive_permission_request_message)
        binding.progressBar.fadeOutAndInvisible()
        binding.progressLabel.fadeOutAndInvisible()
        binding.progressLayout.fadeInAndVisible()
    }

    /**
     * The outcome comes back through onActivityResult under REQUEST_SIGN_IN and is passed to
     * onSignInResult.
     */
    override fun showSignInError() {
        navigator.startResolution(this, REQUEST_SIGN_IN)
    }

    override fun showSignInCancelled() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * The dialog cannot be cancelled, and every dismissal, including the OK button, finishes the
     * activity.
     */
    override fun showCloudRemovalError() {
        AlertDialog.Builder(this, theme.alertDialogStyle)
            .setTitle(R.string.cloud_removal_failed_title)
            .setMessage(getString(R.string.error_message_unknown))
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { finish() }
            .setCancelable(false)
            .create()
            .show()
    }

    override fun showCloudRemovalSuccess() {
        finish()
    }

    /**
     * Any event from the receiver closes the screen, whatever step the flow is in.
     */
    override fun onIonEvent() {
        finish()
    }

    override fun showCloudRemovalProgress() {
        binding.progressCircle.fadeInAndVisible()
        binding.statusText.text = getString(R.string.removing_cloud_message)
        binding.progressBar.fadeOutAndInvisible()
        binding.progressLabel.fadeOutAndInvisible()
        binding.progressLayout.fadeInAndVisible()
    }

    /**
     * Starts the monitor service if it is not running, otherwise starts its cloud part. The
     * activity stays open here.
     */
    override fun showSignInSuccess() {
        EM5CombinedMonitorService.run {
            if (isRunning()) {
                startCloudIfRunning()
            } else {
                start(baseContext)
            }
        }
    }

    override fun showSignInFailed() {
        AlertDialog.Builder(this, theme.alertDialogStyle)
            .setTitle(R.string.Error)
            .setMessage(getString(R.string.error_message_unknown))
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { finish() }
            .setCancelable(false)
            .create()
            .show()
    }

    override fun showSignInProgress() {
        binding.progressCircle.fadeInAndVisible()
        binding.statusText.text = getString(R.string.signing_in)
        binding.progressBar.fadeOutAndInvisible()
        binding.progressLabel.fadeOutAndInvisible()
        binding.progressLayout.fadeInAndVisible()
    }

    /**
     * The result is routed back through onActivityResult under REQUEST_AUTH.
     */
    override fun launchSignInIntent(intent: Intent) {
        startActivityForResult(intent, REQUEST_AUTH)
    }

    /**
     * Both consent choices go to the presenter. The fragment is shown under the tag
     * "security_notice".
     */
    override fun showSignedOut() {
        ConsentDialogFragment.newInstance(
                { presenter?.onSignInClicked() },
                { presenter?.onSignInDismissed() })
                .show(supportFragmentManager, "security_notice")
    }

    /**
     * The dialog cannot be cancelled. Remove hands off to the presenter, and Cancel ends the
     * screen with RESULT_CANCELED.
     */
    override fun showSignedIn() {
        AlertDialog.Builder(this, theme.alertDialogStyle)
            .setTitle(R.string.remove_connection)
            .setMessage(getString(R.string.remove_connection_message))
            .setPositiveButton(R.string.remove_connection) { _, _ -> presenter?.onRemoveCloudClicked() }
            .setNegativeButton(R.string.cancel) { _, _ -> showSignInCancelled() }
            .setCancelable(false)
            .create()
            .show()
    }

    /**
     * Each request code goes to its own presenter handler, and unknown codes fall through to the
     * superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_AUTH -> presenter?.onActivityResult(resultCode, data)
            REQUEST_SIGN_IN -> presenter?.onSignInResult(resultCode)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back is swallowed so the user cannot leave while a sign-in or removal is in progress.
     */
    override fun onBackPressed() {
        /* no-op */
    }

    companion object {
        /**
         * The two codes must differ so onActivityResult can tell the auth intent from the
         * resolution flow.
         */
        private const val REQUEST_AUTH = 7711
        private const val REQUEST_SIGN_IN = 7712

        /**
         * Builds an explicit intent with no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, CloudAuthActivity::class.java)
        }
    }
}
